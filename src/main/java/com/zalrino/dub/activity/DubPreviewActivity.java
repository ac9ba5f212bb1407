/*
 * Plays a composed dubbing video from local storage and offers three actions: go back to redo it,
 * save it into a local JSON list of works, or upload it and open a share panel. Saving runs as a
 * chain of handler messages. save() sends message 3 if the list file exists and 1 if not; 3 reads
 * the file on a worker thread and passes its text to 1; 1 puts the current work in front of the
 * stored ones and writes the file on another thread; 2 then closes the dialog and opens the
 * my-dubs screen with the merged entity. A successful upload stores the returned id and clears
 * firstUpLoad, so later share taps reuse that id. The playback position survives onPause/onResume
 * through myVideoPosition.
 */
package com.zalrino.dub.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.king.syslearning.R;
import com.zalrino.dub.entity.MyDubEntity;
import com.zalrino.dub.entity.UpLoadEntity;
import com.zalrino.sunnytask.application.S_MyApplication;
import com.zalrino.sunnytask.utils.S_DialogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 预览界面
 * 功能：预览，上传，重新配音
 */
public class DubPreviewActivity extends Activity implements View.OnClickListener,MediaPlayer.OnCompletionListener{
    private static final String TAG = "DubPreviewActivity"; //打印Log用

    private ImageView iv_go_back; //返回的按钮
    private TextView tvDubPreviewSave;

    private VideoView vvDubPreview; //全文预览视频播放控件
    /**
     * Relative video path such as "sz/1b/1/01.mp4", taken from togalinfoBean; both the played file
     * and the uploaded file are built from it the same way.
     */
    private String path; //全文本地地址
    private Intent intent;
    private TextView tvDubPreviewRestart;

    /**
     * The work being previewed, received through the intent; when saving it becomes the first
     * entry of the stored list.
     */
    private MyDubEntity.TogalinfoBean togalinfoBean;

    /**
     * Parsed upload reply, read only for its id.
     */
    private UpLoadEntity upLoadEntity;

    /**
     * Handle to the running upload; it is cancelled before a new upload starts and in onDestroy.
     */
    private org.xutils.common.Callback.Cancelable cancelable;

    /**
     * Code of the first save step; the later steps use the literal codes 1 and 2 in the handler.
     */
    private static final int INPUT_MY_FULL_VIDEO_JSON = 3; //从本地读取我的全文json
    /**
     * Assigned in the upload's onSuccess before firstUpLoad is cleared, so every call to showShare
     * comes after it is set.
     */
    private String id; //分享接口要用的视频Id

    /**
     * Stays true until an upload reply parses to a non-null entity; while true, each share tap
     * uploads again.
     */
    private boolean firstUpLoad=true;

    /**
     * Handle to the share-image download; it is cancelled before a new download and in onDestroy.
     */
    private org.xutils.common.Callback.Cancelable imageCancelable;

