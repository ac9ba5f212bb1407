/*
 * Shows the signed-in user's profile page: the name, user id and app version read from
 * SharedPreferencesUtil, a list of settings titles, and a round avatar taken from a cached file or
 * downloaded. Tapping the avatar starts a chain of pick or capture, crop, save and upload: the
 * cropped bitmap is written to HeadImafileNameString, that file is posted to the upload handler,
 * and the returned URL is stored on the account through UploadAvatar and then saved locally. The
 * download and upload callbacks hand their results to the handler built in initHandler, which must
 * exist before setHeadImage runs. Activity results reach this fragment only through
 * My_ActivityResult, which the host activity has to call.
 */
package com.zalrino.sunnytask.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.king.syslearning.R;
import com.zalrino.sunnytask.activity.S_HelpActivity;
import com.zalrino.sunnytask.activity.S_SystemActivity;
import com.zalrino.sunnytask.adapter.PersonalCenterAdapter;
import com.zalrino.sunnytask.utils.BitmapUtil;
import com.zalrino.sunnytask.utils.FileUtils;
import com.zalrino.sunnytask.utils.FormatTools;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.Session;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.utils.UpdataVersionDialog;
import com.zalrino.sunnytask.widgets.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class S_MeFragment extends S_BaseFragment implements View.OnClickListener{
    private ScrollView scrollView;
    private LinearLayout linearLayout;
    protected ListView listView;
    PersonalCenterAdapter personLvAdapter;//个人中心adapter
    private List<String> titleList = new ArrayList<String>();//标题集合
    FormatTools ft=new FormatTools();
    TextView trueName,userId;
    RelativeLayout systemRL,updateVersionRL;
    CircleImageView head_image;//头像
    /**
     * Request codes passed to the host activity's startActivityForResult; My_ActivityResult
     * switches on them, so the three values must stay distinct.
     */
    private static final int IMAGE_REQUEST_CODE = 0;//选择
    private static final int CAMERA_REQUEST_CODE = 1;//拍照
    private static final int RESULT_REQUEST_CODE = 2;
    /**
     * Name of the camera output file in the public DCIM directory; Dialog_Image and
     * My_ActivityResult each build the path from it, and the two paths must agree.
     */
    private static final String IMAGE_FILE_NAME = "pic.png";//拍照保存的文件
    public final String TAG = "PersonCenterFragment";
    /**
     * The what code for the uploaded-URL message; it only has to differ from the other codes
     * handleMessage switches on.
     */
    public final int UPLOAD_IMAGE_SUCCESS=1;
    /**
     * Local avatar path, shared by the download in setHeadImage, the crop save in getImageToView
     * and the upload in imgeUploadForHttp; it starts as head.jpg, and setHeadImage replaces it
     * with the stored URL's file name.
     */
    private String HeadImafileNameString = FileUtils.getImageDir() + "head.jpg";
    private String fileName;
    /**
     * The order of these choices fixes the which values in Dialog_Image: 0 opens the gallery and 1
     * opens the camera.
     */
    private String[] items = new String[] { "选择本地图片", "拍照" };
    private Handler handler;
    private MyProgressDialog dialog;
    private UpdataVersionDialog updataVersionDialog;
    TextView version;



    /**
     * Order matters: initVariables prepares the preferences and the handler that setHeadImage
     * inside initView may use, and initData fills listView, which only exists once initView has
     * looked it up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.s_fragment_center_person, null);
        ViewUtils.inject(getActivity());
        initVariables();
        initView(view);
        initData();
        return view;
    }


    private void initData() {
        titleList.add("账号管理");
        titleList.add("版本选择");
        titleList.add("帮助中心");
        titleList.add("建议反馈");
        personLvAdapter = new PersonalCenterAdapter(getActivity(), titleList);//加data数据
        listView.setAdapter(personLvAdapter);
    }

    private void initVariables() {
        SharedPreferencesUtil.initPreferences(getActivity());
        // Puts this instance into the shared Session under TAG, so it can be reached from outside
        // the fragment.
        Session.getSession().put(TAG,this);
        initHandler();
    }

    private void initView(View view) {
        listView = (ListView)view.findViewById(R.id.personalCenterlist);//个人中心Lv
        updateVersionRL = (RelativeLayout) view.findViewById(R.id.version);
        updateVersionRL.setOnClickListener(this);
        systemRL = (RelativeLayout) view.findViewById(R.id.system);
        systemRL.setOnClickListener(this);
        trueName =(TextView)view.findViewById(R.id.name_tv);
        trueName.setText(SharedPreferencesUtil.getTrueName()+":");
        userId = (TextView)view.findViewById(R.id.user_id);
        userId.setText(SharedPreferencesUtil.getUserName());
        version = (TextView)view.findViewById(R.id.version_tv);
        // getVersion returns the package's versionName, or 2.0 if the lookup fails, so the label
        // reads like V2.0.
        version.setText("V"+getVersion());
        head_image = (CircleImageView) view.findViewById(R.id.head_image);
        setHeadImage();//设置头像
        head_image.setOnClickListener(this);//弹出dialog
        view.findViewById(R.id.help).setOnClickListener(this);//帮助
    }
    private void initHandler(){
        // Handler(Callback) binds to the looper of the creating thread, here the UI thread, so
        // messages sent from network callbacks are handled where the views may be changed.
        handler=new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // The two large codes are not sent from this class; onClick passes this handler to
                // the UpdataVersionDialog it creates and keeps in updataVersionDialog.
                switch (message.what) {
                    case 17895700://已是最新版本
                        Toast_Util.ToastString(getActivity(), "当前已是最新版本");
                        break;
                    case 17895702://不是最新版本
                        updataVersionDialog.MyDialog("updateVersion","目前不是最新版本，是否更新",getActivity());
                        break;
                    case UPLOAD_IMAGE_SUCCESS:
                        String imageUrl=(String) message.obj;
                        saveImageUrl(imageUrl);
                        break;
                    case 4097://头像下载成功
                        head_image.setImageBitmap(BitmapFactory.decodeFile(HeadImafileNameString));
                        break;
                    case 4098://头像下载失败，使用默认头像
                        // Role 12 gets the teacher drawable and any other role gets the student
                        // one.
                        if (SharedPreferencesUtil.getRole()==12) {
                            head_image.setImageResource(R.drawable.teacher);
                        } else {
                            head_image.setImageResource(R.drawable.student);
                        }
                        break;

                    default:
                        break;
                }
                // Returning false lets the Handler's own handleMessage run as well, which does
                // nothing for a plain Handler.
                return false;
            }
        });
    }

    /**
     * 保存url到服务器
     * @param imageUrl
     */
    private void saveImageUrl(String imageUrl){
        // Opens a progress dialog the user cannot cancel; every branch of both callbacks below
        // closes it through disMissDialog.
        Loading("正在上传头像");
        // This request uses its own HttpUtils with a 30000 ms timeout rather than the instance
        // from MyHttpUtils.getInstence.
        HttpUtils httpUtils = new HttpUtils(30000);
        RequestParams params = new RequestParams();
        params.addBodyParameter("UserID", SharedPreferencesUtil.getUserID());
        params.addBodyParameter("AvatarUrl",imageUrl);
        params.addBodyParameter("Token", SharedPreferencesUtil.getToken());
        // The host comes from the syslearning.host system property and falls back to the built-in
        // address when the property is unset.
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://" + System.getProperty("syslearning.host", "203.0.113.1") + ":5050/SunnyTask/Api/Account/UploadAvatar", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e(TAG, "onSuccess: 保存图片地址到网络成功"+responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    responseInfo.result);
                            // The local avatar URL changes only when the server reports Success,
                            // so a rejected save keeps the previous URL for the next setHeadImage.
                            if (jsonObject.getBoolean("Success")) {
                                //保存图片地址
                                SharedPreferencesUtil.saveAvatarUrl(imageUrl);
                                disMissDialog();
                                Toast_Util.ToastString(getActivity(), "上传成功");
                            } else {
                                disMissDialog();
                                Toast_Util.ToastString(getActivity(), jsonObject
                                        .get("Message").toString());
                            }

                        } catch (JSONException e) {
                            disMissDialog();
                            Toast_Util.ToastString(getActivity(), "上传失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String str) {
                        disMissDialog();
                        // The error string is compared with the timeout exception's class name to
                        // choose the timeout message; any other failure text gets the generic one.
                        if (str.equals("java.net.SocketTimeoutException")) {
                            Toast_Util.ToastTisString(getActivity(), "网络连接超时");
                        } else {
                            Toast_Util.ToastTisString(getActivity(), "网络连接失败");
                        }
                    }
                });
    }

    /**
     * 设置头像
     *
     * URL获取到后，检测本地是否存在对应文件，如果存在取文件否则下载文件
     */
    private void setHeadImage() {
        Log.e(TAG,"========="+ SharedPreferencesUtil.getAvatarUrl());
        String url=SharedPreferencesUtil.getAvatarUrl();
        if (url!=null){
            // Keeps the text after the last slash, so a/b/x.jpg gives x.jpg; with no slash,
            // lastIndexOf returns -1 and the whole URL becomes the file name.
            fileName=url.substring(url.lastIndexOf("/")+1,url.length());
            Log.e(TAG,"文件名：============="+fileName);
            HeadImafileNameString=FileUtils.getImageDir() + fileName;
            Log.e(TAG,"图片路径：============="+HeadImafileNameString);
            // A cached file is decoded directly; if decoding returns null, the avatar is left
            // unchanged.
            if (FileUtils.isExsitImage(fileName)){
                Bitmap bitmap= BitmapFactory.decodeFile(HeadImafileNameString);
                if (bitmap!=null){
                    Drawable drawable=new BitmapDrawable(getResources(),bitmap);
                    Bitmap bitmap2= FormatTools.drawableToBitmap(drawable);
                    head_image.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bitmap2,2));
                    Log.e(TAG,"setHeadImage: 从本地中中获取图片");
                }
            }else{
                Log.e(TAG,"从网络下载");
                HttpUtils httpUtils=MyHttpUtils.getInstence(getActivity());
                //本地不存在则发送下载请求文件
                httpUtils.download(SharedPreferencesUtil.getAvatarUrl(), HeadImafileNameString, true, true, new RequestCallBack<File>() {
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        Log.e(TAG,"正在下载");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e(TAG,"下载失败");
                        handler.sendEmptyMessage(4098);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        handler.sendEmptyMessage(4097);
                    }
                });
            }
        }else {
            // With no stored URL, the student drawable is used whatever the role, unlike the 4098
            // fallback.
            head_image.setImageResource(R.drawable.student);
        }

    }

    /*
    系统设置
     */
    @OnClick(R.id.system)
    private void system(View view){
        Intent i=new Intent(getActivity(),S_SystemActivity.class);
        getActivity().startActivity(i);
    }

    @Override
    public void onClick(View view) {
        // The help, head_image, version and system listeners are registered in initView; any other
        // id falls through and does nothing.
        switch (view.getId()){
            case R.id.help:
                Intent i=new Intent(getActivity(),S_HelpActivity.class);
                startActivity(i);
                break;
            case R.id.head_image:
                Dialog_Image();
                break;
            case R.id.version:
                // Each tap creates a new UpdataVersionDialog and gives it this handler; the field
                // keeps it for the 17895702 case in handleMessage.
                updataVersionDialog = new UpdataVersionDialog("MainActivity", getActivity(), handler);
                updataVersionDialog.Check_APPVersion(true);
                break;
            case R.id.system:
                Intent intent=new Intent(getActivity(),S_SystemActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取版本号
     * @return 当前应用的版本号
     */
    public String getVersion() {
        String version = null;
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            version="2.0";
            e.printStackTrace();
        }
        return version;
    }
    /**
     * 弹出图片dialog
     */
    private void Dialog_Image() {
        new AlertDialog.Builder(getActivity())
                .setTitle("设置头像")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent intentFromGallery = new Intent();
                                intentFromGallery.setType("image/*"); // 设置文件类型
                                intentFromGallery
                                        .setAction(Intent.ACTION_PICK);
                                // Started on the host activity, not on the fragment, so the result
                                // goes to the activity's onActivityResult and must be forwarded to
                                // My_ActivityResult.
                                getActivity().startActivityForResult(intentFromGallery,
                                        IMAGE_REQUEST_CODE);
                                break;
                            case 1:
                                Intent intentFromCapture = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                File path = Environment
                                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                                // EXTRA_OUTPUT makes the camera write the full image to
                                // DCIM/pic.png instead of returning it, which is why
                                // My_ActivityResult rebuilds this path.
                                intentFromCapture.putExtra(
                                        MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(path,
                                                IMAGE_FILE_NAME)));
                                getActivity().startActivityForResult(intentFromCapture,
                                        CAMERA_REQUEST_CODE);
                                break;
                        }
                    }
                })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).show();

    }



    /*
    拍照等返回
     */
    public void My_ActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled step ends the chain and leaves the current avatar and its file untouched.
        if (resultCode == getActivity().RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case IMAGE_REQUEST_CODE:
                // A gallery pick returns the image's Uri in data, and that Uri goes straight to
                // the crop step.
                startPhotoZoom(data.getData());
                break;
            case CAMERA_REQUEST_CODE:
                // The camera result carries no image, so the file is located again from the same
                // DCIM path that Dialog_Image passed as EXTRA_OUTPUT.
                File tempFile = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                + "/" + IMAGE_FILE_NAME);
                startPhotoZoom(Uri.fromFile(tempFile));
                break;
            case RESULT_REQUEST_CODE:
                // The crop result carries the bitmap in its extras because startPhotoZoom sets
                // return-data.
                if (data != null) {
                    getImageToView(data);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 剪裁图片
     */
    public void startPhotoZoom(Uri uri) {
        // Asks the camera app's crop action for a 1:1 aspect and 350 by 350 output; return-data
        // true requests the bitmap in the result's data extra rather than in a file, and the
        // result comes back under RESULT_REQUEST_CODE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "false");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 350);
        intent.putExtra("outputY", 350);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        getActivity().startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * 保存方法
     */
    @SuppressLint("NewApi")
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            File tempFile = new File(HeadImafileNameString);
            try {

                // Overwrites the local avatar file. PNG is lossless, so the quality value 80 has
                // no effect. Write errors are only logged, and the upload below still runs.
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(tempFile));
                photo.compress(Bitmap.CompressFormat.PNG, 80, bos);
                bos.flush();
                bos.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Drawable drawable = new BitmapDrawable(getResources(),photo);
            Bitmap bitmap = FormatTools.drawableToBitmap(drawable);
            // Uses the same corner radius of 2 as setHeadImage, so a fresh crop looks like a
            // cached avatar.
            head_image.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bitmap, 2));
            // Uploads the file just written, so this call has to come after the save above.
            imgeUploadForHttp();
        }
    }

    /**
     * 设置发送到服务器的文件
     */
    private void imgeUploadForHttp() {
        HttpUtils httpUtils = MyHttpUtils.getInstence(getActivity());
        RequestParams params = new RequestParams();
        // Sends the local avatar file as the multipart field File; on Success the response's Data
        // field holds the stored image's URL.
        params.addBodyParameter("File", new File(HeadImafileNameString));
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://" + System.getProperty("syslearning.host", "203.0.113.1") + ":5050/SunnyTask/FileUploadHandler.ashx", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e(TAG,"onSuccess: 上传图片成功返回图片地址"+responseInfo.result);
                        try {
                            JSONObject json=new JSONObject(responseInfo.result);
                            if (json.getBoolean("Success")){
                                String imageUrl=json.getString("Data");
                                // The URL goes through the handler rather than to saveImageUrl
                                // directly, so the progress dialog and the second request start
                                // from handleMessage.
                                Message msg= Message.obtain();
                                msg.what=UPLOAD_IMAGE_SUCCESS;
                                msg.obj=imageUrl;//上传地址
                                handler.sendMessage(msg);
                            } else {
                                Toast_Util.ToastString(getActivity(), "上传失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast_Util.ToastString(getActivity(), "上传失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e(TAG,"onFailure: 上传失败："+msg);
                        Toast_Util.ToastTisString(getActivity(), "上传失败");
                    }
                });
    }

    /*
    等待框
     */
    private void Loading(String msg){
        // Each call replaces dialog, so disMissDialog only closes the latest one;
        // setCancelable(false) stops the user from dismissing it while the request runs.
        dialog = new MyProgressDialog(getActivity(), msg);
        dialog.show();
        dialog.setCancelable(false);
    }

    private void disMissDialog(){
        // Does nothing when no dialog has been created or the dialog is already hidden.
        if (dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
