/*
 * Lets a student recover a password by choosing province, city, district and school from chained
 * dropdown lists and typing a real name, then checks that the account found for that school and
 * name has the same phone number as the one passed in. On creation it starts a one-shot location
 * request and loads a default area list, and a location fix with province, city and district names
 * reloads the area list for that place. Every network call opens one shared progress dialog and,
 * when it completes, posts a numeric message code to a Handler. The Handler's callback runs on the
 * main thread and swaps the backing lists, updates the labels and sets the chosen schoolID.
 * Picking an item in one dropdown fetches the levels below it, and each lower label is reset to
 * the first entry returned.
 */
package com.zalrino.sunnytask.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.king.syslearning.R;
import com.zalrino.sunnytask.bean.GPSLoginInfo;
import com.zalrino.sunnytask.bean.UserBean;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类说明：真实姓名找回
 *
 */
public class S_FindPsdByTrueNameActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LoginTruthActivity";
    /**
     * Receives the location SDK's key-check and network broadcasts; registered in initManager and
     * unregistered in onDestroy.
     */
    private MyBaduSdkReceiver baduSdkReceiver;
    private TextView mTitle;
    private LinearLayout back;
    private TextView mProvince;
    private TextView mCity;
    private TextView mDistract;
    private TextView mSchool;
    private RelativeLayout mLogin_p1;
    private RelativeLayout mLogin_City;
    private RelativeLayout mLogin_Distract;
    private RelativeLayout mLogin_School;
    private PopupWindow pop;
    private PopupWindow pop_City;
    private PopupWindow pop_Distract;
    private PopupWindow pop_School;
    /**
     * These four lists back the four dropdown adapters, which read them on each getCount and
     * getView, so replacing a field changes what the next opened popup shows.
     */
    private ArrayList<GPSLoginInfo.ProvincesInfo> dataProvince;
    private ArrayList<GPSLoginInfo.CityInfo> datas_city;
    private ArrayList<GPSLoginInfo.DistrictInfo> datas_District;
    private ArrayList<GPSLoginInfo.SchoolInfo> datas_School;
    private ListView listView = null;
    private ListView listView_City = null;
    private ListView listView_D = null;
    private ListView listView_School = null;
    private LayoutInflater inflater;
    private Button nextBtn;
    private ProvinceAdapter mProvinceAdapter;
    private CityAdapter mCityAdapter;
    private DistractAdapter mDistractAdapter;
    private SchoolAdapter mSchoolAdapter;
    /**
     * Holds the last parsed response from getCities or getDistricts until the Handler copies its
     * non-empty lists into the adapter fields.
     */
    private GPSLoginInfo temporary_list;
    /**
     * Holds the last parsed getSchools response until the Handler copies it into datas_School.
     */
    private ArrayList<GPSLoginInfo.SchoolInfo> temporary_school_list;
    private Handler handler;
    private String phoneString;
    private Button login_l1;
    private EditText trueNamEditText;
    private MyProgressDialog dialog;
    private UserBean userBean;
    private LocationClient mLocationClient;
    /**
     * Shared by every LocationClient this activity creates, so it can be unregistered from the
     * current client in onDestroy.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Names from the last location fix; they stay null until onReceiveLocation runs.
     */
    private String GPSProvince, GPScity, GPSdistract;
    private String GPSschool;
    /**
     * Full area list from getAreaListByGPS, holding provinces, cities, districts and schools; the
     * province popup reads names from it directly.
     */
    private GPSLoginInfo GPSLogin_list;
    /**
     * Stays true until a location fix supplies all three of province, city and district, and it
     * decides how initHandlerData fills the labels.
     */
    boolean isGPSoff = true;
    /**
     * Index of the located province in dataProvince, used to mark the checked row when the
     * province popup opens.
     */
    private int selection_province;
    private int selection_city;
    private int selection_distract;
    /**
     * School sent with the name check; set from the first school of each non-empty school list or
     * from a picked row, and cleared when a city response has no schools.
     */
    private String schoolID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records an analytics event for entering this screen before the activity is set up.
        MobclickAgent.onEvent(this.getApplicationContext(),"student_truename_findpassword");
        super.onCreate(savedInstanceState);

        // Initializes the location SDK and registers its broadcast receiver before the layout and
        // location client are created.
        initManager();
        setContentView(R.layout.s_activity_findpsd_truename);
        mTitle = (TextView) findViewById(R.id.title_tv);
        mTitle.setText("真实姓名找回");
        // This client is replaced in setLocationOption, which moves the listener to a new client
        // built on the application context, so only that second client is started and stopped.
        mLocationClient = new LocationClient(this);
        //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);
        mLogin_p1 = (RelativeLayout) findViewById(R.id.login_p1);
        mLogin_City = (RelativeLayout) findViewById(R.id.login_city);
        mLogin_Distract = (RelativeLayout) findViewById(R.id.login_distract);
        mLogin_School = (RelativeLayout) findViewById(R.id.login_school);
        mProvince = (TextView) findViewById(R.id.tv_text_province);
        mCity = (TextView) findViewById(R.id.tv_text_city);
        mDistract = (TextView) findViewById(R.id.tv_text_distract);
        mSchool = (TextView) findViewById(R.id.tv_text_school);

        nextBtn = (Button) findViewById(R.id.btn_next);
        login_l1 = (Button) findViewById(R.id.login_l1);
        trueNamEditText = (EditText) findViewById(R.id.tv_true_name);

        mProvince.setOnClickListener(this);
        mCity.setOnClickListener(this);
        mDistract.setOnClickListener(this);
        mSchool.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        mLogin_p1.setOnClickListener(this);
        mLogin_City.setOnClickListener(this);
        mLogin_Distract.setOnClickListener(this);
        mLogin_School.setOnClickListener(this);
        login_l1.setOnClickListener(this);

        inflater = LayoutInflater.from(this);
        // Options must be applied to the client before start so that the fix includes address
        // names.
        setLocationOption();
        mLocationClient.start();
        // The Handler has to exist before any request or location callback posts a message code to
        // it.
        initHandler();

        // Empty province, city and district ask the server for its default area list, which fills
        // the labels if no location fix arrives.
        getAreaListByGPS("", "", "");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initVariables() {
        // The phone number passed in by the caller; validaName compares it with the account's
        // phone, and it is forwarded to the next screens.
        phoneString = getIntent().getStringExtra("phone");
    }

    @Override
    public void onClick(View v) {
        // This check is separate from the else-if chain below, so it runs before the row checks
        // and finishes the activity after starting the login screen.
        if (v.getId() == R.id.back_iv) {
            Intent intent = new Intent(this, S_LoginActivity.class);
            startActivity(intent);
            finish();
        }
        // The province popup opens only once the area list has loaded; before that, a click asks
        // for the cities of the located province instead.
        if (v.getId() == R.id.tv_text_province || v.getId() == R.id.login_p1) {
            if (dataProvince != null && dataProvince.size() > 0) {

                // Each popup and its ListView are built once on first use, sized to the row width,
                // and reused afterwards; the true flag makes the popup focusable so it takes
                // touches until dismissed.
                if (pop == null) {
                    listView = new ListView(this);
                    listView.setDividerHeight(1);
                    listView.setCacheColorHint(0);
                    mProvinceAdapter = new ProvinceAdapter();
                    pop = new PopupWindow(listView, mLogin_p1.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                }
                // Marks the province found by initHandlerData as checked; it stays 0 when there
                // was no location fix.
                listView.setItemChecked(selection_province, true);
                listView.setAdapter(mProvinceAdapter);
                pop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

                pop.showAsDropDown(mProvince, 0, 0);
            } else {
                getCities(GPSProvince);
            }

            // The item listener is attached again on every click, replacing the previous one.
            if (listView != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Picking a province shows its name and fetches its cities, whose response
                        // also resets the district and school labels to the first entries
                        // returned.
                        mProvince.setText(GPSLogin_list.getProvinces().get(position).getProvinceName());
                        getCities(GPSLogin_list.getProvinces().get(position).getProvinceID());
                        dismissPopWindow();
                    }
                });
            }

        } else if (v.getId() == R.id.tv_text_city || v.getId() == R.id.login_city) {
            // A city list only makes sense under a chosen province, so a blank province label
            // stops here with a hint.
            if (isEmpty(mProvince.getText().toString())) {
                Toast_Util.ToastTisString(getApplicationContext(), "请先选择省市，再确定城区和学校！");
            } else {
                if (pop_City == null) {
                    listView_City = new ListView(this);
                    listView_City.setDividerHeight(1);
                    listView_City.setCacheColorHint(0);
                    mCityAdapter = new CityAdapter();
                    pop_City = new PopupWindow(listView_City, mCity.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                }

                listView_City.setAdapter(mCityAdapter);
                pop_City.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

                pop_City.showAsDropDown(mCity, 0, 0);
                listView_City.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A picked city loads its districts; the response resets the district and,
                        // when present, the school label to the first entry.
                        mCity.setText(datas_city.get(position).getCityName());
                        getDistricts(datas_city.get(position).getCityID());
                        dismissPopWindow();
                    }
                });
            }
        } else if (v.getId() == R.id.tv_text_distract || v.getId() == R.id.login_distract) {
            // Districts need both province and city labels filled in.
            if (isEmpty(mProvince.getText().toString()) || isEmpty(mCity.getText().toString())) {
                Toast_Util.ToastTisString(getApplicationContext(), "请先选择省市，再确定城区和学校！");
            } else {
                if (pop_Distract == null) {
                    listView_D = new ListView(this);
                    listView_D.setDividerHeight(1);
                    listView_D.setCacheColorHint(0);
                    mDistractAdapter = new DistractAdapter();
                    pop_Distract = new PopupWindow(listView_D, mLogin_Distract.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                }

                listView_D.setAdapter(mDistractAdapter);
                pop_Distract.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

                pop_Distract.showAsDropDown(mDistract, 0, 0);
                listView_D.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A picked district loads its schools, and the first returned school
                        // becomes the selected one.
                        mDistract.setText(datas_District.get(position).getDistrictName());
                        getSchools(datas_District.get(position).getDistrictID());
                        dismissPopWindow();
                    }
                });
            }
        } else if (v.getId() == R.id.tv_text_school || v.getId() == R.id.login_school) {
            // Schools need province, city and district labels filled in.
            if (isEmpty(mProvince.getText().toString()) || isEmpty(mCity.getText().toString()) || isEmpty(mDistract.getText().toString())) {
                Toast_Util.ToastTisString(getApplicationContext(), "请先选择省市，再确定城区和学校！");

            } else {

                if (pop_School == null) {
                    listView_School = new ListView(this);
                    listView_School.setDividerHeight(1);
                    listView_School.setCacheColorHint(0);
                    mSchoolAdapter = new SchoolAdapter();
                    pop_School = new PopupWindow(listView_School, mLogin_School.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                }

                listView_School.setAdapter(mSchoolAdapter);
                pop_School.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

                pop_School.showAsDropDown(mSchool, 0, 0);
                listView_School.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mSchool.setText(datas_School.get(position).getSchoolName());
                        // Picking a school directly sets the schoolID sent by the name check.
                        schoolID = datas_School.get(position).getSchoolID();
                        dismissPopWindow();
                    }
                });
            }
        } else if (v.getId() == R.id.btn_next) {
            // All four labels must be non-blank; isEmpty treats whitespace-only text as blank.
            if (isEmpty(mProvince.getText().toString()) || isEmpty(mCity.getText().toString()) || isEmpty(mDistract.getText().toString()) || isEmpty(mSchool.getText().toString())) {
                Toast_Util.ToastTisString(getApplicationContext(), "请先选择省市，再确定城区和学校！");
            } else {
                // When the last city response had no schools, schoolID is null and the button does
                // nothing.
                if (schoolID != null) {
                    validaName(schoolID);
                }
            }

        } else if (v.getId() == R.id.login_l1) {
            Intent intent = new Intent(getApplicationContext(), S_ForgetPsdByUserActivity.class);
            intent.putExtra("phone", phoneString);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Looks up the account for the chosen school and typed real name, and continues to password
     * reset only when that account's phone equals phoneString.
     */
    private void validaName(String schoolID) {

        // The name is trimmed, so a name of only spaces counts as empty and returns before any
        // dialog or request.
        String trueNameString = trueNamEditText.getText().toString().trim();
        if (trueNameString.equals("")) {
            Toast_Util.ToastTisString(getApplicationContext(), "请输入姓名哦~");
            return;
        }
        Loading();
        RequestParams params = new RequestParams();
        params.addBodyParameter("SchoolID", schoolID);
        params.addBodyParameter("TrueName", trueNameString);
        // Sends SchoolID and TrueName as POST body fields; the progress dialog opened above stays
        // up until one of the branches below dismisses it.
        MyHttpUtils.getInstence(this.getApplicationContext()).send(HttpRequest.HttpMethod.POST, "http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/Account/GetUserByTrueName", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                disMissDialog();
                // Compares the failure message with the timeout exception's class name to choose
                // between a timeout and a general network toast.
                if (s.equals("java.net.SocketTimeoutException")) {
                    Toast_Util.ToastTisString(getApplicationContext(), "网络连接超时");
                } else {
                    Toast_Util.ToastTisString(getApplicationContext(), "网络连接失败");
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    Log.e("tTAG", "真实姓名登陆" + responseInfo.result);
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    boolean isSuccess = jsonObject.getBoolean("Success");
                    if (isSuccess) {
                        Gson gson = new Gson();
                        userBean = gson.fromJson(jsonObject.get("Data").toString(), UserBean.class);
                        // On a phone match, navigation is handed to the Handler with the user name
                        // in msg.obj; the dialog is left open and is dismissed by the Handler
                        // after the next screen starts.
                        if (phoneString.equals(userBean.getPhone())) {
                            Message message = Message.obtain();
                            message.what = 17895701; //验证成功，跳转到重置密码页面
                            message.obj = userBean.getUserName();
                            handler.sendMessage(message);
                        } else {
                            disMissDialog();
                            // A matching account with no phone gets a contact-support toast, while
                            // a different phone is reported as a wrong name.
                            if (userBean.getPhone() == null) {
                                disMissDialog();
                                Toast_Util.ToastString(getApplicationContext(), "您的账号未绑定手机,请联系客服400-555-0100!");
                            } else {
                                Toast_Util.ToastTisString(getApplicationContext(), "您输入的姓名有误，请重新输入！");
                            }
                        }
                    } else {
                        disMissDialog();
                        // When Success is false, the server's Message text is shown as it is.
                        Toast_Util.ToastTisString(getApplicationContext(), jsonObject.get("Message").toString());
                        return;
                    }
                } catch (JSONException e) {
                    disMissDialog();
                    Toast_Util.ToastTisString(getApplicationContext(), "请重新再试一次");
                }
            }
        });

    }


    /**
     * Fetches provinces, cities, districts and schools for the given place names; empty strings
     * are used for the default list.
     */
    private void getAreaListByGPS(String Province, String City, String District) {
        Loading();
        RequestParams params = new RequestParams();
        params.addBodyParameter("Province", Province);
        params.addBodyParameter("City", City);
        params.addBodyParameter("District", District);
        Log.i(TAG, "获取请求体");
        HttpUtils httpUtils = MyHttpUtils.getInstence(this.getApplicationContext());
        Log.i(TAG, "获取HttpUtils对象");


        // Success posts the full-list code, a false Success flag or bad JSON posts the
        // parse-failure code, and a network failure posts the fetch-failure code; each Handler
        // case closes the dialog.
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/Account/GetAreaListByGPS", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                String result = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean isSucess = jsonObject.getBoolean("Success");
                    if (isSucess) {
                        Gson gson = new Gson();
                        // Data is parsed into one GPSLoginInfo that holds all four levels, and
                        // initHandlerData then reads it on the main thread.
                        GPSLogin_list = gson.fromJson(jsonObject.getString("Data").toString(), GPSLoginInfo.class);
                        handler.sendEmptyMessage(0x00001003);//4099

                    } else {
                        handler.sendEmptyMessage(0x00001004);//4100

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0x00001004);//4100
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The dialog is closed here and again by the Handler; the second close does
                // nothing because disMissDialog checks for null and isShowing.
                disMissDialog();
                Log.e(TAG, "onFailure:失败");
                handler.sendEmptyMessage(0x00001005);   //4101
            }
        });

    }

    /**
     * Fetches the cities under one province; the response may also carry districts and schools,
     * which the Handler applies in the same pass.
     */
    private void getCities(String ProvinceID) {
        Loading();
        RequestParams params = new RequestParams();
        params.addBodyParameter("ProvinceID", ProvinceID);
        Log.i(TAG, "获取请求体");
        HttpUtils httpUtils = MyHttpUtils.getInstence(this.getApplicationContext());
        Log.i(TAG, "获取HttpUtils对象");


        httpUtils.send(HttpRequest.HttpMethod.POST, "http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/Account/GetCities", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                String result = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean isSucess = jsonObject.getBoolean("Success");
                    if (isSucess) {
                        Gson gson = new Gson();
                        // Stored as a whole GPSLoginInfo so the Handler can check its cities,
                        // districts and schools one by one.
                        temporary_list = gson.fromJson(jsonObject.getString("Data").toString(), GPSLoginInfo.class);
                        handler.sendEmptyMessage(0x00001064);//4196

                    } else {
                        handler.sendEmptyMessage(0x00001004);//4100

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0x00001004);//4100
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e(TAG, "onFailure:失败");
                handler.sendEmptyMessage(0x00001005);   //4101
            }
        });

    }

    /**
     * Fetches the districts under one city; the response may also carry that city's schools.
     */
    private void getDistricts(String CityID) {
        Loading();
        RequestParams params = new RequestParams();
        params.addBodyParameter("CityID", CityID);
        Log.i(TAG, "获取请求体");
        HttpUtils httpUtils = MyHttpUtils.getInstence(this.getApplicationContext());
        Log.i(TAG, "获取HttpUtils对象");


        httpUtils.send(HttpRequest.HttpMethod.POST, "http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/Account/GetDistricts", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                String result = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean isSucess = jsonObject.getBoolean("Success");
                    if (isSucess) {
                        Gson gson = new Gson();
                        temporary_list = gson.fromJson(jsonObject.getString("Data").toString(), GPSLoginInfo.class);
                        handler.sendEmptyMessage(0x00001065);//4197

                    } else {
                        handler.sendEmptyMessage(0x00001004);//4100

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0x00001004);//4100
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e(TAG, "onFailure:失败");
                handler.sendEmptyMessage(0x00001005);   //4101
            }
        });

    }

    /**
     * Fetches the schools under one district; unlike the other calls, Data here is a bare array of
     * schools.
     */
    private void getSchools(String DistrictID) {
        Loading();
        RequestParams params = new RequestParams();
        params.addBodyParameter("DistrictID", DistrictID);
        Log.i(TAG, "获取请求体");
        HttpUtils httpUtils = MyHttpUtils.getInstence(this.getApplicationContext());
        Log.i(TAG, "获取HttpUtils对象");


        httpUtils.send(HttpRequest.HttpMethod.POST, "http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/Account/GetSchools", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                String result = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean isSucess = jsonObject.getBoolean("Success");
                    if (isSucess) {
                        Gson gson = new Gson();
                        // The TypeToken tells Gson the element type of the list, because a plain
                        // class argument cannot describe a generic List.
                        temporary_school_list = gson.fromJson(jsonObject.getString("Data"), new TypeToken<List<GPSLoginInfo.SchoolInfo>>() {
                        }.getType());
                        handler.sendEmptyMessage(0x00001066);//4198

                    } else {
                        handler.sendEmptyMessage(0x00001004);//4100

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0x00001004);//4100
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e(TAG, "onFailure:失败");
                handler.sendEmptyMessage(0x00001005);   //4101
            }
        });

    }

    private void initHandler() {
        // Built in onCreate on the main thread, so every posted code is handled on the UI thread,
        // where labels and adapter lists can be changed.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0x00001003://4099

                        // Full area list loaded: the dialog closes and initHandlerData fills the
                        // lists and labels.
                        disMissDialog();
                        initHandlerData();
                        break;

                    case 0x00001004://4100

                        Toast_Util.ToastStringLong(getApplicationContext(), "解析数据失败");
                        disMissDialog();
                        break;


                    case 0x00001005://4101

                        Toast_Util.ToastStringLong(getApplicationContext(), "获取数据失败");
                        disMissDialog();
                        break;


                    case 0x00001064://4196

                        // Each level is replaced only when it is non-empty, and its first entry is
                        // shown; for example, three cities and no schools set the city label to
                        // the first city and clear schoolID, so Next then does nothing.
                        if (temporary_list.getCities() != null && temporary_list.getCities().size() != 0) {
                            datas_city = temporary_list.getCities();
                            mCity.setText(datas_city.get(0).getCityName());
                        }
                        if (temporary_list.getDistricts() != null && temporary_list.getDistricts().size() != 0) {
                            datas_District = temporary_list.getDistricts();
                            mDistract.setText(datas_District.get(0).getDistrictName());
                        }
                        if (temporary_list.getSchools() != null && temporary_list.getSchools().size() != 0) {
                            datas_School = temporary_list.getSchools();
                            mSchool.setText(datas_School.get(0).getSchoolName());
                            schoolID = datas_School.get(0).getSchoolID();
                        } else {
                            schoolID = null;
                        }
                        disMissDialog();
                        break;


                    case 0x00001065://4197


                        // Unlike the city case, an empty school list here leaves schoolID and the
                        // school label unchanged.
                        if (temporary_list.getDistricts() != null && temporary_list.getDistricts().size() != 0) {
                            datas_District = temporary_list.getDistricts();
                            mDistract.setText(datas_District.get(0).getDistrictName());
                        }
                        if (temporary_list.getSchools() != null && temporary_list.getSchools().size() != 0) {
                            datas_School = temporary_list.getSchools();
                            mSchool.setText(datas_School.get(0).getSchoolName());
                            schoolID = datas_School.get(0).getSchoolID();
                        }
                        disMissDialog();
                        break;


                    case 0x00001066://4198


                        // A non-empty school list becomes the dropdown data, and its first school
                        // becomes the selection.
                        if (temporary_school_list != null && temporary_school_list.size() != 0) {
                            datas_School = temporary_school_list;
                            mSchool.setText(datas_School.get(0).getSchoolName());
                            schoolID = datas_School.get(0).getSchoolID();
                        }
                        disMissDialog();
                        break;

                    // Name check passed: opens the reset screen with user name, user id, a tag
                    // naming this screen and the phone, then finishes this activity.
                    case 17895701: //验证成功，跳转到重置密码页面
                        Intent intent = new Intent(S_FindPsdByTrueNameActivity.this, S_ForgetPsdForResetPsd.class);
                        intent.putExtra("userName", msg.obj.toString());
                        intent.putExtra("userId", userBean.getUserID());
                        intent.putExtra("tag", "S_FindPsdByTrueNameActivity");
                        intent.putExtra("phone", phoneString);
                        startActivity(intent);
                        finish();
                        disMissDialog();
                        break;
                }


                // Returning false lets the Handler's own handleMessage run as well, which does
                // nothing for a plain Handler.
                return false;
            }
        });

    }

    /**
     * Copies the area lists into the adapter fields and either finds the located entries or shows
     * the first entry of each level.
     */
    private void initHandlerData() {
        dataProvince = GPSLogin_list.getProvinces();
        datas_city = GPSLogin_list.getCities();
        datas_District = GPSLogin_list.getDistricts();

        // With a location fix, the labels were already set by the listener; these loops only
        // record indexes, and because they never break, the last matching name wins.
        if (!isGPSoff) {
            for (int i = 0; i < dataProvince.size(); i++) {
                if (GPSProvince.equals(dataProvince.get(i).getProvinceName())) {
                    selection_province = i;
                }
            }
            for (int i = 0; i < datas_city.size(); i++) {
                if (GPScity.equals(datas_city.get(i).getCityName())) {
                    selection_city = i;
                }
            }
            for (int i = 0; i < datas_District.size(); i++) {
                if (GPSdistract.equals(datas_District.get(i).getDistrictName())) {

                    selection_distract = i;
                }
            }
        } else {
            // Without a fix, each loop runs at most once and shows the first entry; for provinces
            // [A, B] the label becomes A, and an empty list leaves its label as it was.
            for (int i = 0; i < dataProvince.size(); i++) {
                mProvince.setText(dataProvince.get(i).getProvinceName());
                break;
            }
            for (int i = 0; i < datas_city.size(); i++) {
                mCity.setText(datas_city.get(i).getCityName());
                break;
            }
            for (int i = 0; i < datas_District.size(); i++) {
                mDistract.setText(datas_District.get(i).getDistrictName());
                break;
            }
        }

        // The first school becomes the selection in both modes; an empty school list leaves
        // schoolID unchanged.
        datas_School = GPSLogin_list.getSchools();
        for (int i = 0; i < datas_School.size(); i++) {
            if (i == 0) {
                mSchool.setText(datas_School.get(i).getSchoolName());
                schoolID = datas_School.get(i).getSchoolID();
                break;
            }
        }
    }

    //省Adapter
    class ProvinceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null or empty list gives 0 rows, so a popup opened before data arrives is empty
            // instead of throwing.
            return dataProvince != null && dataProvince.size() > 0 ? dataProvince.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return dataProvince.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, because the rows are matched back to the lists by index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated only when no convertView is given, and its
            // TextView is cached in the tag for reuse.
            ViewHolder_P holder_p = null;
            if (convertView == null) {
                holder_p = new ViewHolder_P();
                convertView = inflater.inflate(R.layout.s_login_item, null);
                holder_p.tv_name = (TextView) convertView.findViewById(R.id.login_item_lv);
                convertView.setTag(holder_p);
            } else {
                holder_p = (ViewHolder_P) convertView.getTag();
            }
            // Reads names from GPSLogin_list, the same list object that initHandlerData assigned
            // to dataProvince.
            holder_p.tv_name.setText(GPSLogin_list.getProvinces().get(position).getProvinceName());
            return convertView;
        }


    }

    class ViewHolder_P {
        TextView tv_name;
    }

    //城市Adapter
    class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 rows until a city list has been loaded.
            return datas_city != null && datas_city.size() > 0 ? datas_city.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return datas_city.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder_C holder_c = null;
            if (convertView == null) {
                holder_c = new ViewHolder_C();
                convertView = inflater.inflate(R.layout.s_login_item, null);
                holder_c.tv_name = (TextView) convertView.findViewById(R.id.login_item_lv);
                convertView.setTag(holder_c);
            } else {
                holder_c = (ViewHolder_C) convertView.getTag();
            }
            // Row text comes straight from datas_city, so the cities response takes effect the
            // next time the popup draws.
            holder_c.tv_name.setText(datas_city.get(position).getCityName());
            return convertView;
        }


    }

    class ViewHolder_C {
        TextView tv_name;
    }

    //县区Adapter
    class DistractAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 rows until a district list has been loaded.
            return datas_District != null && datas_District.size() > 0 ? datas_District.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return datas_District.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder_D holder_d = null;
            if (convertView == null) {
                holder_d = new ViewHolder_D();
                convertView = inflater.inflate(R.layout.s_login_item, null);
                holder_d.tv_name = (TextView) convertView.findViewById(R.id.login_item_lv);
                convertView.setTag(holder_d);
            } else {
                holder_d = (ViewHolder_D) convertView.getTag();
            }
            holder_d.tv_name.setText(datas_District.get(position).getDistrictName());
            return convertView;
        }


    }

    class ViewHolder_D {
        TextView tv_name;
    }

    //学校列表adapter
    class SchoolAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 rows until a school list has been loaded.
            return datas_School != null && datas_School.size() > 0 ? datas_School.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return datas_School.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The school rows use the district holder class, which has the same single TextView
            // field.
            ViewHolder_D holder_s = null;
            if (convertView == null) {
                holder_s = new ViewHolder_D();
                convertView = inflater.inflate(R.layout.s_login_item, null);

                holder_s.tv_name = (TextView) convertView.findViewById(R.id.login_item_lv);
                convertView.setTag(holder_s);
            } else {
                holder_s = (ViewHolder_D) convertView.getTag();
            }
            holder_s.tv_name.setText(datas_School.get(position).getSchoolName());
            return convertView;
        }


    }

    class ViewHolder_School {
        TextView tv_name;
    }

    /**
     * Treats null, empty, or text made only of space, tab, CR and LF as blank; for example "  \n"
     * gives true and " a" gives false.
     */
    public static boolean isEmpty(String input) {
        if (input == null || "".equals(input))
            return true;

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    /**
     * Closes only the first popup found showing, in province, city, district, school order; since
     * each popup is focusable, at most one is expected to be open.
     */
    public void dismissPopWindow() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        } else if (pop_City != null && pop_City.isShowing()) {
            pop_City.dismiss();
        } else if (pop_Distract != null && pop_Distract.isShowing()) {
            pop_Distract.dismiss();
        } else if (pop_School != null && pop_School.isShowing()) {
            pop_School.dismiss();
        }

    }

    /**
     * Creates and shows a dialog only when none exists, so overlapping requests share one dialog
     * and the first completion closes it.
     */
    private void Loading() {
        if (dialog == null) {
            dialog = new MyProgressDialog(this, "正在很努力的加载数据...");
            dialog.show();
            dialog.setCancelable(false);
        }
    }

    /**
     * Clearing the field after dismissing lets the next Loading call create a fresh dialog.
     */
    private void disMissDialog() {
        if ((dialog != null) && (dialog.isShowing())) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void setLocationOption() {
        // Moves the shared listener from the client made in onCreate to a new client on the
        // application context, which becomes the one started and stopped later.
        mLocationClient.unRegisterLocationListener(myListener);
        mLocationClient = new LocationClient(getApplicationContext());
        //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        // Address information is needed because the listener reads the province, city and district
        // names from each fix.
        option.setIsNeedAddress(true);//设置需要地址信息
        option.setNeedDeviceDirect(true);//设置需要设备方向结果
        mLocationClient.setLocOption(option);

    }

    private void initManager() {
        // The SDK is initialized before any LocationClient is created in onCreate.
        SDKInitializer.initialize(getApplicationContext());
        // 注册 SDK 广播监听者
        baduSdkReceiver = new MyBaduSdkReceiver();
        // Listens for two SDK broadcast action strings, matched by equals in MyBaduSdkReceiver.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("network error");//网络有问题
        iFilter.addAction("permission check error");//未授权码
        registerReceiver(baduSdkReceiver, iFilter);
    }

    /**
     * Handles one location fix and, when it has full place names, reloads the area lists for that
     * place.
     */
    class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {

            GPSProvince = bdLocation.getProvince();
            GPScity = bdLocation.getCity();
            GPSdistract = bdLocation.getDistrict();
            // Stopping after the first callback makes the location request one-shot.
            mLocationClient.stop();


            // Only a fix with all three names turns isGPSoff off, shows those names and requests
            // the matching area lists, so initHandlerData then looks up their indexes instead of
            // using first entries.
            if (GPSProvince != null && GPScity != null && GPSdistract != null) {
                isGPSoff = false;
                mCity.setText(GPScity);
                mProvince.setText(GPSProvince);
                mDistract.setText(GPSdistract);
                getAreaListByGPS(bdLocation.getProvince(), bdLocation.getCity(), bdLocation.getDistrict());

            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the client and detaches the listener so no location callback reaches the activity
        // after it is destroyed, then removes the receiver registered in initManager.
        mLocationClient.stop();
        mLocationClient.unRegisterLocationListener(myListener);
        this.unregisterReceiver(baduSdkReceiver);
    }

    /**
     * 构造百度广播监听者
     */
    class MyBaduSdkReceiver extends BroadcastReceiver {
        /**
         * 继承广播接收器，监听 SDK key 验证以及网络异常广播
         */

        @Override
        public void onReceive(Context context, Intent intent) {
            // Maps each of the two registered actions to a short toast, and any other action is
            // ignored.
            String s = intent.getAction();
            if (s.equals("network error")) {
                Toast.makeText(getApplicationContext(), "无网络", Toast.LENGTH_SHORT).show();
            } else if (s.equals("permission check error")) {
                Toast.makeText(getApplicationContext(),
                        "正在获取GPS自动定位",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