    /**
     * Created while the activity is built on the UI thread, so every message it handles runs
     * there; the worker threads only do file I/O and post back, keeping dialogs and startActivity
     * on the UI thread.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case INPUT_MY_FULL_VIDEO_JSON: //读本地我的全文视频
                    // The read runs on a fresh thread so file I/O stays off the UI thread; its
                    // text comes back as message 1.
                    new Thread(){
                        @Override
                        public void run() {
                            File myfullvideojson = new File("/sdcard/zalrino/mydub/myfullvideojson.txt"); //我的全文视频json文件
                            //读入本地的文件
                            try {
                                InputStream in = new FileInputStream(myfullvideojson); //获得输入流对象
                                InputStreamReader inReader = new InputStreamReader(in); //获得读取对象
                                BufferedReader bufReader = new BufferedReader(inReader); //获得缓冲读取对象
                                //一次读取输入流方式
                                StringBuffer strBuffer = new StringBuffer(); //获得字符串缓冲对象
                                String line = "";
                                // readLine strips line ends, so the lines are joined without them;
                                // JSON still parses because whitespace between its tokens is
                                // optional.
                                while ((line = bufReader.readLine()) != null){
                                    strBuffer.append(line);
                                }
                                String str = strBuffer.toString();
                                Log.i(TAG, str);

                                bufReader.close(); //关闭缓冲读取对象
                                inReader.close(); //关闭读取对象

                                // obtainMessage ties the message to this handler, so case 1 runs
                                // back on the UI thread.
                                Message message = handler.obtainMessage(1); //创建子消息
                                Bundle bundle = new Bundle();
                                // An empty file, as a write cut short leaves it, holds no entries.
                                if (str.length() > 0) {
                                    bundle.putString("str",str);
                                }
                                message.setData(bundle);
                                handler.sendMessage(message);

                            }catch (IOException e){
                                e.printStackTrace();
                                // Posted rather than called directly because the Toast and dialog
                                // must be touched on the UI thread.
                                handler.post(saveFailed);
                            }
                        }
                    }.start();
                    break;
                case 1: //将从本地读取的self信息存放到存在的缓存文件中

                    Gson gson = new Gson();
                    MyDubEntity dubEntity = new MyDubEntity();
                    List<MyDubEntity.TogalinfoBean> newList = new ArrayList<>();
                    List<MyDubEntity.TogalinfoBean> oldList = new ArrayList<>();

                    // The current work goes first, so the newest save is at index 0 of the list.
                    newList.add(togalinfoBean);

                    // When save() sends message 1 directly as an empty message, or the file was
                    // empty, the bundle has no "str". oldList then stays empty and a fresh
                    // MyDubEntity holding only the current work is written.
                    if (msg.getData().getString("str")!=null){ //从本地获取到数据
                        Log.i(TAG, "~~~~~");

                        String str = msg.getData().getString("str");
                        //将其转换为实体类
                        dubEntity = gson.fromJson(str,MyDubEntity.class);
                        //将之前的数据放在list里
                        oldList.addAll(dubEntity.getTogalinfo());
                    }

                    //判断之前是否已经存在过该Id的子配音作品
                    for (int i = 0; i <oldList.size() ; i++) {
                        // A stored entry with the same id as the current work is dropped, so
                        // saving the same work again replaces it instead of adding a copy.
                        if (newList.get(0).getId()==oldList.get(i).getId()){
                            //删除之前的内容
                            oldList.remove(i);
                        }
                    }

                    // Example: stored [A id 5, B id 7] and current C id 7; B is removed and the
                    // list becomes [C, A].
                    for (int i = 0; i <oldList.size() ; i++) {
                        //将之前的数据装到newList中
                        newList.add(oldList.get(i));
                    }
                    // When the file held data, dubEntity is the parsed object, so any other fields
                    // it carries are written back unchanged.
                    dubEntity.setTogalinfo(newList);

                    //将实体类转化为json
                    final String jsonString = gson.toJson(dubEntity);
                    Log.i(TAG, jsonString);

                    // Captured for the thread so that message 2 carries the same entity that was
                    // written to the file.
                    final MyDubEntity finalMyDubEntity = dubEntity;
                    new Thread(){
                        @Override
                        public void run() {
                            File nowjson = new File("/sdcard/zalrino/mydub/myfullvideojson.txt");
                            try {
                                // FileWriter without append truncates the file, so the whole list
                                // is rewritten on each save.
                                BufferedWriter bw = new BufferedWriter(new FileWriter(nowjson));//缓冲区写入文件类

                                String newString = jsonString;
                                for (int i= 0;i<newString.length(); i++){ //写入文件
                                    bw.write(newString.charAt(i));
                                }
                                bw.close(); //关闭写入文件

                                // Sent only after close returns, so the next screen opens only
                                // once the file is written.
                                Message message = handler.obtainMessage(2);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("myfullvideoDubEntity", finalMyDubEntity);
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }catch (IOException e){
                                e.printStackTrace();
                                handler.post(saveFailed);
                            }
                        }
                    }.start();

                    break;
                case 2:
                    MyDubEntity myDubEntity = (MyDubEntity) msg.getData().getSerializable("myfullvideoDubEntity");

                    // Closes the progress dialog opened in save().
                    S_DialogUtil.dismissDialog();

                    //跳转到保存完成界面
                    Intent intent = new Intent();
                    // This activity is not finished, so going back from the my-dubs screen returns
                    // here.
                    intent.setClass(DubPreviewActivity.this,DubMyDubActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("myDubEntity", myDubEntity);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        }
    };

    // The list could not be read or written: the dialog closes and the user is told.
    private final Runnable saveFailed = new Runnable() {
        @Override
        public void run() {
            S_DialogUtil.dismissDialog();
            Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏

        S_MyApplication application=(S_MyApplication)getApplication();
        application.activities.add(this);//把当前活动加入activities集合中

        setContentView(R.layout.dub_activity_preview); //设置预览界面布局
        // initView runs first because initDate uses vvDubPreview.
        initView(); //初始化控件
        initDate(); //初始化数据
    }

    /**
     * Needs the "togalinfoBean" extra; without it togalinfoBean is null and getFullvedio throws.
     */
    private void initDate() {
        intent = getIntent();
        //自定义序列化接受传递过来的合成全文信息
        togalinfoBean = (MyDubEntity.TogalinfoBean) intent.getSerializableExtra("togalinfoBean");
        path = togalinfoBean.getFullvedio();
        // The two logs on a fixed sample show the folder part and the slash-free file name used
        // below.
        Log.i(TAG, "sz/1b/1/01.mp4".substring(0,"sz/1b/1/01.mp4".lastIndexOf("/")));
        Log.i(TAG, "sz/1b/1/01.mp4".replace("/",""));

        Log.i(TAG, path.substring(0,path.lastIndexOf("/")));
        Log.i(TAG, path.replace("/",""));
        // Example: path "sz/1b/1/01.mp4" plays "/sdcard/zalrino/mydub/sz/1b/1/sz1b101.mp4", the
        // folder part kept and the file name made from the path with slashes removed. path must
        // contain a '/', or substring(0, -1) throws.
        vvDubPreview.setVideoPath("/sdcard/zalrino/mydub/"+path.substring(0,path.lastIndexOf("/"))+"/"+path.replace("/",""));//用来播放的地址
        vvDubPreview.requestFocus();
        // Starts at once; onResume seeks only when onPause saved a position.
        vvDubPreview.start();
    }

