/*
 * Shows one dub story chosen by its list position. On creation it fetches the story list as JSON
 * over HTTP and fills in the title, difficulty and intro for that position. It then plays the full
 * video from a cached local file when one exists, or streams it from the server. VideoView
 * listeners show a spinner while buffering, retry once from the server URL on error, and park on
 * the first frame when playback completes. The three dub-mode rows open DubPlayOtherDubActivity
 * for a result; onActivityResult marks the finished row in ll1State/ll2State/ll3State, and those
 * flags are passed on the next launch.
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
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.king.percent.support.PercentLinearLayout;
import com.king.syslearning.R;
import com.zalrino.dub.entity.DubEntity;
import com.zalrino.dub.entity.MyEntity;
import com.zalrino.sunnytask.application.S_MyApplication;
import com.zalrino.sunnytask.utils.S_DialogUtil;
import com.zalrino.sunnytask.utils.S_MyLog;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.io.IOException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 配音故事详情页
 */
public class DubStoryActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "DubStoryActivity";
    private ProgressBar pb_dub_story;
    private ImageView iv_go_back;
    private PercentLinearLayout ll1, ll2, ll3;
    private CheckBox cb1, cb2, cb3;
    //三种配音方式的状态标记
    private int ll1State = 0, ll2State = 0, ll3State = 0;
    /**
     * Playback position in milliseconds saved by onPause; -1 means there is nothing to restore,
     * and onResume sets it back to -1 after seeking.
     */
    private int myVideoPosition = -1;
    private VideoView vv_play;
    private Button btn_dub_play_startDub;
    private TextView tv_title, tv_intro, tv_number1, tv_number2, tv_number3;
    private Activity activity;
    private DubEntity dubEntity;
    private Intent intent;
    private RatingBar rb_diffi;
    /**
     * Index into the fetched story list, taken from the "position" extra; with the default -1 the
     * response is ignored entirely.
     */
    private int myPosition = -1;
    private HttpHandler httpHandler;
    private Uri uri;
    /**
     * Handle of the pending list request; initDate cancels an earlier one before sending, and
     * onDestroy cancels it so no callback touches a destroyed activity.
     */
    private Callback.Cancelable cancelable;
    private boolean fullTag;
    /**
     * Set once the error listener has retried with the server URL; a second error then gives up,
     * and onPrepared clears it so a later failure gets a fresh retry.
     */
    private boolean serverCopyTried;
    /**
     * Folder for this story's cached video; stays null until a response passes the isInsideDir
     * check, and onClick1 returns early while it is null.
     */
    private File cachePath;
    private DubEntity.TogalinfoBean togalinfoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        S_MyApplication app = (S_MyApplication) getApplication();
        app.activities.add(this);
        setContentView(R.layout.dub_activity_story);
        activity = this;
        // initView must run before initDate, because the response callback writes into the views
        // it looks up.
        initView();
        initDate();
    }


    /**
     * Reads the position, shows the progress dialog and sends one GET for the story list; the
     * views are filled asynchronously in onSuccess.
     */
    private void initDate() {
        intent = getIntent();
        myPosition = intent.getIntExtra("position", -1);
        S_DialogUtil.showProgressDialog(this);
        if (cancelable != null) {
            if (!cancelable.isCancelled()) {
                cancelable.cancel();
            }
        }
        // The host comes from the "syslearning.host" system property with a fixed fallback; port
        // 7007 serves the list, while videos are fetched from port 7008.
        String url = "http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":7007/index.aspx?edition="
                + SharedPreferencesUtil.getEditionID() + "&grade=" + SharedPreferencesUtil.getGradeID() + "&term=" + SharedPreferencesUtil.getBookReelID();
        Log.i(TAG, "Ip.IP = " + url);
        RequestParams params = new RequestParams(url);
        // Connect timeout of 10000 ms; a timeout lands in onError, and onFinished still closes the
        // dialog.
        params.setConnectTimeout(10000);
        cancelable = x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (myPosition != -1) {
                    Gson gson = new Gson();
                    dubEntity = gson.fromJson(s,DubEntity.class);
                    // A missing or empty list, or a null entry, returns before any view or player
                    // is touched; onFinished still dismisses the dialog.
                    if (dubEntity.getTogalinfo()!=null&&dubEntity.getTogalinfo().size()!=0) {
                        if (dubEntity.getTogalinfo().get(myPosition)!=null) {
                            togalinfoBean = dubEntity.getTogalinfo().get(myPosition);
                            tv_title.setText(togalinfoBean.getEntitle());
                            rb_diffi.setRating(togalinfoBean.getDifficulty());
                            tv_intro.setText(togalinfoBean.getAbout());
                        }else {
                            return;
                        }
                    }else {
                        return;
                    }

                    // Server-relative path of the full video; null means there is nothing to play.
                    String path = dubEntity.getTogalinfo().get(myPosition).getFullvedio();
                    if (path == null) {
                        return;
                    }
                    // The cache folder is the server path up to its last "/". For example,
                    // "a/b/c.mp4" gives "/sdcard/zalrino/download/dub/a/b". A path without "/"
                    // uses the dub download folder itself.
                    File dubCacheDir = new File("/sdcard/zalrino/download/dub/" + path.substring(0,Math.max(0,path.lastIndexOf("/"))));
                    // A server path containing ".." is refused: "../x.mp4" gives the folder
                    // ".../dub/..", which resolves to the dub folder's parent, so nothing is
                    // cached or played.
                    if (!isInsideDir(new File("/sdcard/zalrino/download/dub/"), dubCacheDir)) {
                        S_DialogUtil.dismissDialog();
                        return;
                    }
                    cachePath = dubCacheDir;
                    if (!cachePath.exists()) {
                        cachePath.mkdirs();
                    }
                    if (path != null) {
                        // The cached file name is the whole server path with every "/" removed,
                        // placed inside the cache folder; "a/b/c.mp4" gives ".../dub/a/b/abc.mp4".
                        File fullVideoFile = new File(cachePath.getAbsolutePath()+"/" + dubEntity.getTogalinfo().get(myPosition).getFullvedio().replace("/",""));
                        if (!fullVideoFile.exists()) {         //如果缓存地址不存在相应的文件，直接播放网络地址
                            S_DialogUtil.dismissDialog();
                                // No cached copy, so the raw server path is appended to the
                                // port-7008 URL and streamed.
                                vv_play.setVideoURI(Uri.parse("http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":7008/" + path));
                                vv_play.start();
                        }else {
                            //如果文件存在，播放本地文件
                            S_DialogUtil.dismissDialog();
                            // Same file as fullVideoFile above.
                            vv_play.setVideoPath(cachePath.getAbsolutePath() + "/" + dubEntity.getTogalinfo().get(myPosition).getFullvedio().replace("/",""));
                            vv_play.start();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Only a toast is shown; the views stay empty, and onFinished closes the dialog.
                Toast.makeText(getApplicationContext(),"加载失败，请确认网络后重试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the dialog closes on every outcome,
                // including the early returns in onSuccess.
                S_DialogUtil.dismissDialog();
            }
        });

    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the check. The
     * separator suffix stops a sibling such as "/sdcard/zalrino/download/dub2" from passing as
     * inside "/sdcard/zalrino/download/dub". If either path cannot be resolved (IOException), the
     * target counts as outside.
     */
    private static boolean isInsideDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The equality case lets a path with no "/" through, since its cache folder is the dub
            // folder itself.
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void initView() {
        pb_dub_story = (ProgressBar) findViewById(R.id.pb_dub_story);
        iv_go_back = (ImageView) findViewById(R.id.iv_go_back);
        ll1 = (PercentLinearLayout) findViewById(R.id.ll1);
        ll2 = (PercentLinearLayout) findViewById(R.id.ll2);
        ll3 = (PercentLinearLayout) findViewById(R.id.ll3);
        cb1 = (CheckBox) findViewById(R.id.cb1);
        cb2 = (CheckBox) findViewById(R.id.cb2);
        cb3 = (CheckBox) findViewById(R.id.cb3);

        // The shared checked-change handler has an empty switch, so toggling a box changes nothing
        // here; the boxes' look is set only in onActivityResult.
        cb1.setOnCheckedChangeListener(this);
        cb2.setOnCheckedChangeListener(this);
        cb3.setOnCheckedChangeListener(this);

        vv_play = (VideoView) findViewById(R.id.vv_dub_play);
        tv_title = (TextView) findViewById(R.id.tv_dub_play_title);
        rb_diffi = (RatingBar) findViewById(R.id.rb_dub_play_difficulty);
        tv_intro = (TextView) findViewById(R.id.tv_dub_play_intro);
        tv_number1 = (TextView) findViewById(R.id.tv_dub_play_number1);
        tv_number2 = (TextView) findViewById(R.id.tv_dub_play_number2);
        tv_number3 = (TextView) findViewById(R.id.tv_dub_play_number3);
        btn_dub_play_startDub = (Button) findViewById(R.id.btn_dub_play_startDub);
        // Only the start-dub button is wired here; onClickBack and onClick1 are public View
        // handlers and are not registered in this code.
        btn_dub_play_startDub.setOnClickListener(this);
        // Passing true as the second argument gives the controller fast-forward and rewind
        // buttons; the controller and the VideoView are linked in both directions.
        MediaController mediaController = new MediaController(this, true);
        vv_play.setMediaController(mediaController);
        mediaController.setMediaPlayer(vv_play);
        //播放完成回调
        vv_play.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Relies on cachePath and dubEntity having been set by a successful load in
                // initDate. It reloads the local file when one exists, then start, seekTo(0) and
                // pause, so the first frame is shown paused instead of a blank view.
                File localFile = new File(cachePath.getAbsolutePath() + "/" + dubEntity.getTogalinfo().get(myPosition).getFullvedio().replace("/",""));
                if (localFile.exists()) {
                    vv_play.setVideoPath(localFile.getAbsolutePath());
                }
                vv_play.start();
                vv_play.seekTo(0);
                vv_play.pause();
                Log.i(TAG, "onCompletion");
            }
        });
        //错误回调
        vv_play.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                //出错时改用网络地址重新播放
                if (vv_play.isPlaying()) {
                    vv_play.pause();
                }
                // Second failure: hide the spinner and give up. Returning true marks the error as
                // handled, so VideoView shows no error dialog of its own and does not call the
                // completion listener.
                if (serverCopyTried) {
                    pb_dub_story.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(),"视频加载失败",Toast.LENGTH_SHORT).show();
                    return true;
                }
                serverCopyTried = true;
                // The retry always uses the server URL, even when the source that failed was
                // already that URL, so a failing stream is tried twice.
                vv_play.setVideoURI(Uri.parse("http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":7008/"+dubEntity.getTogalinfo().get(myPosition).getFullvedio()));
                vv_play.start();
                return true;
            }
        });
        //VideoView自带的缓冲的监听
        vv_play.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Buffering start shows the spinner. Buffering end hides it only while playing, so
                // it stays visible if playback is paused. Returning true marks the info as
                // handled.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    //此时开始缓冲，执行显示ProgressBar操作
                    pb_dub_story.setVisibility(View.VISIBLE);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    //此时缓冲结束，应该隐藏ProgressBar
                    if (mp.isPlaying()) {
                        pb_dub_story.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });
        vv_play.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A successful prepare resets the retry flag and hides the spinner.
                serverCopyTried = false;
                pb_dub_story.setVisibility(View.GONE);
            }
        });
    }



    /**
     * 返回按钮
     *
     * @param v
     */
    public void onClickBack(View v) {
        finish();
    }

    /**
     * 三种方式配音的点击事件
     *
     * @param v
     */
    public void onClick1(View v) {
        // Pauses the video before the next screen opens.
        if (vv_play != null && vv_play.isPlaying()) {
            vv_play.pause();
        }
        // There is nothing to pass until a successful load has set both the cache folder and the
        // parsed list.
        if (cachePath == null || dubEntity == null) {
            return;
        }
        switch (v.getId()) {
            // Each row hands over its own local path, made from the cached file name plus "01",
            // "02" or "03" (for example ".../dub/a/b/abc.mp401"), along with the shared server
            // video URL.
            case R.id.ll1:
                Intent intent = new Intent(this, DubPlayOtherDubActivity.class);
                Bundle bundle = new Bundle();
                MyEntity myEntity = new MyEntity();
                myEntity.setVideoPath(cachePath.getAbsolutePath()+"/" + dubEntity.getTogalinfo().get(myPosition).getFullvedio().replace("/","") + "01");
                myEntity.setPosition(myPosition);
                myEntity.setUrlPath("http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":7008/"+dubEntity.getTogalinfo().get(myPosition).getFullvedio());
                bundle.putSerializable("myEntity",myEntity);
                bundle.putString("type","ll1");
                // The row's flag is sent as the string "0" or "1", so the next screen can tell
                // whether this mode was already completed.
                bundle.putString("state",ll1State+"");
                intent.putExtras(bundle);

                // Request code 1 is not checked in onActivityResult, which reads only the returned
                // "type" and "state" extras.
                startActivityForResult(intent,1);
                break;
            case R.id.ll2:
                Intent intent2 = new Intent(this, DubPlayOtherDubActivity.class);
                Bundle bundle2 = new Bundle();
                MyEntity myEntity2 = new MyEntity();
                myEntity2.setVideoPath(cachePath.getAbsolutePath()+"/" + dubEntity.getTogalinfo().get(myPosition).getFullvedio().replace("/","") + "02");
                myEntity2.setPosition(myPosition);
                myEntity2.setUrlPath("http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":7008/"+dubEntity.getTogalinfo().get(myPosition).getFullvedio());
                bundle2.putSerializable("myEntity",myEntity2);
                bundle2.putString("type","ll2");
                bundle2.putString("state",ll2State+"");
                intent2.putExtras(bundle2);

                startActivityForResult(intent2,1);
                break;
            case R.id.ll3:
                Intent intent3 = new Intent(this, DubPlayOtherDubActivity.class);
                Bundle bundle3 = new Bundle();
                MyEntity myEntity3 = new MyEntity();
                myEntity3.setVideoPath(cachePath.getAbsolutePath()+"/" + dubEntity.getTogalinfo().get(myPosition).getFullvedio().replace("/","") + "03");
                myEntity3.setPosition(myPosition);
                myEntity3.setUrlPath("http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":7008/"+dubEntity.getTogalinfo().get(myPosition).getFullvedio());
                bundle3.putSerializable("myEntity",myEntity3);
                bundle3.putString("type","ll3");
                bundle3.putString("state",ll3State+"");
                intent3.putExtras(bundle3);

                startActivityForResult(intent3,1);
                break;
            default:
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dub_play_startDub:
                Log.i(TAG, "开始配音");
                if (vv_play != null && vv_play.isPlaying()) {
                    vv_play.pause();
                }
                // Started with plain startActivity, so no result comes back from the dub screen;
                // it gets the same story position.
                startActivity(new Intent(this, DubStartDubActivity1.class).putExtra("position",myPosition));
                break;
        }
    }
    @Override
    protected void onResume() {
        // Restores the position saved in onPause, then starts and at once pauses, so the frame at
        // that point shows without playing.
        if (vv_play != null && myVideoPosition >= 0) {
            vv_play.seekTo(myVideoPosition);
            myVideoPosition = -1;
            vv_play.start();
            vv_play.pause();
            Log.i(TAG, "vv_play.start");
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (vv_play != null) {
            // The position must be read before stopPlayback releases the player.
            myVideoPosition = vv_play.getCurrentPosition();
            vv_play.stopPlayback();
            Log.i(TAG, "onPause");
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        if (vv_play != null) {
            vv_play.stopPlayback();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (vv_play != null) {
            vv_play.stopPlayback();
        }
        // Cancelling the pending list request keeps onSuccess from writing to views after
        // destruction.
        if (cancelable != null) {
            if (!cancelable.isCancelled()) {
                cancelable.cancel();
            }
        }
        super.onDestroy();
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes on press-down, and returning true consumes the event so the
        // default handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the child closes without returning an intent, and the rows are then
        // left as they were.
        if (data != null) {
            S_MyLog.i("state========" + data.getExtras().getString("state"));
            S_MyLog.i("type=========" + data.getExtras().getString("type"));
            // Only state "1" marks a row: the matching box gets the dub_good background, its count
            // text is set, and its flag becomes 1 for the next launch.
            if ("1".equals(data.getExtras().getString("state"))) {
                if ("ll1".equals(data.getExtras().getString("type"))) {
                    cb1.setBackgroundResource(R.drawable.dub_good);
                    tv_number1.setText("5601");
                    ll1State = 1;
                } else if ("ll2".equals(data.getExtras().getString("type"))) {
                    cb2.setBackgroundResource(R.drawable.dub_good);
                    tv_number2.setText("5601");
                    ll2State = 1;
                } else if ("ll3".equals(data.getExtras().getString("type"))) {
                    cb3.setBackgroundResource(R.drawable.dub_good);
                    tv_number3.setText("5601");
                    ll3State = 1;
                }
            }
        }
    }

}
