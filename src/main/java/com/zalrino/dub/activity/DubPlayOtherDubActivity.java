/*
 * Plays another user's dubbed video, whose details arrive as a serialized MyEntity extra, and lets
 * the viewer like it, share it or start their own dub. onCreate builds the views and video
 * listeners in initView, then reads the entity in initDate, picks the speaker's name and picture,
 * and starts streaming. A like sets the state field to 1, and either back path sends type and
 * state back to the caller through setResult. onPause, onResume and onStop save, restore and
 * release the playback position, and showShare may start a background image download that
 * onDestroy cancels.
 */
package com.zalrino.dub.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.king.percent.support.PercentLinearLayout;
import com.king.syslearning.R;
import com.zalrino.dub.entity.DubEntity;
import com.zalrino.dub.entity.MyEntity;
import com.zalrino.sunnytask.application.S_MyApplication;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @Title: 观看配音
 * @Package com.zalrino.dub.activity
 */
public class DubPlayOtherDubActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView tv_name;
    private ImageView iv_pic,iv_go_back;
    private VideoView vvDubPlay;
    private String type;
    private CheckBox cb1;
    /**
     * Bound to the same view id as tv_dub_play_number1, so writes through either field change the
     * same TextView.
     */
    private TextView tvDubPlayNumber1;
    /**
     * Like flag reported back to the caller as "0" or "1"; this class only ever sets it to 1,
     * never back to 0.
     */
    private int state = 0;

    private static final String TAG = "DubPlayOtherDubActivity";
    /**
     * Handle of the latest image download, kept so a new download or onDestroy can cancel one
     * still running.
     */
    private Callback.Cancelable cancelable;

    private Button btn_dub,btn_share;
    /**
     * Part of allPath before its last "0"; for "x/clip01" this is "x/clip".
     */
    private String path = null;
    private String allPath = null;
    private String urlPath = null;
    private String picNum;
    private PercentLinearLayout dub_cb_ll;
    private TextView tv_dub_play_number1;
    private Intent intent;
    private MyEntity myEntity;
    private Uri uri;
    /**
     * Playback position saved by onPause; -1 or 0 means there is nothing to restore.
     */
    private int myVideoPosition = -1;
    /**
     * Set only by onPrepared and cleared by the error listener before a reload; it decides whether
     * an error is retried.
     */
    private boolean videoPrepared = false;
    private ProgressBar pb_dub_story;
    private DubEntity dubEntity;
    private DubEntity.TogalinfoBean togalinfoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        S_MyApplication app = (S_MyApplication) getApplication();
        // Registers this activity in the application's shared list of open activities.
        app.activities.add(this);
        setContentView(R.layout.dub_activity_play_other_dub);//准备界面

        // initView must run first, because initDate writes to tv_name, iv_pic and vvDubPlay.
        initView();//控件初始化
        initDate();//数据初始化

    }

    private void initDate() {
        //添加视频的路径
        intent = getIntent();

        // If the extra is missing, myEntity is null and the next line throws, so callers must
        // always pass "myEntity".
        myEntity = (MyEntity) intent.getSerializableExtra("myEntity");

        // urlPath is the address actually played and shared; allPath is only used to pick the
        // speaker.
        urlPath =  myEntity.getUrlPath();

        Log.i(TAG, urlPath);

        allPath = myEntity.getVideoPath();

        Log.i(TAG,allPath);

        // If allPath contains no "0", lastIndexOf returns -1 and substring throws, so the video
        // path must end in a two-digit code such as "01".
        path = allPath.substring(0, allPath.lastIndexOf("0"));

        Log.i(TAG,path);

        // Takes everything from the last "0" onward; "x/clip02" gives "02", which selects the
        // second speaker below.
        picNum = allPath.substring(allPath.lastIndexOf("0"));

        Log.i(TAG,picNum);

        // Any code other than "01", "02" or "03" leaves the name and picture as the layout defines
        // them.
        if("01".equals(picNum)){
            tv_name.setText("静静");
            iv_pic.setBackgroundResource(R.drawable.dub_person_pic1);
        }else if ("02".equals(picNum)){
            tv_name.setText("浩浩");
            iv_pic.setBackgroundResource(R.drawable.dub_person_pic2);
        }else if ("03".equals(picNum)){
            tv_name.setText("丹丹");
            iv_pic.setBackgroundResource(R.drawable.dub_person_pic3);
        }

        // The URI is kept in a field so the completion and error listeners can reload the same
        // video.
        uri = Uri.parse(urlPath);
        vvDubPlay.setVideoURI(uri);
        vvDubPlay.requestFocus();
        vvDubPlay.start();
    }

    private void initView() {

        pb_dub_story = (ProgressBar) findViewById(R.id.pb_dub_story);

        tv_dub_play_number1 = (TextView) findViewById(R.id.tv_dub_play_number1);

        btn_dub = (Button) findViewById(R.id.btn_godub);
        btn_share = (Button) findViewById(R.id.btn_goshare);

        btn_share.setOnClickListener(this);
        btn_dub.setOnClickListener(this);

        dub_cb_ll = (PercentLinearLayout) findViewById(R.id.dub_cb_ll);
        dub_cb_ll.setOnClickListener(this);

        tv_name = (TextView) findViewById(R.id.tv_name);

        iv_pic = (ImageView) findViewById(R.id.iv_pic);

        iv_go_back = (ImageView)findViewById(R.id.iv_go_back);
        iv_go_back.setOnClickListener(this);

        vvDubPlay = (VideoView) findViewById(R.id.vv_dub_play);

        cb1 = (CheckBox) findViewById(R.id.cb1);
        //设置监听
        cb1.setOnCheckedChangeListener(this);

        // The initial like count and icon shown below come from the "state" extra, separate from
        // the MyEntity extra.
        tvDubPlayNumber1 = (TextView) findViewById(R.id.tv_dub_play_number1);

        //初始化控制器
        MediaController mediaController = new MediaController(this,true);

        //关联控制器到VideoView
        vvDubPlay.setMediaController(mediaController);

        //关联VideoView到控制器
        mediaController.setMediaPlayer(vvDubPlay);

        vvDubPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reloading the URI and pausing rewinds the video to its start, so the
                // controller's play button replays it.
                vvDubPlay.setVideoURI(uri);
                vvDubPlay.pause();
            }
        });

        vvDubPlay.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if(vvDubPlay != null && vvDubPlay.isPlaying()){
                    vvDubPlay.pause();
                }
                if(!videoPrepared){
                    pb_dub_story.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(),"视频加载失败",Toast.LENGTH_SHORT).show();
                    return true;
                }
                // Clearing the flag before the reload means that, if the reload fails before
                // preparing, the next error takes the branch above and stops with a toast instead
                // of retrying forever.
                videoPrepared = false;
                vvDubPlay.setVideoURI(uri);
                vvDubPlay.start();
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and does not call the completion listener. After a successful load, playback is
                // retried by reloading the same URI; a load that never prepares is not retried.
                return true;
            }
        });

        vvDubPlay.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
                    pb_dub_story.setVisibility(View.VISIBLE);
                }else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END){
                    // The spinner is hidden at buffering end only while playing; otherwise it
                    // stays until onPrepared hides it.
                    if(mp.isPlaying()){
                        pb_dub_story.setVisibility(View.GONE);
                    }
                }
                // Returning true for every info event marks each one as handled by this listener.
                return true;
            }
        });

        vvDubPlay.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoPrepared = true;
                pb_dub_story.setVisibility(View.GONE);
            }
        });
        //获取type
        Bundle bundle = getIntent().getExtras();
        if(bundle != null && bundle.containsKey("type")) {
            type = bundle.getString("type");
        }

        //获得传来的state
        if(bundle != null &&bundle.containsKey("state")){
            String numberState = bundle.getString("state");
            // Any value other than "0", including an empty string, is treated as already liked and
            // shows the higher count.
            if("0".equals(numberState)) {
                cb1.setBackgroundResource(R.drawable.dub_good_normal);
                tvDubPlayNumber1.setText("5600");
            }else{
                state = 1;
                cb1.setBackgroundResource(R.drawable.dub_good);
                tvDubPlayNumber1.setText("5601");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_go_back:
                // Builds the same result as onKeyDown, so the two back paths must be kept in step
                // when the result extras change.
                Intent data = new Intent();
                data.putExtra("type",type);
                data.putExtra("state",new StringBuilder(String.valueOf(state)).toString());
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.dub_cb_ll:
                // Tapping the layout around the checkbox likes the video the same way the checkbox
                // does.
                state = 1;
                tv_dub_play_number1.setText("5601");//设置number的数字
                cb1.setBackgroundResource(R.drawable.dub_good);
                break;
            case R.id.btn_godub:
                // Opens the dubbing screen for the same item, passing its position; this activity
                // stays on the back stack.
                startActivity(new Intent(this,DubStartDubActivity1.class).putExtra("position",myEntity.getPosition()));
                break;
            case R.id.btn_goshare:
                showShare();
                break;
            default:
                break;
        }

    }


    //分享
    private void showShare() {
        Log.i(TAG,"showShare");

        // The share image is cached under this fixed folder, and setImagePath below must point at
        // the same file.
        File cachePath = new File("/sdcard/zalrino/download/image");
        if(!cachePath.exists()){
            cachePath.mkdirs();//没有就创建
        }
        File shareImage = new File(cachePath.getAbsolutePath()+"/"+ "1.png");
        if(!shareImage.exists()){
            // Host comes from the "syslearning.host" system property, with a built-in default. The
            // request runs in the background, so the share dialog below opens without waiting for
            // the file.
            downloadImage("http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":7008/image/1.png",shareImage.getAbsolutePath());
        }

        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题

        oks.setTitle("金太阳同步学趣配音");

        // titleUrl是标题的网络链接
        oks.setTitleUrl(myEntity.getUrlPath());

        // text是分享文本
        oks.setText("我的配音作品快来欣赏~");

        // imagePath是图片的本地路径
        oks.setImagePath("/sdcard/zalrino/download/image/1.png");//确保SDcard下面存在此张图片

        // url是分享的链接
        oks.setUrl(myEntity.getUrlPath());
        // comment是我对这条分享的评论
        oks.setComment("评论");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(myEntity.getUrlPath());

        // The image is also given by its network address, alongside the local path.
        oks.setImageUrl("http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":7008/image/1.png");

        // 启动分享GUI
        oks.show(this);

    }

    @Override
    protected void onResume() {
        // Restores only a position saved by onPause; starting and then pausing at once makes the
        // view show the frame at that point while staying paused.
        if(vvDubPlay != null && myVideoPosition > 0){
            vvDubPlay.seekTo(myVideoPosition);
            myVideoPosition = -1;
            vvDubPlay.start();//视频从暂停到恢复播放时，先开始播放，再暂停
            vvDubPlay.pause();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if(vvDubPlay != null){
            // Saved before pausing so onResume can seek back to the same point.
            myVideoPosition = vvDubPlay.getCurrentPosition();
            vvDubPlay.pause();
            Log.i(TAG,"onPause");
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.i(TAG,"onStop");
        if(vvDubPlay != null){
            // stopPlayback releases the media player whenever the activity leaves the screen, not
            // only when it is destroyed.
            vvDubPlay.stopPlayback();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG,"onDestroy");
        if(vvDubPlay != null){
            vvDubPlay.stopPlayback();
        }
        // Cancels an image download still running, so its callbacks do not fire on a finished
        // activity.
        if (cancelable != null && !cancelable.isCancelled()){
            cancelable.cancel();
        }
        ShareSDK.stopSDK();
        super.onDestroy();
    }

    private  void downloadImage(String url,String path) {

        // Only one download runs at a time: any earlier request still in progress is cancelled
        // first.
        if(cancelable != null && !cancelable.isCancelled()){
            cancelable.cancel();
        }
        RequestParams params = new RequestParams(url);
        // Connection timeout of 15 * 1000 = 15000 ms; auto-resume lets a partly saved file be
        // continued rather than restarted.
        params.setConnectTimeout(15 * 1000);
        params.setAutoResume(true);
        params.setSaveFilePath(path);

        cancelable = x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                Log.i(TAG,"下载图片成功");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Shows the raw exception text to the user as well as logging it.
                Toast.makeText(getApplicationContext(),""+ex,Toast.LENGTH_SHORT).show();
                Log.i(TAG, "下载失败" + ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(getApplicationContext(),""+cex,Toast.LENGTH_SHORT).show();
                Log.i(TAG,"取消");
            }

            @Override
            public void onFinished() {
                Log.i(TAG,"结束");
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()){
            case R.id.cb1:
                // Runs whether isChecked is true or false, so unchecking the box still leaves the
                // like set.
                state = 1;
                tv_dub_play_number1.setText("5601");
                cb1.setBackgroundResource(R.drawable.dub_good);
                break;
        }
    }

    //为返回键设置监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the key-down event, so finish runs once per press of Back.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent data = new Intent();
            data.putExtra("type",type);
            data.putExtra("state",new StringBuilder(String.valueOf(state)).toString());
            setResult(RESULT_OK, data);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