    private void initView() {

        iv_go_back = (ImageView) findViewById(R.id.iv_go_back); //关闭的按钮

        vvDubPreview = (VideoView) findViewById(R.id.vv_dub_preview);
        findViewById(R.id.btn_dub_preview_share).setOnClickListener(this);
        tvDubPreviewSave = (TextView) findViewById(R.id.tv_dub_preview_save);
        tvDubPreviewRestart = (TextView) findViewById(R.id.tv_dub_preview_restart);
        tvDubPreviewSave.setOnClickListener(this);
        tvDubPreviewRestart.setOnClickListener(this);

        vvDubPreview.setOnCompletionListener(this);
        // Gives the video play, pause and seek controls; setMediaPlayer binds the controller to
        // this VideoView.
        MediaController mediaController=new MediaController(this,true);
        vvDubPreview.setMediaController(mediaController);
        mediaController.setMediaPlayer(vvDubPreview);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_dub_preview_restart: //重新进行配音
                // Finishing returns to the screen that launched this one, where the dubbing can be
                // done again.
                finish();
              break;
            case R.id.btn_dub_preview_share: //分享
                //上传分享，只上传一次
                if (firstUpLoad){
                    upLoad();
                }else{
                    showShare();
                }
                break;
            case R.id.tv_dub_preview_save: //保存合成信息
                save();

                break;
        }
    }

    private void upLoad() {
        //显示dialog
        S_DialogUtil.showProgressDialog(this);

        //暂停播放
        if (vvDubPreview!=null && vvDubPreview.isPlaying()){
            vvDubPreview.pause();
        }

        // Cancels an upload still running, so only one request's callbacks stay active.
        if (cancelable!=null && !cancelable.isCancelled()){
            cancelable.cancel();
        }

        // The host comes from the system property syslearning.host, with a default used when it is
        // unset; the port is 9015.
        RequestParams params = new RequestParams("http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":9015/upload/");//请求地址

        params.setConnectTimeout(10000); //连接超时时间
        params.setMultipart(true);
        // Same file path as the one played in initDate.
        params.addBodyParameter("file",new File("/sdcard/zalrino/mydub/"+path.substring(0,path.lastIndexOf("/"))+"/"+path.replace("/","")), null); //分享的文件

        cancelable = x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i(TAG, "onSuccess"+s);
                S_DialogUtil.dismissDialog();

                //将s解析成上传的实体类
                Gson gson = new Gson();
                // Gson returns null for an empty body, which leaves firstUpLoad true so the next
                // tap uploads again.
                upLoadEntity = gson.fromJson(s, UpLoadEntity.class);

                if (upLoadEntity!=null){
                    //上传功能完成，获取视频Id并进行分享
                    id = upLoadEntity.getID();
                    firstUpLoad = false;
                    //进行分享
                    showShare();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.i(TAG, "onError", throwable);
                // Only shows the error; the dialog is closed in onFinished.
                Toast.makeText(getApplicationContext(), "" + throwable, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                Log.i(TAG, "onCancelled");
            }

            @Override
            public void onFinished() {
                Log.i(TAG, "onFinished");
                // Runs after success, error or cancel, so the dialog also closes when the upload
                // fails.
                S_DialogUtil.dismissDialog();
            }
        }); //开始联网请求
    }

    /**
     * 保存合成信息
     */
    private void save() {
        // Pauses playback before the save dialog is shown.
        if (vvDubPreview != null && vvDubPreview.isPlaying()){
            vvDubPreview.pause();
        }

        //显示dialog
        S_DialogUtil.showProgressDialog(this);

        //确保本地保存目录存在
        File file = new File("/sdcard/zalrino/mydub/");
        // mkdirs also creates any missing parent folders; its result is not checked.
        if (!file.exists()){
            file.mkdirs();
        }

        //将数据保存在本地
        final File myFullVideothig = new File("/sdcard/zalrino/mydub/myfullvideojson.txt");
        // An existing file is read and merged via message 3; otherwise message 1 writes a list
        // holding only the current work.
        if (myFullVideothig.exists()){
            handler.sendEmptyMessage(INPUT_MY_FULL_VIDEO_JSON);
        }else{
            handler.sendEmptyMessage(1);
        }
    }


    /**
     * 进行分享
     */
    private void showShare() {
        Log.i(TAG, "showShare");

        //判断分享的图片是否已经存在，如果不存在则下载到本地
        File file = new File("/sdcard/zalrino/download/image"); //下载到本地的路径
        if (!file.exists()){
            file.mkdirs();
        }

        File file1 = new File(file.getAbsolutePath() + "/" + "1.png");
        if (!file1.exists()){
            //下载图片到本地
            downloadImage("http://" + System.getProperty("syslearning.host", "203.0.113.20") + ":7008/image/1.png",file1.getAbsolutePath());
        }

        // Paired with ShareSDK.stopSDK in onDestroy.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();

        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle("示例应用趣配音");
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://" + System.getProperty("syslearning.host", "203.0.113.20") + ":7007/AppVideoShare.aspx?fileID="+id);
        // text是分享文本
        oks.setText("我的配音作品快来欣赏~");

        //分享本地图片
        oks.setImagePath("/sdcard/zalrino/download/image/1.png");

        // url
        oks.setUrl("http://" + System.getProperty("syslearning.host", "203.0.113.20") + ":7007/AppVideoShare.aspx?fileID="+id);
        // comment是我对这条分享的评论
        oks.setComment("评论");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://" + System.getProperty("syslearning.host", "203.0.113.20") + ":7007/AppVideoShare.aspx?fileID="+id);

        oks.setImageUrl("http://" + System.getProperty("syslearning.host", "203.0.113.20") + ":7008/image/1.png"); //分享网络图片
        // 启动分享GUI
        oks.show(this);

    }

    /**
     * Nothing is done when playback ends.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    public void onClickBack(View view){
        //关闭当前界面
        finish();
    }

    /**
     * -1 means no position is saved.
     */
    private int myVideoPosition=-1; //当前视频播放的位置

     @Override
    protected void onResume() {
         if (vvDubPreview != null){
             // Seeks only to a position stored by onPause, then resets it to -1 so a later resume
             // without a pause does not seek again; on the first resume after onCreate it is -1.
             if (myVideoPosition>=0){
                 vvDubPreview.seekTo(myVideoPosition);
                 myVideoPosition=-1;
                 vvDubPreview.start();
                 Log.i(TAG, "vv_play.start");
             }
         }
         super.onResume();
     }

    @Override
    protected void onPause() {
        if (vvDubPreview != null){
            // Read before stopPlayback, which releases the player.
            myVideoPosition = vvDubPreview.getCurrentPosition();
            vvDubPreview.stopPlayback();
            Log.i(TAG, "onPause");
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");

        if (vvDubPreview != null){
            vvDubPreview.stopPlayback();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (vvDubPreview != null){
            vvDubPreview.stopPlayback();
        }

        // Pending requests are cancelled so that their callbacks do not run against a destroyed
        // activity.
        if (cancelable != null && !cancelable.isCancelled()){
            cancelable.cancel();
        }

        if (imageCancelable !=null && !imageCancelable.isCancelled()){
            imageCancelable.cancel();
        }

        // Matches the initSDK call in showShare.
        ShareSDK.stopSDK();
        super.onDestroy();
    }

    private void downloadImage(String url,String filepath){
        //下载文件
        if (imageCancelable !=null && !imageCancelable.isCancelled()){
            imageCancelable.cancel();
        }

        RequestParams params = new RequestParams(url);

        params.setConnectTimeout(10000); //连接超时时间
        // With auto-resume, a partial file at filepath is continued instead of downloaded again
        // from the start.
        params.setAutoResume(true); //断点下载
        params.setSaveFilePath(filepath); //下载到本地的保存地址
        imageCancelable = x.http().get(params, new Callback.CommonCallback<File>() {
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
            public void onCancelled(Callback.CancelledException e) {
                // This also fires when a new download or onDestroy cancels the request, so a Toast
                // then appears too.
                Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
                Log.i(TAG, "取消");
            }

            @Override
            public void onFinished() {
                Log.i(TAG, "结束");
            }
        }); //开始联网请求
    }
}
