/*
 * Runs a location-driven picker for province, city, district and school before a real-name login,
 * and hands the chosen names and school id to S_LoginTruthActivityDetails. onCreate starts Baidu
 * location; MyLocationListenner sends the located names to GetAreaListByGPS, and the parsed
 * GPSLoginInfo is applied on the main thread through the handler's 4099 case. Each pick in a
 * dropdown popup asks the server for the next level (getCities, getDistricts, getSchools). Those
 * callbacks store their results in temporary_list or temporary_school_list and post 4196, 4197 or
 * 4198, whose handler cases refill the lists the adapters read and prefill the fields below. One
 * loading dialog is shared, and the four text watchers keep the next button's color in step with
 * whether every field holds text.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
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
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.PinyinCityComparator;
import com.zalrino.sunnytask.utils.PinyinDistractComparator;
import com.zalrino.sunnytask.utils.PinyinProvincesComparator;
import com.zalrino.sunnytask.utils.S_StringUtils;
import com.zalrino.sunnytask.utils.Session;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, so a single onClick tells the controls apart by view id: each
 * field, the row around it, the next button and the switch-to-other-login button.
 */
public class S_LoginTruthActivity extends BaseActivity implements View.OnClickListener {
    private LayoutInflater inflater;

    private RelativeLayout mLogin_p1;
    private EditText mProvince;
    /**
     * Created the first time the province row is tapped and reused after that; dismissPopWindow
     * checks it before the other three popups.
     */
    private PopupWindow pop;// listview弹窗


    private RelativeLayout mLogin_City;
    private EditText mCity;
    private PopupWindow pop_City;
    private CityAdapter mCityAdapter;


    private RelativeLayout mLogin_Distract;
    private EditText mDistract;

    private RelativeLayout mLogin_School;
    /**
     * Holds the loading dialog while one is showing and is null otherwise; Loading creates a
     * dialog only while this is null, and disMissDialog sets it back to null.
     */
    private MyProgressDialog dialog;
    private PopupWindow pop_Distract;
    private PopupWindow pop_School;
    private TextView mTitle;
    private Button nextBtn;    //下一步按钮
    private Button login_l1;    //跳转到S_LoginActivity


    private static final String TAG = "LoginTruthActivity";
    private String GPSProvince;
    private String GPScity;
    private String GPSdistract;
    private String GPSschool;
    /**
     * Written by the getSchools callback as a bare list and read only by the handler's 4198 case.
     */
    private ArrayList<GPSLoginInfo.SchoolInfo> temporary_school_list;
    /**
     * Shared by the getCities and getDistricts callbacks, so whichever response arrives later
     * overwrites the earlier one before the handler reads it in case 4196 or 4197.
     */
    private GPSLoginInfo temporary_list;

    /**
     * Created in initHandler; every network callback reports through it with the codes 4099, 4100,
     * 4101, 4196, 4197 or 4198.
     */
    private Handler handler;

    /**
     * Full response of GetAreaListByGPS; the province popup reads its text from this object, and a
     * province pick maps the tapped position back to an id through it.
     */
    private GPSLoginInfo GPSLogin_list;
    private ArrayList<GPSLoginInfo.ProvincesInfo> dataProvince;
    private ProvinceAdapter mProvinceAdapter;

    private ArrayList<GPSLoginInfo.CityInfo> datas_city;

    private ArrayList<GPSLoginInfo.DistrictInfo> datas_District;
    private DistractAdapter mDistractAdapter;
    private ArrayList<GPSLoginInfo.SchoolInfo> datas_School;
    private SchoolAdapter mSchoolAdapter;
    /**
     * The "outlog" extra this screen received; it is passed on unchanged when the user switches to
     * S_LoginActivity.
     */
    String tagString;
    /**
     * Set from the first school of each school list that arrives, or from the school the user
     * picks; the next button does nothing while it is null.
     */
    private String schoolID;

    private EditText mSchool;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void loadData() {
        // Reads the extra that is later forwarded when the user switches to S_LoginActivity.
        tagString = getIntent().getStringExtra("outlog");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initManager runs before setContentView so the map SDK is initialized and its error
        // receiver registered before any location work. setLocationOption then starts location and
        // shows the loading dialog, and initHandler builds the handler that the network callbacks
        // post to.
        super.onCreate(savedInstanceState);
        initManager();
        setContentView(R.layout.s_login_truename);
        TextView titltv = (TextView) findViewById(R.id.title_tv);
        titltv.setText("真实姓名登录");
        LinearLayout back_iv = (LinearLayout) findViewById(R.id.back_iv);
        // The back control in the shared title bar is hidden; leaving this screen goes through
        // onKeyDown or the switch button.
        back_iv.setVisibility(View.GONE);
        mTitle = (TextView) findViewById(R.id.title_tv);
        // Replaces the title text set a few lines above, because both lookups return the same
        // title_tv view.
        mTitle.setText(getString(R.string.loging_truth_title));

        mLogin_p1 = (RelativeLayout) findViewById(R.id.login_p1);
        mLogin_City = (RelativeLayout) findViewById(R.id.login_city);
        mLogin_Distract = (RelativeLayout) findViewById(R.id.login_distract);
        mLogin_School = (RelativeLayout) findViewById(R.id.login_school);
        mProvince = (EditText) findViewById(R.id.tv_text_province);
        // Each field gets its own watcher; together they recolor nextBtn once all four hold text,
        // and that includes text written by code, not just typing.
        mProvince.addTextChangedListener(pTextWatcher);
        mCity = (EditText) findViewById(R.id.tv_text_city);
        mCity.addTextChangedListener(cTextWatcher);
        mDistract = (EditText) findViewById(R.id.tv_text_distract);
        mDistract.addTextChangedListener(dTextWatcher);
        mSchool = (EditText) findViewById(R.id.tv_text_school);
        mSchool.addTextChangedListener(sTextWatcher);
        nextBtn = (Button) findViewById(R.id.btn_l_t);
        login_l1 = (Button) findViewById(R.id.login_l1);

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

        // Location starts here, and its callback triggers the first server request, so the lists
        // stay empty until a location result, or a failed one, arrives.
        setLocationOption();
        initHandler();
    }

