/*
 * Shows the user's dubbing works in a ViewPager with an indicator bar. The pager is filled from
 * two JSON files on external storage, read on background threads and handed to the main thread
 * through handler. Message 1 fills list and message 2 fills fullVideoList; the pager adapter holds
 * both lists and is notified after each addition. When the adapter asks to share a work, its full
 * video is uploaded with xUtils unless it was the one uploaded last, and the returned ID builds
 * the ShareSDK links. Pending upload and image requests are cancelled, and ShareSDK stopped, on
 * destroy.
 */
package com.zalrino.dub.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.king.syslearning.R;
import com.zalrino.dub.adapter.Adapter_Lv_Dub0;
import com.zalrino.dub.adapter.Adapter_Vp_Dub;
import com.zalrino.dub.entity.MyDubEntity;
import com.zalrino.dub.entity.UpLoadEntity;
import com.zalrino.dub.view.IndicatorBar;
import com.zalrino.sunnytask.application.S_MyApplication;
import com.zalrino.sunnytask.utils.S_DialogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DubMyDubActivity extends Activity implements Adapter_Lv_Dub0.OnShareMyDubListener {

    private static final String TAG = "DubMyDubActivity";
    private ViewPager vp_dub;
    private Adapter_Vp_Dub adapter_vp;
    private IndicatorBar indicator;
    private ImageButton ib_back;
    /**
     * Entries from myjson.txt. They are appended to, never replaced, so the adapter keeps seeing
     * the same list object.
     */
    private List<MyDubEntity.TogalinfoBean> list = new ArrayList<>();
    /**
     * Entries from myfullvideojson.txt. onShareMyDub indexes it with the adapter's position, so
     * that position must be within its size.
     */
    private List<MyDubEntity.TogalinfoBean> fullVideoList = new ArrayList<>();
    private Intent intent;
    /**
     * Initial page, taken from the "position" extra; -1 leaves the pager on its first page.
     */
    private int position = -1;
    private LayoutInflater mInflater;
    /**
     * The current upload and share-image requests, kept so a new request or onDestroy can cancel
     * the one in flight.
     */
    private Cancelable cancelable, imageCancelable;
    /**
     * Server ID of the last successful upload, used in every share URL.
     */
    private String id;
    private UpLoadEntity upLoadEntity;
    /**
     * Path of the work uploaded last. Together with firstUpLoad, it lets a repeated share of the
     * same work skip the upload.
     */
    private String upLoadedPath;


    /**
     * Created on the main thread, so the list updates and notifyDataSetChanged run there rather
     * than on the reading threads.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Log.i(TAG, "1");
                    Gson gson = new Gson();
                    // A missing "str" means the file was empty, so nothing is parsed or added.
                    if (msg.getData().getString("str") != null) {
                        String str = msg.getData().getString("str");
                        Log.i(TAG, "" + str);
                        MyDubEntity myDubEntity = gson.fromJson(str, MyDubEntity.class);
                        // Entries are appended, so each message adds to whatever the list already
                        // holds.
                        list.addAll(myDubEntity.getTogalinfo());
                        adapter_vp.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    Log.i(TAG, "2");
                    Gson gson1 = new Gson();
                    if (msg.getData().getString("str") != null) {
                        String str = msg.getData().getString("str");
                        Log.i(TAG, "" + str);
                        MyDubEntity myDubEntity = gson1.fromJson(str, MyDubEntity.class);
                        // Same handling as message 1, but this fills the full-video list that the
                        // share action reads from.
                        fullVideoList.addAll(myDubEntity.getTogalinfo());
                        adapter_vp.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
    /**
     * True until an upload succeeds; it is cleared only in the upload's onSuccess.
     */
    private boolean firstUpLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as window features require. The activity registers
        // itself in the application's activity list the way BaseActivity does, without extending
        // it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        S_MyApplication application = (S_MyApplication) getApplication();
        application.activities.add(this);
        setContentView(R.layout.dub_activity_my_dub);
        // initView must run first, because the reading threads post to handler, which uses
        // adapter_vp created there.
        initView();
        initDate();
    }

    private void initDate() {
        // Each file is read only if it exists; when neither exists, both lists stay empty.
        File myJson = new File("/sdcard/zalrino/mydub/myjson.txt");
        if (myJson.exists()) {
            new Thread() {
                @Override
                public void run() {
                    File myJson = new File("/sdcard/zalrino/mydub/myjson.txt");
                    try {
                        InputStream inputStream = new FileInputStream(myJson);
                        InputStreamReader inputReader = new InputStreamReader(inputStream);
                        BufferedReader bufferReader = new BufferedReader(inputReader);
                        String line = "";
                        StringBuffer stringBuffer = new StringBuffer();
                        // readLine drops line breaks, so the lines are joined with nothing between
                        // them.
                        while ((line = bufferReader.readLine()) != null) {
                            stringBuffer.append(line);
                        }
                        String str = stringBuffer.toString();
                        Log.i(TAG, "" + str);
                        bufferReader.close();
                        inputReader.close();
                        // obtainMessage(1) targets handler, so the text is processed on the main
                        // thread under what 1.
                        Message message = handler.obtainMessage(1);
                        Bundle data = new Bundle();
                        // An empty file, as a write cut short leaves it, holds no entries.
                        if (str.length() > 0) {
                            data.putString("str", str);
                        }
                        message.setData(data);
                        handler.sendMessage(message);

                    } catch (IOException e) {
                        // A read failure is only logged and no message is sent, so list stays as
                        // it was.
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        File myfullVideoJson = new File("/sdcard/zalrino/mydub/myfullvideojson.txt");
        if (myfullVideoJson.exists()) {
            new Thread() {
                @Override
                public void run() {
                    File myfullVideoJson = new File("/sdcard/zalrino/mydub/myfullvideojson.txt");
                    try {
                        InputStream inputStream = new FileInputStream(myfullVideoJson);
                        InputStreamReader inputReader = new InputStreamReader(inputStream);
                        BufferedReader bufferReader = new BufferedReader(inputReader);
                        String line = "";
                        StringBuffer stringBuffer = new StringBuffer();
                        while ((line = bufferReader.readLine()) != null) {
                            stringBuffer.append(line);
                        }
                        String str = stringBuffer.toString();
                        Log.i(TAG, "" + str);
                        bufferReader.close();
                        inputReader.close();
                        // what 2 routes the text to fullVideoList instead of list.
                        Message message = handler.obtainMessage(2);
                        Bundle data = new Bundle();
                        // An empty file, as a write cut short leaves it, holds no entries.
                        if (str.length() > 0) {
                            data.putString("str", str);
                        }
                        message.setData(data);
                        handler.sendMessage(message);


                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

    }

    private void initView() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        indicator = ((IndicatorBar) findViewById(R.id.ib_main_indicator));
        vp_dub = ((ViewPager) findViewById(R.id.vp_main_dub));
        // Titles come from the indicatorTitle string array and label the pager pages in order.
        List<String> titles = Arrays.asList(getResources().getStringArray(R.array.indicatorTitle));
        indicator.setTitles(titles);
        // The adapter receives the two list objects that the handler later appends to before
        // calling notifyDataSetChanged.
        adapter_vp = new Adapter_Vp_Dub(this,list, fullVideoList);
        vp_dub.setAdapter(adapter_vp);
        indicator.setViewPager(vp_dub);
        intent = getIntent();
        position = intent.getIntExtra("position", -1);
        if (position != -1) {
            vp_dub.setCurrentItem(position);
        }

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
    }

    public IndicatorBar getIndicator() {
        return indicator;
    }


    @Override
    public void onShareMyDub(int position) {
        // A new upload is needed when no upload has succeeded yet or the path differs from the
        // last one; otherwise the stored id is shared again.
        String path = fullVideoList.get(position).getFullvedio();
        if (firstUpLoad || !path.equals(upLoadedPath)) {
            upLoad(path);
        } else {
            showShare();
        }
    }

    private void upLoad(final String path) {
        // The progress dialog is dismissed in onSuccess and again in onFinished, which xUtils
        // calls after success, error or cancel.
        S_DialogUtil.showProgressDialog(DubMyDubActivity.this);
        // Only one upload runs at a time, so a pending one is cancelled first.
        if (cancelable != null && !cancelable.isCancelled()) {
            cancelable.cancel();
        }
        // The host comes from the syslearning.host system property, falling back to a built-in
        // address.
        String url = "http://" + System.getProperty("syslearning.host", "203.0.113.74") + ":9015/upload/";
        RequestParams params = new RequestParams(url);
        params.setConnectTimeout(10000);
        params.setMultipart(true);
        // The local file sits under /sdcard/zalrino/mydub/, in the folder named by the part of
        // path before its last slash, and its name is path with every slash removed. For example,
        // "a/b.mp4" gives /sdcard/zalrino/mydub/a/ab.mp4. A path with no slash makes substring
        // throw.
        params.addBodyParameter("file", new File("/sdcard/zalrino/mydub/" + path.substring(0, path.lastIndexOf("/")) + "/" + path.replace("/", "")), null);
        cancelable = x.http().post(params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i(TAG, "onSuccess" + s);
                S_DialogUtil.dismissDialog();
                Gson gson = new Gson();
                // If parsing yields null, nothing is stored and no share dialog opens. id,
                // upLoadedPath and firstUpLoad change only here.
                upLoadEntity = gson.fromJson(s, UpLoadEntity.class);
                if (upLoadEntity != null) {
                    id = upLoadEntity.getID();
                    upLoadedPath = path;
                    firstUpLoad = false;
                    showShare();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.i(TAG, "onError", throwable);
                // The error is shown as a toast. The stored upload state is unchanged, so the next
                // share of this work uploads again.
                Toast.makeText(getApplicationContext(), "" + throwable, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {
                Log.i(TAG, "onCancelled");
            }

            @Override
            public void onFinished() {
                Log.i(TAG, "onFinished");
                S_DialogUtil.dismissDialog();
            }
        });
    }

    private void showShare() {
        Log.i(TAG, "showShare");
        // The share image is cached at /sdcard/zalrino/download/image/1.png and downloaded only
        // when that file is missing.
        File cachePath = new File("/sdcard/zalrino/download/image");
        if (!cachePath.exists()) {
            cachePath.mkdirs();
        }
        File shareImage = new File(cachePath.getAbsolutePath() + "/" + "1.png");
        if (!shareImage.exists()) {
            downloadImage("http://" + System.getProperty("syslearning.host", "203.0.113.77") + ":7008/image/1.png", shareImage.getAbsolutePath());
        }
        // ShareSDK is initialised on each share and stopped in onDestroy.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle("示例同步学趣配音");
        // The title, page and site links all point at the share page for the ID from the last
        // successful upload.
        oks.setTitleUrl("http://" + System.getProperty("syslearning.host", "203.0.113.77") + ":7007/AppVideoShare.aspx?fileID=" + id);// 网址地址
        oks.setText("我的配音作品快来欣赏~");
        oks.setImagePath("/sdcard/zalrino/download/image/1.png");
        oks.setUrl("http://" + System.getProperty("syslearning.host", "203.0.113.77") + ":7007/AppVideoShare.aspx?fileID=" + id);// 网址地址
        oks.setComment("评论");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://" + System.getProperty("syslearning.host", "203.0.113.77") + ":7007/AppVideoShare.aspx?fileID=" + id);
        oks.setImageUrl("http://" + System.getProperty("syslearning.host", "203.0.113.77") + ":7008/image/1.png");
        oks.show(this);
    }

    private void downloadImage(String url, String savePath) {
        // A new download cancels any earlier one that is still running.
        if (imageCancelable != null && !imageCancelable.isCancelled()) {
            imageCancelable.cancel();
        }
        RequestParams params = new RequestParams(url);
        params.setConnectTimeout(10000);
        // Auto-resume lets xUtils continue a partly saved file, and the result is written to
        // savePath.
        params.setAutoResume(true);
        params.setSaveFilePath(savePath);
        imageCancelable = x.http().get(params, new CommonCallback<File>() {
            @Override
            public void onSuccess(File file) {
                Log.i(TAG, "下载图片成功");
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(getApplicationContext(), "" + throwable, Toast.LENGTH_SHORT).show();
                Log.i(TAG, "下载失败" + throwable);
            }

            @Override
            public void onCancelled(CancelledException e) {
                Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
                Log.i(TAG, "取消");
            }

            @Override
            public void onFinished() {
                Log.i(TAG, "结束");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Both requests are cancelled before ShareSDK stops and the activity is torn down, so no
        // upload or download keeps running after the screen is gone.
        if (cancelable != null && !cancelable.isCancelled()) {
            cancelable.cancel();
        }
        if (imageCancelable != null && !imageCancelable.isCancelled()) {
            imageCancelable.cancel();
        }
        ShareSDK.stopSDK();
        super.onDestroy();
    }


}