    @Override
    public void onClick(View v) {
        // The field and the row around it do the same thing, so each branch checks both ids.
        if (v.getId() == R.id.tv_text_province || v.getId() == R.id.login_p1) {
            // dataProvince is filled only by initHandlerData after GetAreaListByGPS succeeds.
            // Before that, a tap goes to the else branch instead of opening an empty popup.
            if (dataProvince != null && dataProvince.size() > 0) {
                // 显示省信息
                if (pop == null) {
                    listView = new ListView(this);
                    listView.setDividerHeight(1);
                    listView.setCacheColorHint(0x00000000);

                    mProvinceAdapter = new ProvinceAdapter();
                    pop = new PopupWindow(listView, mLogin_p1.getWidth(),
                            ViewGroup.LayoutParams.WRAP_CONTENT, true);
                }
                // The adapter is attached again on every show so the ListView reads the current
                // dataProvince, which may have been replaced since the last show.
                listView.setAdapter(mProvinceAdapter);
                // Setting a background lets the popup, created as focusable, close when the user
                // taps outside it.
                pop.setBackgroundDrawable(new ColorDrawable(
                        Color.WHITE));
                pop.showAsDropDown(mProvince, 0, 0);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        // position indexes GPSLogin_list.getProvinces(), the same list
                        // ProvinceAdapter.getView draws its text from, so the row tapped and the
                        // name written match. The name written is the prefixed form, such as
                        // "G-广东".
                        mProvince.setText(GPSLogin_list.getProvinces().get(position).getProvinceName());
                        // Fetches cities by province id. Handler case 4196 then replaces the city,
                        // district and school lists and prefills those fields with the first entry
                        // of each.
                        getCities(GPSLogin_list.getProvinces().get(position).getProvinceID());
                        dismissPopWindow();
                    }
                });
            } else {
                // 还没有省列表时，按定位到的省份请求
                getCities(GPSProvince);
            }
        } else if (v.getId() == R.id.tv_text_city || v.getId() == R.id.login_city) {

            // A city can be picked only after the province field holds non-blank text, as judged
            // by isEmpty.
            if (isEmpty(mProvince.getText().toString())) {
                Toast_Util.ToastTisString(getApplicationContext(), "请先选择省市，再确定城区和学校！");
            } else {
                if (pop_City == null) {
                    listView_City = new ListView(this);
                    listView_City.setDividerHeight(1);
                    listView_City.setCacheColorHint(0x00000000);

                    mCityAdapter = new CityAdapter();
                    // Unlike the other three popups, this one takes its width from the city field
                    // itself, not from its surrounding row.
                    pop_City = new PopupWindow(listView_City, mCity.getWidth(),
                            ViewGroup.LayoutParams.WRAP_CONTENT, true);
                }
                listView_City.setAdapter(mCityAdapter);
                pop_City.setBackgroundDrawable(new ColorDrawable(
                        Color.WHITE));
                pop_City.showAsDropDown(mCity, 0, 0);
                listView_City.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        // datas_city entries were already renamed to "prefix-name" by the handler,
                        // so that form is what the field receives.
                        mCity.setText(datas_city.get(position).getCityName());
                        // Case 4197 refills districts and schools for this city and preselects the
                        // first district and school.
                        getDistricts(datas_city.get(position).getCityID());
                        dismissPopWindow();
                    }
                });
            }
        } else if (v.getId() == R.id.tv_text_distract || v.getId() == R.id.login_distract) {

            // A district needs both province and city filled, so the levels are picked in order.
            if (isEmpty(mProvince.getText().toString()) || isEmpty(mCity.getText().toString())) {
                Toast_Util.ToastTisString(getApplicationContext(), "请先选择省市，再确定城区和学校！");
            } else {
                if (pop_Distract == null) {
                    listView_D = new ListView(this);
                    listView_D.setDividerHeight(1);
                    listView_D.setCacheColorHint(0x00000000);

                    mDistractAdapter = new DistractAdapter();
                    pop_Distract = new PopupWindow(listView_D, mLogin_Distract.getWidth(),
                            ViewGroup.LayoutParams.WRAP_CONTENT, true);
                }
                listView_D.setAdapter(mDistractAdapter);
                pop_Distract.setBackgroundDrawable(new ColorDrawable(
                        Color.WHITE));
                pop_Distract.showAsDropDown(mDistract, 0, 0);
                listView_D.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mDistract.setText(datas_District.get(position).getDistrictName());
                        // Case 4197 is not involved here: getSchools posts 4198, which replaces
                        // only the school list and schoolID.
                        getSchools(datas_District.get(position).getDistrictID());
                        dismissPopWindow();

                    }
                });
            }
        } else if (v.getId() == R.id.tv_text_school || v.getId() == R.id.login_school) {

            // A school needs all three upper levels filled before its popup opens.
            if (isEmpty(mProvince.getText().toString()) || isEmpty(mCity.getText().toString()) ||
                    isEmpty(mDistract.getText().toString())) {
                Toast_Util.ToastTisString(getApplicationContext(), "请先选择省市，再确定城区和学校！");
            } else {
                if (pop_School == null) {
                    listView_School = new ListView(this);
                    listView_School.setDividerHeight(1);
                    listView_School.setCacheColorHint(0x00000000);
                    mSchoolAdapter = new SchoolAdapter();
                    pop_School = new PopupWindow(listView_School, mLogin_School.getWidth(),
                            ViewGroup.LayoutParams.WRAP_CONTENT, true);
                }
                listView_School.setAdapter(mSchoolAdapter);
                pop_School.setBackgroundDrawable(new ColorDrawable(
                        Color.WHITE));
                pop_School.showAsDropDown(mSchool, 0, 0);
                listView_School.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mSchool.setText(datas_School.get(position).getSchoolName());
                        // Keeps the id of the tapped school, replacing the one prefilled from the
                        // first entry of the last list.
                        schoolID = datas_School.get(position).getSchoolID();
                        dismissPopWindow();
                    }
                });
            }
        } else if (v.getId() == R.id.btn_l_t) {

            // Checked with isEmpty, which treats whitespace-only text as empty. The watchers test
            // only length, so a field holding "  " can turn the button blue and still produce this
            // toast.
            if (isEmpty(mProvince.getText().toString()) || isEmpty(mCity.getText().toString()) ||
                    isEmpty(mDistract.getText().toString()) || isEmpty(mSchool.getText().toString())) {
                Toast_Util.ToastTisString(getApplicationContext(), "请先选择省市，再确定城区和学校！");

            } else {
                // With no school id yet, the tap does nothing and shows no message.
                if (schoolID != null) {
                    Intent intent = new Intent(this, S_LoginTruthActivityDetails.class);
                    // The names are sent as shown, including their "prefix-" part, under the keys
                    // p, c, d and s, with the school id under id.
                    intent.putExtra("p", mProvince.getText().toString());
                    intent.putExtra("c", mCity.getText().toString());
                    intent.putExtra("d", mDistract.getText().toString());
                    intent.putExtra("s", mSchool.getText().toString());
                    intent.putExtra("id", schoolID);
                    startActivity(intent);
                }
            }
        } else if (v.getId() == R.id.login_l1) {
            // Forwards the original "outlog" extra and closes this screen, so returning does not
            // come back to it.
            Intent intent = new Intent(getApplicationContext(), S_LoginActivity.class);
            intent.putExtra("outlog", tagString);
            startActivity(intent);
            finish();
        }
    }

    // 请求网络数据
    // 根据定位的省市区，获取学校列表以及省市区列表
    private void getAreaListByGPS(String Province, String City, String District) {
        // Shows the loading dialog, unless one is already open, before the request; every path
        // through the callback ends in a message whose handler case closes it.
        Loading(getResources().getString(R.string.s_loading));
        RequestParams params = new RequestParams();
        params.addBodyParameter("Province", Province);
        params.addBodyParameter("City", City);
        params.addBodyParameter("District", District);
        Log.i(TAG, "获取请求体");

        HttpUtils http = MyHttpUtils.getInstence(getApplicationContext());
        Log.i(TAG, "获取HttpUtils对象");
        // The host is taken from the system property syslearning.host, falling back to the
        // built-in default, on port 5050. The three names go as POST form fields, and empty
        // strings are sent when location failed.
        http.send
                (HttpRequest.HttpMethod.POST, "http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/Account/GetAreaListByGPS", params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                String result = responseInfo.result;

                                try {
                                    JSONObject jsonObject = new JSONObject(result);

                                    // getBoolean throws JSONException when "Success" is missing or
                                    // not a boolean, which leads to the same 4100 path as an
                                    // explicit false.
                                    if (jsonObject.getBoolean("Success")) {
                                        Gson gson = new Gson();
                                        GPSLogin_list = null;
                                        // Data is parsed as a GPSLoginInfo object holding
                                        // province, city, district and school lists. It is stored
                                        // before 4099 is posted so initHandlerData reads the new
                                        // value.
                                        GPSLogin_list = gson.fromJson(jsonObject.getString("Data").toString(), GPSLoginInfo.class);


                                        handler.sendEmptyMessage(4099);
                                    } else {

                                        handler.sendEmptyMessage(4100);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(4100);
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String errorMsg) {
                                // This callback closes the dialog itself and, for a timeout
                                // message or exception code 0, shows a short toast. Case 4101 then
                                // adds its own long toast, so the user can see two messages.
                                disMissDialog();
                                Log.e(TAG, "onFailure:失败");
                                if (errorMsg.equals("java.net.SocketTimeoutException")) {
                                    Toast_Util.ToastString(getApplicationContext(), "网络不稳定，请稍后再试");
                                } else if (e.getExceptionCode() == 0) {
                                    Toast_Util.ToastString(getApplicationContext(), "网络不稳定，请稍后再试");
                                }
                                handler.sendEmptyMessage(4101);
                            }
                        });

    }

    /**
     * Same request pattern as getAreaListByGPS, but sent to GetCities with a single ProvinceID
     * field; success posts 4196.
     */
    private void getCities(String ProvinceID) {
        Loading(getResources().getString(R.string.s_loading));

        RequestParams params = new RequestParams();
        params.addBodyParameter("ProvinceID", ProvinceID);
        Log.i(TAG, "获取请求体");

        HttpUtils http = MyHttpUtils.getInstence(getApplicationContext());
        Log.i(TAG, "获取HttpUtils对象");
        http.send
                (HttpRequest.HttpMethod.POST, "http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/Account/GetCities", params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                String result = responseInfo.result;
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.getBoolean("Success")) {
                                        Gson gson = new Gson();
                                        // The result goes into the shared temporary_list, not
                                        // GPSLogin_list, so the province data used by the province
                                        // popup stays unchanged.
                                        temporary_list = gson.fromJson(jsonObject.getString("Data").toString(), GPSLoginInfo.class);
                                        handler.sendEmptyMessage(4196);
                                    } else {

                                        handler.sendEmptyMessage(4100);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(4100);
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String errorMsg) {
                                // Unlike getAreaListByGPS, this callback shows no toast itself;
                                // case 4101 shows the message and closes the dialog.
                                Log.e(TAG, "onFailure:失败");
                                handler.sendEmptyMessage(4101);
                            }
                        });

    }

    /**
     * Requests districts and schools for one city id; success stores the parsed object in
     * temporary_list and posts 4197.
     */
    private void getDistricts(String CityID) {
        Loading(getResources().getString(R.string.s_loading));

        RequestParams params = new RequestParams();
        params.addBodyParameter("CityID", CityID);
        Log.i(TAG, "获取请求体");

        HttpUtils http = MyHttpUtils.getInstence(getApplicationContext());
        Log.i(TAG, "获取HttpUtils对象");
        http.send
                (HttpRequest.HttpMethod.POST, "http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/Account/GetDistricts", params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                String result = responseInfo.result;
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.getBoolean("Success")) {
                                        Gson gson = new Gson();
                                        temporary_list = gson.fromJson(jsonObject.getString("Data").toString(), GPSLoginInfo.class);
                                        handler.sendEmptyMessage(4197);
                                    } else {
                                        handler.sendEmptyMessage(4100);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(4100);
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String errorMsg) {
                                Log.e(TAG, "onFailure:失败");
                                handler.sendEmptyMessage(4101);
                            }
                        });

    }

    /**
     * Requests the schools of one district; success posts 4198, which leaves the city and district
     * lists alone.
     */
    private void getSchools(String DistrictID) {
        Loading(getResources().getString(R.string.s_loading));

        RequestParams params = new RequestParams();
        params.addBodyParameter("DistrictID", DistrictID);
        Log.i(TAG, "获取请求体");
        HttpUtils http = MyHttpUtils.getInstence(getApplicationContext());
        Log.i(TAG, "获取HttpUtils对象");
        http.send
                (HttpRequest.HttpMethod.POST, "http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/Account/GetSchools", params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                String result = responseInfo.result;
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.getBoolean("Success")) {
                                        Gson gson = new Gson();
                                        // Here Data is parsed as a JSON array of SchoolInfo
                                        // through a TypeToken, while the other three endpoints
                                        // return an object holding several lists.
                                        temporary_school_list = gson.fromJson(jsonObject.getString("Data"),
                                                new TypeToken<List<GPSLoginInfo.SchoolInfo>>() {
                                                }.getType());
                                        handler.sendEmptyMessage(4198);
                                    } else {

                                        handler.sendEmptyMessage(4100);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(4100);
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String errorMsg) {
                                Log.e(TAG, "onFailure:失败");
                                handler.sendEmptyMessage(4101);
                            }
                        });

    }

    private void initHandler() {
        // Built on the thread that runs onCreate, the main thread, so every case below may touch
        // views even though the results come from network callbacks.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // 解析成功，填充省市区列表以及学校列表
                    case 4099:
                        initHandlerData();
                        break;
                    // 服务端返回失败
                    case 4100:
                        Toast_Util.ToastStringLong(getApplicationContext(), "解析数据失败");
                        disMissDialog();
                        break;
                    // 网络请求失败
                    case 4101:
                        Toast_Util.ToastStringLong(getApplicationContext(), "无法连接到网络，请检查网络配置");
                        disMissDialog();
                        break;
                    // After a province pick, each list in temporary_list that is present and
                    // non-empty replaces the current one and prefills its field with its first
                    // entry. Lists that are missing or empty keep the previous data and field
                    // text.
                    case 4196:

                        if (temporary_list.getCities() != null && temporary_list.getCities().size() != 0) {
                            datas_city = temporary_list.getCities();
                            for (GPSLoginInfo.CityInfo item : datas_city) {
                                // Pinyin is stored on every city before sorting with
                                // PinyinCityComparator; the display prefix is added only after the
                                // sort, so it has no effect on the order.
                                item.setPinyin(PinyinHelper.convertToPinyinString(item.getCityName().toString(), item.getCityName().toString(), PinyinFormat.WITHOUT_TONE));
                                System.out.println("拼音 =>    " + item.getPinyin());
                            }
                            Collections.sort(datas_city, new PinyinCityComparator());

                            for (int i = 0; i < datas_city.size(); i++) {
                                // Renames each item in place to getOther() + "-" + name; with
                                // getOther() "B" and name "北京" the popup shows "B-北京".
                                datas_city.get(i).setCityName(
                                        datas_city.get(i).getOther() + "-" + datas_city.get(i).getCityName());
                            }
                            // Index 0 is the first entry after sorting, so the prefilled city is
                            // the first in sorted order, not the first the server sent.
                            mCity.setText(datas_city.get(0).getCityName());
                        }
                        if (temporary_list.getDistricts() != null && temporary_list.getDistricts().size() != 0) {
                            datas_District = temporary_list.getDistricts();
                            for (GPSLoginInfo.DistrictInfo item : datas_District) {
                                item.setPinyin(PinyinHelper.convertToPinyinString(item.getDistrictName().toString(), item.getDistrictName().toString(), PinyinFormat.WITHOUT_TONE));
                                System.out.println("拼音 =>    " + item.getPinyin());
                            }
                            Collections.sort(datas_District, new PinyinDistractComparator());

                            for (int i = 0; i < datas_District.size(); i++) {
                                datas_District.get(i).setDistrictName(
                                        datas_District.get(i).getOther() + "-" + datas_District.get(i).getDistrictName());
                            }
                            mDistract.setText(datas_District.get(0).getDistrictName());
                        }
                        if (temporary_list.getSchools() != null && temporary_list.getSchools().size() != 0) {

                            datas_School = temporary_list.getSchools();
                            mSchool.setText(datas_School.get(0).getSchoolName());
                            // schoolID follows the prefilled school, which lets the next button
                            // work without the user opening the school popup.
                            schoolID = datas_School.get(0).getSchoolID();

                        }
                        disMissDialog();
                        break;
                    // Same handling as 4196 minus the city list, because a city pick only changes
                    // districts and schools.
                    case 4197:

                        if (temporary_list.getDistricts() != null && temporary_list.getDistricts().size() != 0) {
                            datas_District = temporary_list.getDistricts();

                            for (GPSLoginInfo.DistrictInfo item : datas_District) {
                                item.setPinyin(PinyinHelper.convertToPinyinString(item.getDistrictName().toString(), item.getDistrictName().toString(), PinyinFormat.WITHOUT_TONE));
                                System.out.println("拼音 =>    " + item.getPinyin());
                            }
                            Collections.sort(datas_District, new PinyinDistractComparator());

                            for (int i = 0; i < datas_District.size(); i++) {
                                datas_District.get(i).setDistrictName(
                                        datas_District.get(i).getOther() + "-" + datas_District.get(i).getDistrictName());
                            }
                            mDistract.setText(datas_District.get(0).getDistrictName());
                        }
                        if (temporary_list.getSchools() != null && temporary_list.getSchools().size() != 0) {

                            datas_School = temporary_list.getSchools();
                            mSchool.setText(datas_School.get(0).getSchoolName());
                            schoolID = datas_School.get(0).getSchoolID();

                        }
                        disMissDialog();
                        break;
                    case 4198:
                        // An empty or null list leaves the previous school list, field text and
                        // schoolID unchanged.
                        if (temporary_school_list != null && temporary_school_list.size() != 0) {
                            datas_School = temporary_school_list;
                            mSchool.setText(datas_School.get(0).getSchoolName());
                            schoolID = datas_School.get(0).getSchoolID();
                        }
                        disMissDialog();
                        break;
                    default:
                        break;
                }
                // Returning false lets the Handler also run its own handleMessage, which has no
                // override here.
                return false;
            }
        });
    }

    /**
     * Called on the main thread from case 4099. It replaces all four lists with those in
     * GPSLogin_list and sets the fields either by matching the located names or by taking first
     * entries.
     */
    private void initHandlerData() {

        // The old list objects are emptied before the fields are pointed at the new ones.
        if (dataProvince != null) {
            dataProvince.clear();
        }
        if (datas_city != null) {
            datas_city.clear();
        }
        if (datas_District != null) {
            datas_District.clear();
        }
        if (datas_School != null) {
            datas_School.clear();
        }
        // 进行数据解析
        dataProvince = GPSLogin_list.getProvinces();

        for (GPSLoginInfo.ProvincesInfo item : dataProvince) {
            // When location failed, GPSProvince takes the first province's raw name, before
            // sorting and prefixing, so the match below has a name to look for.
            if (isGPSoff) {
                GPSProvince = dataProvince.get(0).getProvinceName();
            }
            item.setPinyin(PinyinHelper.convertToPinyinString(item.getProvinceName().toString(), item.getProvinceName().toString(), PinyinFormat.WITHOUT_TONE));
            System.out.println("拼音 =>    " + item.getPinyin());
        }
        Collections.sort(dataProvince, new PinyinProvincesComparator());

        // The prefix is added only after the sort; the matching loops below strip it again with
        // substring(2).
        for (int i = 0; i < dataProvince.size(); i++) {
            dataProvince.get(i).setProvinceName(
                    dataProvince.get(i).getOther() + "-" + dataProvince.get(i).getProvinceName());
        }


        datas_city = GPSLogin_list.getCities();
        for (GPSLoginInfo.CityInfo item : datas_city) {
            item.setPinyin(PinyinHelper.convertToPinyinString(item.getCityName().toString(), item.getCityName().toString(), PinyinFormat.WITHOUT_TONE));
            System.out.println("拼音 =>    " + item.getPinyin());
        }
        Collections.sort(datas_city, new PinyinCityComparator());

        for (int i = 0; i < datas_city.size(); i++) {
            datas_city.get(i).setCityName(
                    datas_city.get(i).getOther() + "-" + datas_city.get(i).getCityName());
        }
        datas_District = GPSLogin_list.getDistricts();
        for (GPSLoginInfo.DistrictInfo item : datas_District) {
            item.setPinyin(PinyinHelper.convertToPinyinString(item.getDistrictName().toString(), item.getDistrictName().toString(), PinyinFormat.WITHOUT_TONE));
            System.out.println("拼音 =>    " + item.getPinyin());
        }
        Collections.sort(datas_District, new PinyinDistractComparator());

        for (int i = 0; i < datas_District.size(); i++) {
            datas_District.get(i).setDistrictName(
                    datas_District.get(i).getOther() + "-" + datas_District.get(i).getDistrictName());
        }
        // Without a location fix, the province is matched against the first server province name,
        // and city and district take the first entry of their sorted lists.
        if (isGPSoff) {
            for (int i = 0; i < dataProvince.size(); i++) {
                // substring(2) drops the prefix and its dash: "G-广东" becomes "广东" when getOther()
                // yields one character. A province name shorter than two characters would throw
                // here.
                String name = dataProvince.get(i).getProvinceName().substring(2, dataProvince.get(i).getProvinceName().length());
                if (GPSProvince.equals(name)) {
                    mProvince.setText(dataProvince.get(i).getProvinceName());
                }
            }
            if (datas_city != null && datas_city.size() > 0) {
                mCity.setText(datas_city.get(0).getCityName());
            }
            if (datas_District != null && datas_District.size() > 0) {
                mDistract.setText(datas_District.get(0).getDistrictName());
            }

        } else {
            // With a fix, each level is matched against the located name. When nothing matches,
            // the field keeps the raw located name the location listener wrote.
            for (int i = 0; i < dataProvince.size(); i++) {
                String name = dataProvince.get(i).getProvinceName().substring(2, dataProvince.get(i).getProvinceName().length());

                if (GPSProvince.equals(name)) {
                    mProvince.setText(dataProvince.get(i).getProvinceName());
                }
            }
            for (int i = 0; i < datas_city.size(); i++) {
                String name = datas_city.get(i).getCityName().substring(2, datas_city.get(i).getCityName().length());

                if (GPScity.equals(name)) {
                    mCity.setText(datas_city.get(i).getCityName());
                }
            }
            for (int i = 0; i < datas_District.size(); i++) {
                String name = datas_District.get(i).getDistrictName().substring(2, datas_District.get(i).getDistrictName().length());

                if (GPSdistract.equals(name)) {
                    mDistract.setText(datas_District.get(i).getDistrictName());
                }
            }
        }

        // The school list is taken as sent, unsorted and unprefixed, and only its first entry
        // fills the field and schoolID.
        datas_School = GPSLogin_list.getSchools();

        // The loop stops at i == 0, so it only reads the first element, and an empty list leaves
        // the school field and schoolID unchanged.
        for (int i = 0; i < datas_School.size(); i++) {
            if (i == 0) {
                mSchool.setText(datas_School.get(i).getSchoolName());
                schoolID = datas_School.get(i).getSchoolID();
                break;
            }
        }
        // Closes the dialog shown by getAreaListByGPS once all fields are filled.
        disMissDialog();
    }

    /**
     * Province popup list; like the other three list views it is created on the first tap and
     * reused.
     */
    private ListView listView = null;
    /**
     * Keeps the latest province text in pString; the check in afterTextChanged is repeated in all
     * four watchers so any edit re-evaluates the button.
     */
    TextWatcher pTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps a reference to the text the field just reported; afterTextChanged reads it
            // together with the other three fields' stored text.
            pString = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The four stored values start null, so the button stays gray until every field has
            // changed at least once and none is currently empty.
            if (pString != null && cString != null && dString != null && sString != null &&
                    pString.length() > 0 && cString.length() > 0 && dString.length() > 0 && sString.length() > 0) {
                nextBtn.setBackgroundResource(R.drawable.btn_blue);
            } else {
                nextBtn.setBackgroundResource(R.drawable.btn_gray);
            }
        }
    };
    /**
     * Last province text reported by pTextWatcher; null until the province field first changes.
     */
    private CharSequence pString;
    TextWatcher cTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            cString = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (pString != null && cString != null && dString != null && sString != null &&
                    pString.length() > 0 && cString.length() > 0 && dString.length() > 0 && sString.length() > 0) {
                nextBtn.setBackgroundResource(R.drawable.btn_blue);
            } else {
                nextBtn.setBackgroundResource(R.drawable.btn_gray);
            }
        }
    };
    /**
     * Last city text reported by cTextWatcher; null until the city field first changes.
     */
    private CharSequence cString;
    TextWatcher dTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            dString = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (pString != null && cString != null && dString != null && sString != null &&
                    pString.length() > 0 && cString.length() > 0 && dString.length() > 0 && sString.length() > 0) {
                nextBtn.setBackgroundResource(R.drawable.btn_blue);
            } else {
                nextBtn.setBackgroundResource(R.drawable.btn_gray);
            }
        }
    };
    /**
     * Last district text reported by dTextWatcher; null until the district field first changes.
     */
    private CharSequence dString;
    TextWatcher sTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            sString = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (pString != null && cString != null && dString != null && sString != null &&
                    pString.length() > 0 && cString.length() > 0 && dString.length() > 0 && sString.length() > 0) {
                nextBtn.setBackgroundResource(R.drawable.btn_blue);
            } else {
                nextBtn.setBackgroundResource(R.drawable.btn_gray);
            }
        }


    };
    /**
     * Last school text reported by sTextWatcher; null until the school field first changes.
     */
    private CharSequence sString;

    /**
     * 判断指定的字符串是否为空。
     * isEmpty(null)="true"
     * isEmpty("")="true"
     * isEmpty("    ")="true"
     * isEmpty("ab")="false"
     *
     * @param input 待校验字符串
     * @return true： 输入的字符串为null或空字符串或仅包含空格、Tab、回车、换行等“空白字符”
     * false：输入的字符串含有其他字符
     */
    public static boolean isEmpty(String input) {
        if (input == null || "".equals(input))
            return true;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Only space, tab, CR and LF count as blank; any other character, including a
            // full-width space, makes the input non-empty.
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    /**
     * Each holder caches the one TextView of s_login_item so recycled rows skip findViewById.
     */
    class ViewHolder_P {
        TextView tv_name;
    }

    class ViewHolder_C {
        TextView tv_name;
    }

    class ViewHolder_D {
        TextView tv_name;
    }
    class ViewHolder_School {
        TextView tv_name;
    }

    /**
     * Reports its count from dataProvince but reads row text from GPSLogin_list.getProvinces();
     * the count is zero while dataProvince is null.
     */
    class ProvinceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (dataProvince != null && dataProvince.size() > 0) {
                return dataProvince.size();
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            return dataProvince.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder_P holder_p;
            // A new row is inflated only when the ListView offers none to recycle; otherwise the
            // cached holder is read from the view tag.
            if (convertView == null) {
                holder_p = new ViewHolder_P();
                convertView = inflater.inflate(
                        R.layout.s_login_item, null);
                holder_p.tv_name = (TextView) convertView
                        .findViewById(R.id.login_item_lv);
                convertView.setTag(holder_p);
            } else {
                holder_p = (ViewHolder_P) convertView.getTag();
            }

            // Shows the prefixed name that initHandlerData wrote into the province items.
            holder_p.tv_name.setText(GPSLogin_list.getProvinces().get(position).getProvinceName());
            return convertView;
        }
    }

    /**
     * Backed by datas_city, which 4099 or 4196 may replace between shows; onClick attaches the
     * adapter again each time the popup opens.
     */
    class CityAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (datas_city != null && datas_city.size() > 0) {
                return datas_city.size();
            }

            return 0;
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
            ViewHolder_C holder_c;
            if (convertView == null) {
                holder_c = new ViewHolder_C();
                convertView = inflater.inflate(
                        R.layout.s_login_item, null);
                holder_c.tv_name = (TextView) convertView
                        .findViewById(R.id.login_item_lv);
                convertView.setTag(holder_c);
            } else {
                holder_c = (ViewHolder_C) convertView.getTag();
            }

            holder_c.tv_name.setText(datas_city.get(position).getCityName());
            return convertView;
        }
    }

    /**
     * Backed by datas_District, which 4099, 4196 and 4197 may replace.
     */
    class DistractAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (datas_District != null && datas_District.size() > 0) {
                return datas_District.size();
            }

            return 0;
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
            ViewHolder_D holder_d;
            if (convertView == null) {
                holder_d = new ViewHolder_D();
                convertView = inflater.inflate(
                        R.layout.s_login_item, null);
                holder_d.tv_name = (TextView) convertView
                        .findViewById(R.id.login_item_lv);
                convertView.setTag(holder_d);
            } else {
                holder_d = (ViewHolder_D) convertView.getTag();
            }

            holder_d.tv_name.setText(datas_District.get(position).getDistrictName());
            return convertView;
        }
    }

    /**
     * Backed by datas_School, whose names are shown without a prefix, since no handler step
     * renames schools.
     */
    class SchoolAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (datas_School != null && datas_School.size() > 0) {
                return datas_School.size();
            }

            return 0;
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
            ViewHolder_D holder_d;
            if (convertView == null) {
                holder_d = new ViewHolder_D();
                convertView = inflater.inflate(
                        R.layout.s_login_item, null);
                holder_d.tv_name = (TextView) convertView
                        .findViewById(R.id.login_item_lv);
                convertView.setTag(holder_d);
            } else {
                holder_d = (ViewHolder_D) convertView.getTag();
            }

            holder_d.tv_name.setText(datas_School.get(position).getSchoolName());
            return convertView;
        }
    }

    /**
     * 关闭PopWindow
     */
    public void dismissPopWindow() {
        // Checks the popups in the order province, city, district, school and closes only the
        // first one found showing.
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

    // 定位 百度定位
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * 加载对话框
     */
    private void Loading(String msg) {
        // While a dialog already exists the call does nothing, so its first message stays; the
        // dialog cannot be canceled by the user and closes only through disMissDialog.
        if (dialog == null) {
            dialog = new MyProgressDialog(S_LoginTruthActivity.this, msg);
            dialog.show();
            dialog.setCancelable(false);
        }
    }

    /**
     * 删除对话框
     */
    private void disMissDialog() {
        // Any exception from dismissing is caught and printed, and the field becomes null after a
        // dismiss, so the next Loading creates a fresh dialog.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 定位失败或未完成时为true
    boolean isGPSoff = true;
    /**
     * Created in setLocationOption. onDestroy uses it, so it must be set before the screen is
     * destroyed.
     */
    private LocationClient mLocationClient;
    private MyBaduSdkReceiver baduSdkReceiver;
    /**
     * Initializes the map SDK with the application context and listens for its broadcasts; an
     * exception during setup is printed and onCreate continues.
     */
    private void initManager() {
        try {
            SDKInitializer.initialize(getApplicationContext());

            //注册广播接收者，监听百度SDK的错误广播
            baduSdkReceiver = new MyBaduSdkReceiver();
            IntentFilter filter = new IntentFilter();
            //网络
            filter.addAction("network error");
            //秘钥
            filter.addAction("permission check error");
            // Registered with the context here and unregistered in onDestroy.
            registerReceiver(baduSdkReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    class MyBaduSdkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getAction();
            // Only the network-error action shows a toast; the permission-check action is received
            // and ignored.
            if (result.equals("network error")) {
                Toast.makeText(getApplicationContext(), "无法连接到网络，请检查网络配置", Toast.LENGTH_SHORT).show();
            } else if (result.equals("permission check error")) {

            }
        }
    }

    /**
     * 设置定位参数并开始定位
     */
    private  void setLocationOption() {
        //定位初始化
        mLocationClient = new LocationClient(getApplicationContext());
        //注册定位监听
        mLocationClient.registerLocationListener(myListener);
        // High accuracy plus address output lets the result carry the province, city and district
        // names the listener reads.
        LocationClientOption mOption = new LocationClientOption();
        //设置定位精度：高精度
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Coordinates come back in the bd09ll system; only the address names are used by this
        // screen.
        mOption.setCoorType("bd09ll");// 设置坐标类型
        mOption.setIsNeedAddress(true);//设置需要地址信息
        //设置定位描述，需要setIsNeedAddress(true)生效
        mOption.setIsNeedLocationDescribe(true);
        //设置是否需要设备方向
        mOption.setNeedDeviceDirect(false);
        //设置是否当GPS有效时按照1S1次频率输出GPS结果
        mOption.setLocationNotify(false);
        //设置是否在stop的时候杀死这个进程
        mOption.setIgnoreKillProcess(true);
        //设置是否显示位置语义化描述
        mOption.setIsNeedLocationDescribe(true);
        //设置是否显示附近的感兴趣的POI
        mOption.setIsNeedLocationPoiList(true);
        // Requests time out after 5000 ms and GPS is enabled; the client runs until the listener
        // stops it.
        mOption.SetIgnoreCacheException(false);
        // 设置请求超时时间 5000ms
        mOption.setTimeOut(5000);
        // 设置是否开启gps
        mOption.setOpenGps(true);
        //设置定位参数
        mLocationClient.setLocOption(mOption);
        // 开启定位，结果回调到MyLocationListenner
        mLocationClient.start();
        // Shows the dialog after starting the client; the listener closes it when the first result
        // arrives.
        Loading("正在定位中...");
    }
    /**
     * Handles the first location result and turns it into a single GetAreaListByGPS request.
     */
    class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {

            // Any of these names can be null when the fix lacks an address, which sends the code
            // to the empty-string request below.
            GPSProvince = bdLocation.getProvince();// 省
            GPScity = bdLocation.getCity(); // 市
            GPSdistract = bdLocation.getDistrict(); // 区

            // Stopping after the first result means only one GetAreaListByGPS request follows from
            // location.
            mLocationClient.stop();
            // The location dialog is closed before getAreaListByGPS so its Loading call creates a
            // new dialog with the loading text.
            disMissDialog();
            // Only when all three names are present does isGPSoff become false and initHandlerData
            // match fields against these names.
            if(GPSProvince!=null&&GPScity!=null&&GPSdistract!=null){
                isGPSoff = false;
                // The raw located names appear at once; initHandlerData later replaces them with
                // the matching prefixed list entries when one is found.
                mCity.setText(GPScity);
                mProvince.setText(GPSProvince);
                mDistract.setText(GPSdistract);
                getAreaListByGPS(bdLocation.getProvince(), bdLocation.getCity(),bdLocation.getDistrict());
            }else{
                // Empty strings go to the server, and isGPSoff stays true, so initHandlerData
                // falls back to first entries.
                getAreaListByGPS("","","");
            }
        }
    }

    private ListView listView_City = null;
    private ListView listView_D = null;
    private ListView listView_School = null;
    /**
     * 摧毁窗口
     */
    @Override
    protected void onDestroy() {
        // Removes the listener, stops location and unregisters the SDK receiver registered in
        // initManager.
        super.onDestroy();
        mLocationClient.unRegisterLocationListener(myListener);
        mLocationClient.stop();
        unregisterReceiver(baduSdkReceiver);
    }

    /**
     * Time of the last back press that showed the exit hint; 0 at start, so the first press shows
     * it.
     */
    private long exitTime = 0;
    /**
     * 触发返回键，两次按下时退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Two back presses within 2000 ms exit: a press at 10 000 ms shows the hint and stores
        // that time, and a press at 11 500 ms (a gap of 1500) exits, while one at 12 500 ms shows
        // the hint again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //退出程序
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                //清空会话信息
                Session ss = Session.getSession();
                // The session is cleared before the logout helper runs and all open screens are
                // closed.
                ss.cleanUpSession();
                S_StringUtils.loginout("S_LoginActivity", false, null, "");
                //    关闭全部的启动窗口
                S_StringUtils.exitApplication();
                finish();
            }

            // Back presses are consumed here, so the default back handling never runs on this
            // screen.
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
}
