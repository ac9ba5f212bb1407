/*
 * Runs one dubbing exercise. It fetches the lesson list from the server and picks the entry at
 * myPosition. It downloads that entry's silent video, background sound and full video into a cache
 * folder, then loops the full video one sentence at a time on a SurfaceView while the user records
 * each sentence through the list adapter's callbacks. Takes are stored as audio<index>.mp4 in a
 * per-lesson mydub folder. Preview uses mp4parser to append them into one track on the silent
 * video. Saving reads and rewrites a JSON record file on background threads, and the Handler's
 * message codes chain those steps. The list, playback and download paths all depend on dubEntity,
 * cachePath and myDubCachePath, which only onSuccess sets.
 */
package com.zalrino.dub.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.coremedia.iso.boxes.Container;
import com.google.gson.Gson;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.king.syslearning.R;
import com.zalrino.dub.adapter.DubItemStartdubAdapter;
import com.zalrino.dub.adapter.DubItemStartdubAdapter.OnPlayRecorderListener;
import com.zalrino.dub.adapter.DubItemStartdubAdapter.OnStartDubListener;
import com.zalrino.dub.adapter.DubItemStartdubAdapter.OnStopDubListener;
import com.zalrino.dub.adapter.DubItemStartdubAdapter.OnStopRecorderListener;
import com.zalrino.dub.entity.DubEntity;
import com.zalrino.dub.entity.DubEntity.TogalinfoBean.SubinfoBean;
import com.zalrino.dub.entity.MyDubEntity;
import com.zalrino.dub.util.MediaTools;
import com.zalrino.sunnytask.application.S_MyApplication;
import com.zalrino.sunnytask.utils.S_DialogUtil;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The activity is its own row-click listener, its own scroll listener and the target of the
 * adapter's four per-row callbacks, so all selection, playback and recording changes meet in the
 * fields below.
 */
public class DubStartDubActivity1 extends Activity implements OnItemClickListener, OnStartDubListener, OnStopDubListener, OnScrollListener,
        OnPlayRecorderListener, OnStopRecorderListener {

    private static final String TAG = "DubStartDubActivity1";
    /**
     * Handler message codes. Each DOWNLOAD_* code starts one resource download. PLAY_VIDEOVIEW
     * builds the player once all three files exist. INPUT_MY_JSON reads the saved record, and
     * SHOW_LOADING_PROGRESS shows the bar. Codes 1 and 2 are handled without named constants: they
     * write the record and open the my-dub screen.
     */
    private static final int DOWNLOAD_SILENT_VIDEO = 3;
    private static final int DOWNLOAD_BG_SOUND = 4;
    private static final int PLAY_VIDEOVIEW = 5;
    private static final int INPUT_MY_JSON = 6;
    private static final int DOWNLOAD_FULL_VIDEO = 7;
    private static final int SHOW_LOADING_PROGRESS = 8;
    private ProgressBar pBar;// 显示加载进度
    private ImageView iv_go_back;
    private View bottomView;
    private SurfaceView surfaceView;
    private ListView listView;
    private Button btn_preview;
    private DubItemStartdubAdapter myAdapter;
    /**
     * Sentences of the chosen entry, filled once in onSuccess and shared by reference with the
     * adapter, so every flag change needs notifyDataSetChanged to reach the rows.
     */
    private List<SubinfoBean> list = new ArrayList<SubinfoBean>();
    /**
     * Rebuilt by PLAY_VIDEOVIEW and surfaceCreated, and driven only through play() and pause().
     */
    private MediaPlayer mediaPlayer;// 播放视频
    private Uri uri;
    /**
     * The sentence loop started by play(). Every path that switches or stops a sentence cancels
     * and nulls both first, so one loop runs at a time.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Index into the server's entry list. A saved record's own position overrides the intent
     * extra.
     */
    private int myPosition = -1;// 上一个页面传过来的值
    private Intent intent;
    private DubEntity dubEntity = null;// 网络请求过来的实体
    /**
     * Sentence bounds in milliseconds, overwritten by play() and by the progressmax loop.
     * firstTime is the previous sentence's end (0 for the first sentence) and is where each loop
     * iteration seeks.
     */
    private int startTime = -1;
    private int endTime = -1;
    private int firstTime;
    /**
     * Handles of the lesson request and the three downloads, cancelled before a repeat request and
     * again in onDestroy.
     */
    private org.xutils.common.Callback.Cancelable cancelable;
    private org.xutils.common.Callback.Cancelable silentVideoCancelable;
    private org.xutils.common.Callback.Cancelable bgSoundCancelable;
    private org.xutils.common.Callback.Cancelable fullVideoCancelable;
    private int y;
    private boolean bgTag = false;
    private boolean slTag = false;
    private File myDubCachePath = null;// 存储用户配音的文件夹
    private File cachePath = null;// 存储从服务器下载的视频和音乐的文件夹
    /**
     * Sentence the loop is playing now. onPause copies it into myVideoPosition.
     */
    private int currentPlayPosition = -1;// 用来判断视频播放到哪一个位置
    /**
     * Set in onPause, then consumed and reset to -1 by surfaceCreated so the new surface resumes
     * the same sentence.
     */
    private int myVideoPosition = -1;// 视频重新初始化之后，记录视频原来的切换的位置
    private boolean addViewTag = false;
    /**
     * Row the loop last switched to from a click or scroll. A repeat of the same row leaves the
     * running loop alone.
     */
    private int beforeItem = 0;// 上一次播放的列表项
    /**
     * Recorded sentences, counted again on each onStopDub. It sizes the merge and gates preview and
     * the save prompt.
     */
    private int number = 0;// 配好的音频个数
    /**
     * Row last passed to onStartDub. onClickBack reads it to refuse leaving while that row is
     * still dubbing. It is -1 until the first recording.
     */
    private int currentDubPosition = -1;
    private MediaRecorder mRecorder;// 录音器
    private AudioRecord audioRecord;
    /**
     * Updated on every onScroll. currentItem is the first visible row, which the idle scroll state
     * selects and plays.
     */
    private int currentItem;// 目前的列表处于第一个的位置
    private int lastVisibleItem;// 最后一个屏幕可见
    private int totalItemCount;// 总项目
    /**
     * Saved record handed in when resuming. Its subinfo flags restore which sentences are already
     * done.
     */
    private MyDubEntity.TogalinfoBean togalinfoBean;
    private MediaPlayer audioMediaPlayer;// 播放音频的播放器
    private boolean myDubPlayingType;

    /**
     * Created on the main thread, so the save threads post back here and views are touched only on
     * that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_LOADING_PROGRESS:// 展示加载进度
                    pBar.setVisibility(ProgressBar.VISIBLE);
                    break;
                case PLAY_VIDEOVIEW:// 播放视频
                    Log.i(TAG, "PLAY_VIDEOVIEW");
                    // File names are the server's relative path with every slash removed, e.g.
                    // dub/u1/full.mp4 is stored as dubu1full.mp4 inside cachePath.
                    File silentFile = new File(cachePath.getAbsolutePath() + "/"
                            + dubEntity.getTogalinfo().get(myPosition).getSilentvedio().replace("/", ""));
                    File bgFile = new File(cachePath.getAbsolutePath() + "/"
                            + dubEntity.getTogalinfo().get(myPosition).getBgsound().replace("/", ""));
                    File fullVideoFile = new File(cachePath.getAbsolutePath() + "/"
                            + dubEntity.getTogalinfo().get(myPosition).getFullvedio().replace("/", ""));
                    // This message comes from onSuccess and from each download's onFinished, so up
                    // to four times. Only a call that finds all three files builds a player and
                    // starts sentence 0; the others just toast.
                    if (bgFile.exists() && silentFile.exists() && fullVideoFile.exists()) {
                        pBar.setVisibility(ProgressBar.GONE);
                        Toast.makeText(getApplicationContext(), "配音资源下载完成", Toast.LENGTH_SHORT).show();
                        try {
                            mediaPlayer = MediaTools.buildVedioPlayer(
                                    cachePath.getAbsolutePath() + "/"
                                            + dubEntity.getTogalinfo().get(myPosition).getFullvedio().replace("/", ""),
                                    surfaceView.getHolder());
                            play(0);
                            currentPlayPosition = 0;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "配音资源正在下载", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case DOWNLOAD_SILENT_VIDEO:// 下载静音视频
                    downloadSilentVideo();
                    break;
                case DOWNLOAD_FULL_VIDEO:// 下载全部完整视频
                    downloadFullVideo();
                    break;
                case DOWNLOAD_BG_SOUND:// 下载背景音乐
                    downloadBgsound();
                    break;
                // Builds this lesson's record: one finish flag per sentence, the done count,
                // lesson metadata and today's day and month. It then merges that record into any
                // stored record passed in as str.
                case 1:
                    final Gson gson = new Gson();
                    MyDubEntity myDubEntity = new MyDubEntity();
                    // This local shadows the field of the same name. It describes the current
                    // session, not the record it was resumed from.
                    final MyDubEntity.TogalinfoBean togalinfoBean = new MyDubEntity.TogalinfoBean();
                    List<MyDubEntity.TogalinfoBean> togalinfo = new ArrayList<MyDubEntity.TogalinfoBean>();

                    List<MyDubEntity.SubinfoBean> subinfo = new ArrayList<MyDubEntity.SubinfoBean>();
                    // Only the finish flags are kept per sentence; text and timing come from the
                    // server again when the lesson is resumed.
                    for (int i = 0; i < list.size(); i++) {
                        MyDubEntity.SubinfoBean info = new MyDubEntity.SubinfoBean();
                        info.setDubFinishType(list.get(i).getDubFinishType());
                        subinfo.add(info);
                    }
                    togalinfoBean.setSubinfo(subinfo);
                    togalinfoBean.setId(dubEntity.getTogalinfo().get(myPosition).getId());
                    togalinfoBean.setPosition(myPosition);
                    // 已完成配音的对话数量
                    togalinfoBean.setCurrentnum(String.valueOf(number));
                    // 对话总数
                    togalinfoBean.setSubnum(dubEntity.getTogalinfo().get(myPosition).getSubnum());
                    togalinfoBean.setEntitle(dubEntity.getTogalinfo().get(myPosition).getEntitle());
                    togalinfoBean.setFaceimg(dubEntity.getTogalinfo().get(myPosition).getFaceimg());
                    togalinfoBean.setFullvedio(dubEntity.getTogalinfo().get(myPosition).getFullvedio());
                    togalinfoBean.setUnit(dubEntity.getTogalinfo().get(myPosition).getUnit());
                    // 记录配音的日期
                    Calendar cal = Calendar.getInstance();
                    // Calendar.MONTH counts from 0, hence the +1: March yields 2 and is saved as
                    // 3.
                    int month = cal.get(Calendar.MONTH);
                    month = month + 1;
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    togalinfoBean.setDay(String.valueOf(day));
                    togalinfoBean.setMonth(String.valueOf(month));
                    Log.i(TAG, togalinfoBean.getSubnum());
                    togalinfo.add(togalinfoBean);

                    // 取出本地的json并合并到当前的配音记录中
                    if (msg.getData().getString("str") != null) {
                        String string = msg.getData().getString("str");
                        myDubEntity = gson.fromJson(string, MyDubEntity.class);
                        // 合并对象
                        for (int i = 0; i < myDubEntity.getTogalinfo().size(); i++) {
                            togalinfo.add(myDubEntity.getTogalinfo().get(i));
                        }
                        // 删除本地记录中与当前id相同的旧数据
                        for (int i = 0; i < myDubEntity.getTogalinfo().size(); i++) {
                            if (togalinfoBean.getId() == myDubEntity.getTogalinfo().get(i).getId()) {
                                togalinfo.remove(i + 1);
                            }
                        }
                    }

                    // With no stored text, myDubEntity is still the empty instance built above and
                    // receives just the new entry.
                    myDubEntity.setTogalinfo(togalinfo);
                    final String jsonString = gson.toJson(myDubEntity);
                    Log.i(TAG, jsonString);
                    final MyDubEntity finalMyDubEntity = myDubEntity;
                    // 将合并后存放在本名为mydub的文件夹中
                    new Thread() {
                        @Override
                        public void run() {
                            // FileWriter without append truncates, so the whole file is replaced
                            // by the merged list.
                            File myjson = new File("/sdcard/zalrino/mydub/myjson.txt");
                            try {
                                BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(myjson));
                                String str = jsonString;
                                for (int i = 0; i < str.length(); i++) {
                                    bufferedWriter.write(str.charAt(i));// 存储到本地文件myjson.txt
                                }
                                // close flushes the buffered characters; only after it do they
                                // reach the file.
                                bufferedWriter.close();
                                // 通知跳转到我的配音页面
                                Message message = handler.obtainMessage(2);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("myDubEntity", finalMyDubEntity);
                                message.setData(bundle);
                                handler.sendMessage(message);

                            } catch (IOException e) {
                                e.printStackTrace();
                                handler.post(saveFailed);
                            }
                        }
                    }.start();

                    break;
                case INPUT_MY_JSON:// 读取文件
                    // Reads the stored record off the main thread and hands it to message 1, which
                    // merges it and writes it back.
                    new Thread() {
                        @Override
                        public void run() {
                            File myjson = new File("/sdcard/zalrino/mydub/myjson.txt");
                            try {
                                InputStream inputStream = new FileInputStream(myjson);
                                InputStreamReader inputReader = new InputStreamReader(inputStream);
                                BufferedReader bufferReader = new BufferedReader(inputReader);
                                // 分行读取
                                String line = null;
                                StringBuffer buffer = new StringBuffer();
                                // Lines are joined without separators, which JSON does not need
                                // between tokens.
                                while ((line = bufferReader.readLine()) != null)
                                    buffer.append(line);
                                String str = buffer.toString();
                                Log.i(TAG, str);
                                bufferReader.close();
                                inputReader.close();

                                Message message = handler.obtainMessage(1);
                                Bundle bundle = new Bundle();
                                // An empty file, as a write cut short leaves it, holds no entries.
                                if (str.length() > 0) {
                                    bundle.putString("str", str);
                                }
                                message.setData(bundle);
                                handler.sendMessage(message);

                            } catch (IOException e) {
                                e.printStackTrace();
                                handler.post(saveFailed);
                            }
                        }
                    }.start();
                    break;
                // Last step of the save chain: the dialog from save() closes, the my-dub list
                // opens with extra position 1, and this screen finishes.
                case 2:
                    S_DialogUtil.dismissDialog();
                    Intent intentNext = new Intent();
                    intentNext.setClass(DubStartDubActivity1.this, DubMyDubActivity.class);
                    intentNext.putExtra("position", 1);
                    startActivity(intentNext);
                    finish();
                    break;
            }
        }

    };

    // The record could not be read or written: the dialog closes and the user is told.
    private final Runnable saveFailed = new Runnable() {
        @Override
        public void run() {
            S_DialogUtil.dismissDialog();
            Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
        }
    };
    private int delayedNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        S_MyApplication app = (S_MyApplication) getApplication();
        app.activities.add(this);
        setContentView(R.layout.dub_activity_start_dub1);
        Log.i(TAG, "onCreate");
        initView();
        initDate();
    }

    // 请求配音数据，初始化列表和缓存目录
    private void initDate() {
        Log.i(TAG, "initDate");
        intent = getIntent();
        togalinfoBean = (MyDubEntity.TogalinfoBean) intent.getSerializableExtra("togalinfoBean");
        myPosition = intent.getIntExtra("position", -1);
        // 如果是本地缓存，则取其position，，就是要播放哪一项
        if (togalinfoBean != null) {
            myPosition = togalinfoBean.getPosition();
        }
        S_DialogUtil.showProgressDialog(this);

        // A request still running from an earlier call is dropped, so only one onSuccess fills
        // list.
        if (cancelable != null && !cancelable.isCancelled()) {
            cancelable.cancel();
        }
        // The host comes from the syslearning.host system property, with a fallback. Edition,
        // grade and term come from saved preferences.
        String IP = "http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":7007/index.aspx?edition=" + SharedPreferencesUtil.getEditionID()
                + "&grade=" + SharedPreferencesUtil.getGradeID() + "&term=" + SharedPreferencesUtil.getBookReelID();
        Log.i(TAG, "Ip.IP = " + IP);
        RequestParams params = new RequestParams(IP);
        params.setConnectTimeout(10000);
        cancelable = x.http().get(params, new CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "onSuccess");
                // 没有要播放的项时直接返回
                if (myPosition == -1 && togalinfoBean == null) {
                    Log.i(TAG, "onSuccess return");
                    return;
                }
                Gson gson = new Gson();
                // 外层对象
                dubEntity = gson.fromJson(result, DubEntity.class);

                // 数据为空时直接返回
                if (dubEntity.getTogalinfo() == null || dubEntity.getTogalinfo().size() == 0
                        || dubEntity.getTogalinfo().get(myPosition) == null
                        || dubEntity.getTogalinfo().get(myPosition).getSubinfo() == null
                        || dubEntity.getTogalinfo().get(myPosition).getSubinfo().size() == 0) {
                    return;
                }

                // 根据完整视频的路径创建存放下载资源的文件夹
                String path = dubEntity.getTogalinfo().get(myPosition).getFullvedio();
                File downloadDir = new File("/sdcard/zalrino/download/dub/" + path.substring(0, path.lastIndexOf("/")));
                File myDubDir = new File("/sdcard/zalrino/mydub/" + path.substring(0, path.lastIndexOf("/")));
                // 资源目录必须位于各自的根目录之内
                if (!isInsideDir(new File("/sdcard/zalrino/download/dub/"), downloadDir)
                        || !isInsideDir(new File("/sdcard/zalrino/mydub/"), myDubDir)) {
                    Log.i(TAG, "onSuccess invalid path");
                    return;
                }
                cachePath = downloadDir;
                if (!cachePath.exists()) {
                    cachePath.mkdirs();
                }
                // 在mydub文件夹中创建存放用户配音的目录
                myDubCachePath = myDubDir;
                if (!myDubCachePath.exists()) {
                    myDubCachePath.mkdirs();
                }
                // Beans are taken by reference, so play() reading dubEntity and the adapter
                // reading list see the same sentence objects.
                list.addAll(dubEntity.getTogalinfo().get(myPosition).getSubinfo());
                // 初始化列表项的状态
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setPlayingRecordType(false);
                }
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setDubPlayingType(false);
                }
                // 根据上一句和本句的结束时间确定progressmax，秒转换为毫秒
                for (int i = 0; i < list.size(); i++) {
                    endTime = (int) (1000
                            * dubEntity.getTogalinfo().get(myPosition).getSubinfo().get(i).getEntime());
                    if (i == 0) {
                        firstTime = 0;
                    } else {
                        firstTime = (int) (1000 * (dubEntity.getTogalinfo().get(myPosition)
                                .getSubinfo().get(i - 1).getEntime()));
                    }

                    list.get(i).setProgressmax((endTime - firstTime));
                }

                // Finish flags start false and are then restored from the saved record, if any,
                // which also seeds number.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setDubFinishType(false);
                }
                // 恢复本地记录的配音完成状态
                if (togalinfoBean != null) {
                    Log.i(TAG, togalinfoBean.toString());
                    // The stored subinfo list must not be longer than list. Its flags are copied
                    // by index onto the freshly loaded sentences, and number counts the done ones.
                    for (int i = 0; i < togalinfoBean.getSubinfo().size(); i++) {
                        list.get(i).setDubFinishType(togalinfoBean.getSubinfo().get(i).getDubFinishType());
                        if (list.get(i).getDubFinishType()) {
                            number++;
                        }
                    }
                }
                // 清除所有选中状态
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelectorType(false);
                }
                // Missing files show the progress bar once and start one download each. Present
                // files mark every row ready; the adapter reads these per-row download flags.
                File silentVideoLocal = new File(cachePath.getAbsolutePath() + "/" + dubEntity
                        .getTogalinfo().get(myPosition).getSilentvedio().replace("/", ""));
                File bgSoundLocal = new File(cachePath.getAbsolutePath() + "/" + dubEntity
                        .getTogalinfo().get(myPosition).getBgsound().replace("/", ""));
                File fullVideoLocal = new File(cachePath.getAbsolutePath() + "/" + dubEntity
                        .getTogalinfo().get(myPosition).getFullvedio().replace("/", ""));
                if (!bgSoundLocal.exists() || !silentVideoLocal.exists() || !fullVideoLocal.exists()) {
                    handler.sendEmptyMessage(SHOW_LOADING_PROGRESS);
                }
                // 判断本地存储中有没有背景音乐
                if (!bgSoundLocal.exists()) {
                    // 标记资源未下载
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setBgDownloadSuccess(false);
                    }
                    handler.sendEmptyMessage(DOWNLOAD_BG_SOUND);
                } else {
                    // 更改downloadSuccess文件是否存在的数据。
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setBgDownloadSuccess(true);
                    }
                }
                // 判断本地存储中有没有静音视频
                if (!silentVideoLocal.exists()) {
                    // 标记资源未下载
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setSlientVideoDownloadSuccess(false);
                    }
                    handler.sendEmptyMessage(DOWNLOAD_SILENT_VIDEO);
                } else {
                    // 更改downloadSuccess文件是否存在的数据。
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setSlientVideoDownloadSuccess(true);
                    }
                }
                // 判断本地存储中有没有原全部完整视频
                if (!fullVideoLocal.exists()) {
                    // 标记资源未下载
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setFullVideoDownloadSuccess(false);
                    }
                    // 下载原全部完整的视频
                    handler.sendEmptyMessage(DOWNLOAD_FULL_VIDEO);
                } else {
                    // 更改downloadSuccess文件是否存在的数据。
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setFullVideoDownloadSuccess(true);
                    }
                }

                // 播放原全部视频
                handler.sendEmptyMessage(PLAY_VIDEOVIEW);
                // 默认选中第一项
                list.get(0).setSelectorType(true);
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i(TAG, "onError", ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.i(TAG, "onCancelled");
            }

            @Override
            public void onFinished() {
                Log.i(TAG, "onFinished");
                // Called after success, error and cancel alike, so the dialog opened in initDate
                // closes here in each outcome.
                S_DialogUtil.dismissDialog();
            }
        });

    }

    // 判断目标路径是否位于指定目录之内
    private static boolean isInsideDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // 将播放视频的surfaceView和listView实例化并设置相应的监听器。
    private void initView() {
        pBar = (ProgressBar) findViewById(R.id.pbar);
        iv_go_back = (ImageView) findViewById(R.id.iv_go_back);
        bottomView = LayoutInflater.from(this).inflate(R.layout.dub_layout_bottomview, null);
        surfaceView = (SurfaceView) findViewById(R.id.sv_dub_startDub);
        // Keeps the screen on while the surface is shown.
        surfaceView.getHolder().setKeepScreenOn(true);
        // SurfaceListener builds a fresh player whenever a new surface appears.
        surfaceView.getHolder().addCallback(new SurfaceListener());
        listView = (ListView) findViewById(R.id.lv_dub_startDub);
        btn_preview = (Button) bottomView.findViewById(R.id.btn_dub_startDub_preview);
        myAdapter = new DubItemStartdubAdapter(this, list);
        listView.setAdapter(myAdapter);
        listView.addFooterView(bottomView);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        listView.setItemsCanFocus(false);
        listView.setSelector(R.drawable.dub_bg_layout_selector);
        // The adapter reports per-row start, stop and playback actions through these four
        // callbacks.
        myAdapter.setOnStartDubListener(this);
        myAdapter.setOnStopDubListener(this);
        myAdapter.setOnPlayRecorderListener(this);
        myAdapter.setOnStopRecorderListener(this);
        btn_preview.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 还有配音没完成. Without the lines (their request failed) there is nothing to preview.
                if (dubEntity == null || number < Integer.parseInt(dubEntity.getTogalinfo().get(myPosition).getSubnum())) {
                    Toast.makeText(getApplicationContext(), "配音未完成", Toast.LENGTH_SHORT).show();
                } else {
                    // Runs synchronously, so the merged file is written, or its error logged,
                    // before DubPreviewActivity starts.
                    appendAllAudio();
                    Intent intent = new Intent(DubStartDubActivity1.this, DubPreviewActivity.class);
                    // A fresh bean with metadata and date only; no finish flags are needed because
                    // every sentence is done at this point.
                    MyDubEntity.TogalinfoBean togalinfoBean = new MyDubEntity.TogalinfoBean();
                    togalinfoBean.setId(dubEntity.getTogalinfo().get(myPosition).getId());
                    togalinfoBean.setUnit(dubEntity.getTogalinfo().get(myPosition).getUnit());
                    togalinfoBean.setEntitle(dubEntity.getTogalinfo().get(myPosition).getEntitle());
                    togalinfoBean.setFullvedio(dubEntity.getTogalinfo().get(myPosition).getFullvedio());
                    togalinfoBean.setFaceimg(dubEntity.getTogalinfo().get(myPosition).getFaceimg());
                    // 配音的是哪一天
                    Calendar cal = Calendar.getInstance();
                    int month = cal.get(Calendar.MONTH);
                    month = month + 1;
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    togalinfoBean.setDay(String.valueOf(day));
                    togalinfoBean.setMonth(String.valueOf(month));

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("togalinfoBean", togalinfoBean);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Starts the save chain. A stored file goes INPUT_MY_JSON, then 1, then 2; a missing file goes
     * straight to 1, then 2. Message 2 or saveFailed closes the dialog shown here.
     */
    private void save() {
        S_DialogUtil.showProgressDialog(this);
        // 如果mydub文件夹不存在则创建一个新的mydub文件夹
        File path = new File("/sdcard/zalrino/mydub/");
        if (!path.exists()) {
            path.mkdirs();
        }
        // 如果myjson.txt文件已存在
        File myJsonFile = new File("/sdcard/zalrino/mydub/myjson.txt");
        if (myJsonFile.exists()) {
            handler.sendEmptyMessage(INPUT_MY_JSON);
        } else {
            handler.sendEmptyMessage(1);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        switch (scrollState) {
            case SCROLL_STATE_IDLE:// 空闲状态
                Log.i(TAG, "listView.getFirstVisiblePosition() = " + listView.getFirstVisiblePosition());
                Log.i(TAG, "SCROLL_STATE_IDLE:// 空闲状态");
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelectorType(false);
                }
                list.get(currentItem).setSelectorType(true);
                myAdapter.notifyDataSetChanged();
                listView.setSelection(currentItem);

                File silentVideoLocal = new File(cachePath.getAbsolutePath() + "/"
                        + dubEntity.getTogalinfo().get(myPosition).getSilentvedio().replace("/", ""));
                File bgSoundLocal = new File(cachePath.getAbsolutePath() + "/"
                        + dubEntity.getTogalinfo().get(myPosition).getBgsound().replace("/", ""));
                File fullVideoLocal = new File(cachePath.getAbsolutePath() + "/"
                        + dubEntity.getTogalinfo().get(myPosition).getFullvedio().replace("/", ""));
                if (silentVideoLocal.exists() && bgSoundLocal.exists() && fullVideoLocal.exists()) {
                    // Same row as before, so the current loop keeps running.
                    if (beforeItem != listView.getFirstVisiblePosition()) {
                        beforeItem = listView.getFirstVisiblePosition();

                        if ((timer != null) && (task != null)) {
                            timer.cancel();
                            timer = null;
                            task.cancel();
                            task = null;
                        }
                        if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
                            mediaPlayer.pause();
                        }

                        if (mediaPlayer != null) {
                            // Volume 0.9 makes playback audible again after recording or playback
                            // muted it to 0.
                            mediaPlayer.setVolume((float) 0.9, (float) 0.9);
                            play(currentItem);
                            currentPlayPosition = currentItem;
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "配音资源下载中，请稍候", Toast.LENGTH_SHORT).show();
                }

                break;
            case SCROLL_STATE_TOUCH_SCROLL:// 滚动时“触碰式滚动状态”
                break;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        currentItem = firstVisibleItem;
        this.totalItemCount = totalItemCount;
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        Log.i(TAG, "firstVisibleItem = " + firstVisibleItem);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i(TAG, "onItemClick");
        // The footer row (the preview button) is no sentence.
        if (position >= list.size()) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelectorType(false);
        }
        list.get(position).setSelectorType(true);
        myAdapter.notifyDataSetChanged();
        listView.setSelection(position);

        File silentVideoLocal = new File(cachePath.getAbsolutePath() + "/" + dubEntity.getTogalinfo()
                .get(myPosition).getSilentvedio().replace("/", ""));
        File bgSoundLocal = new File(cachePath.getAbsolutePath() + "/"
                + dubEntity.getTogalinfo().get(myPosition).getBgsound().replace("/", ""));
        File fullVideoLocal = new File(cachePath.getAbsolutePath() + "/"
                + dubEntity.getTogalinfo().get(myPosition).getFullvedio().replace("/", ""));
        if (silentVideoLocal.exists() && bgSoundLocal.exists() && fullVideoLocal.exists()) {
            if (beforeItem != position) {
                beforeItem = position;
                if ((timer != null) && (task != null)) {
                    timer.cancel();
                    timer = null;
                    task.cancel();
                    task = null;
                }
                if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
                    mediaPlayer.pause();
                }

                if (mediaPlayer != null) {
                    mediaPlayer.setVolume((float) 0.9, (float) 0.9);
                    play(position);
                    currentPlayPosition = position;
                }
                if (audioMediaPlayer != null && (audioMediaPlayer.isPlaying())) {
                    audioMediaPlayer.pause();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "配音资源下载中，请稍候", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onPlayRecorder(int position) {
        listView.setEnabled(false);
        list.get(position).setPlayingRecordType(true);
        myAdapter.notifyDataSetChanged();
        if ((timer != null) && (task != null)) {
            timer.cancel();
            timer = null;
            task.cancel();
            task = null;
        }
        if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
            mediaPlayer.pause();
        }

        if (mediaPlayer != null) {
            // Muted so only the user's voice is heard against the picture.
            mediaPlayer.setVolume((float) 0, (float) 0);
            play(position);
        }
        // 初始化播放器
        try {
            // The name matches what onStartDub wrote, audio<position>.mp4 in myDubCachePath. A
            // missing or unreadable file ends the method here without audio.
            audioMediaPlayer = MediaTools
                    .createAudioPlayer(myDubCachePath.getAbsolutePath() + "/audio" + position + ".mp4");
            audioMediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // 录音播放完毕后释放播放器并暂停视频
        audioMediaPlayer.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                audioMediaPlayer.stop();
                audioMediaPlayer.release();
                audioMediaPlayer = null;
                if ((timer != null) && (task != null)) {
                    timer.cancel();
                    timer = null;
                    task.cancel();
                    task = null;
                }
                if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
                    mediaPlayer.pause();
                }
            }
        });

    }

    @Override
    public void onStopRecorder(int position) {
        listView.setEnabled(true);
        list.get(position).setPlayingRecordType(false);
        myAdapter.notifyDataSetChanged();
        if ((timer != null) && (task != null)) {
            timer.cancel();
            timer = null;
            task.cancel();
            task = null;
        }
        if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
            mediaPlayer.pause();
        }
        if (audioMediaPlayer != null && (audioMediaPlayer.isPlaying())) {
            audioMediaPlayer.pause();
        }

    }

    @Override
    public void onStartDub(int position) {
        Log.i(TAG, "onStartDub");
        currentDubPosition = position;
        listView.setEnabled(false);
        if ((timer != null) && (task != null)) {
            timer.cancel();
            timer = null;
            task.cancel();
            task = null;
        }
        if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
            mediaPlayer.pause();
        }

        if (mediaPlayer != null) {
            mediaPlayer.setVolume((float) 0, (float) 0);
            play(position);
        }

        // 开始录音，已有的录音文件先删除
        File file = new File(myDubCachePath.getAbsolutePath() + "/audio" + position + ".mp4");
        if (file.exists()) {
            file.delete();
        }

        // MediaRecorder needs this order: source, output format, encoder, file, prepare, start.
        // Setting the encoder before the format throws IllegalStateException.
        mRecorder = new MediaRecorder();// 创建MediaRecorder
        mRecorder.reset();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setOutputFile(myDubCachePath.getAbsolutePath() + "/audio" + position + ".mp4");
        try {
            // On failure the recorder is released and nulled, so onStopDub and onDestroy skip it.
            mRecorder.prepare();// 准备录制
        } catch (IOException e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
            Toast.makeText(getApplicationContext(), "录音失败", Toast.LENGTH_SHORT).show();
            return;
        }
        mRecorder.start();// 开始录制

    }

    @Override
    public void onStopDub(int position, boolean dubPlayingType) {
        myDubPlayingType = dubPlayingType;
        listView.setEnabled(true);
        if (!dubPlayingType) {
            if (mRecorder != null) {
                mRecorder.stop();
                mRecorder = null;
            }
        }
        Log.i(TAG, "onStopDub position = " + position);
        // 标记该句配音完成
        list.get(position).setDubFinishType(true);
        list.get(position).setDubPlayingType(false);
        myAdapter.notifyDataSetChanged();

        if ((timer != null) && (task != null)) {
            timer.cancel();
            timer = null;
            task.cancel();
            task = null;
        }
        if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
            mediaPlayer.pause();
        }
        if (audioMediaPlayer != null && (audioMediaPlayer.isPlaying())) {
            audioMediaPlayer.pause();
        }
        // number is the count of recorded sentences (a retaken one counts once). The preview check
        // and appendAllAudio read it.
        number = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDubFinishType()) {
                number++;
            }
        }
    }

    /**
     * Builds the paths audio0 through audio(number-1) in sentence order, e.g. number 3 gives
     * audio0.mp4, audio1.mp4 and audio2.mp4. Preview only calls this once number has reached
     * subnum. mergeAudio closes the dialog opened here.
     */
    private void appendAllAudio() {
        Log.i(TAG, "appendAllAudio");
        S_DialogUtil.showProgressDialog(this);
        // 取出路径数组
        String[] audios = new String[number];
        for (int i = 0; i < number; i++) {
            audios[i] = myDubCachePath.getAbsolutePath() + "/audio" + i + ".mp4";
        }

        // 先拼接音频
        mergeAudio(audios);

    }

    /**
     * Adds one appended voice track to the silent video and writes the result into myDubCachePath
     * under the full video's flattened name. AppendTrack plays the takes one after another, adding
     * no gaps or offsets.
     */
    private void mergeAudio(String[] audios) {
        Log.i(TAG, "mergeAudio");
        try {
            // 获取静音视频
            Movie countVideo = MovieCreator
                    .build(cachePath.getAbsolutePath() + "/"
                            + dubEntity.getTogalinfo().get(myPosition).getSilentvedio().replace("/", ""));
            Track[] tracks = new Track[audios.length];
            // 取出所有录音的音轨
            for (int i = 0; i < audios.length; i++) {
                Log.i(TAG, audios[i]);
                Movie countAudioEnglish = MovieCreator.build(audios[i]);
                // 录音只有一个音轨,所以用getTracks().get(0)就可以了
                Track audioTrackEnglish = countAudioEnglish.getTracks().get(0);
                tracks[i] = audioTrackEnglish;
            }
            // 用AppendTrack将所有录音拼接成一个音轨并加入视频
            Track tracksTrack = new AppendTrack(tracks);

            countVideo.addTrack(tracksTrack);

            Container out = new DefaultMp4Builder().build(countVideo);

            // Overwrites any earlier merge. finally closes the stream even when writing fails.
            FileOutputStream fos = new FileOutputStream(
                    new File(myDubCachePath.getAbsolutePath() + "/"
                            + dubEntity.getTogalinfo().get(myPosition).getFullvedio().replace("/", "")));

            try {
                out.writeContainer(fos.getChannel());
            } finally {
                fos.close();
            }

        } catch (IOException e) {
            // Errors are only logged; the dialog below closes either way.
            e.printStackTrace();
        }
        S_DialogUtil.dismissDialog();
    }

    /**
     * Loops one sentence: every endTime - firstTime ms a timer thread starts the player and seeks
     * to the previous sentence's end. Sentence 2 with ends 3.5 s and 6.2 s seeks to 3500 every
     * 2700 ms. Callers cancel any earlier timer first. The period must be positive, because Timer
     * rejects zero or less.
     */
    private void play(int position) {
        // 根据上一句的结束时间和本句的结束时间设置播放区间
        startTime = (int) (1000 * dubEntity.getTogalinfo().get(myPosition).getSubinfo().get(position)
                .getStarttime());
        endTime = (int) (1000
                * dubEntity.getTogalinfo().get(myPosition).getSubinfo().get(position).getEntime());
        if (position == 0) {
            firstTime = 0;
        } else {
            firstTime = (int) (1000 * (dubEntity.getTogalinfo().get(myPosition).getSubinfo()
                    .get(position - 1).getEntime()));
        }
        timer = new Timer();
        task = new TimerTask() {

            @Override
            public void run() {
                // 从本句的起始位置开始播放
                mediaPlayer.start();
                mediaPlayer.seekTo(firstTime);
            }

        };
        // 每隔endtime - firsttime毫秒重新播放一次本句
        timer.schedule(task, 0, endTime - firstTime);

    }

    /**
     * While the last dubbed row is still recording, leaving is refused with a toast. Otherwise at
     * least one done sentence brings up the save dialog, and none finishes at once.
     */
    public void onClickBack(View v) {
        if (currentDubPosition != -1) {
            if (list.get(currentDubPosition).getDubPlayingType()) {
                Toast.makeText(getApplicationContext(), "请稍候", Toast.LENGTH_SHORT).show();
            } else {
                if (number != 0) {
                    showDialog();
                } else {
                    finish();
                }
            }
        } else {
            if (number != 0) {
                showDialog();
            } else {
                finish();
            }
        }

    }

    // 自定义提示选择对话框
    private void showDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dub_layout_custom_dialog, null);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        TextView tv_continue = (TextView) contentView.findViewById(R.id.tv_continue);
        TextView tv_save = (TextView) contentView.findViewById(R.id.tv_save);
        TextView tv_back = (TextView) contentView.findViewById(R.id.tv_back);
        tv_continue.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_save.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
                dialog.dismiss();
            }
        });
        tv_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    // surface创建后初始化视频播放器
    public class SurfaceListener implements Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "surfaceCreated");
            // Before onSuccess there is nothing to play. PLAY_VIDEOVIEW builds the first player
            // once the files exist.
            if (cachePath != null && dubEntity != null) {
                try {
                    // The player built for the earlier surface is let go before its successor.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = MediaTools.buildVedioPlayer(
                            cachePath.getAbsolutePath() + "/"
                                    + dubEntity.getTogalinfo().get(myPosition).getFullvedio().replace("/", ""),
                            holder);

                    // 如果myVideoPosition不等于-1，说明之前暂停时记录了播放的位置。
                    if (myVideoPosition != -1) {
                        play(myVideoPosition);
                        currentPlayPosition = myVideoPosition;
                        myVideoPosition = -1;
                    } else {
                        play(0);
                        currentPlayPosition = 0;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }

    }

    @Override
    protected void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        Log.i(TAG, myVideoPosition + "");

        super.onResume();

    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        Log.i(TAG, currentPlayPosition + "");

        if ((mediaPlayer != null)) {
            myVideoPosition = currentPlayPosition;
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        if ((timer != null) && (task != null)) {
            timer.cancel();
            timer = null;
            task.cancel();
            task = null;
        }
        if (audioMediaPlayer != null && (audioMediaPlayer.isPlaying())) {
            audioMediaPlayer.pause();
        }
        super.onPause();

    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onRestart() {
        Log.i(TAG, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (audioMediaPlayer != null) {
            audioMediaPlayer.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // 停止音频的Recorder
        if (mRecorder != null) {
            mRecorder.release();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }
        if (handler.hasMessages(PLAY_VIDEOVIEW)) {
            handler.removeMessages(PLAY_VIDEOVIEW);
        }
        myAdapter.myFinish();
        if (fullVideoCancelable != null && !fullVideoCancelable.isCancelled()) {
            fullVideoCancelable.cancel();
        }
        if (silentVideoCancelable != null && !silentVideoCancelable.isCancelled()) {
            silentVideoCancelable.cancel();
        }
        if (bgSoundCancelable != null && !bgSoundCancelable.isCancelled()) {
            bgSoundCancelable.cancel();
        }
        if (cancelable != null && !cancelable.isCancelled()) {
            cancelable.cancel();
        }
        super.onDestroy();
    }

    /**
     * Downloads the silent video into cachePath under its flattened name, resuming a partial file.
     * Success sets every row's flag, and onFinished, which follows success and failure, asks
     * PLAY_VIDEOVIEW to check again.
     */
    private void downloadSilentVideo() {

        final File silentVideoLocal = new File(cachePath.getAbsolutePath() + "/"
                + dubEntity.getTogalinfo().get(myPosition).getSilentvedio().replace("/", ""));
        if ((silentVideoCancelable != null && !silentVideoCancelable.isCancelled())) {
            silentVideoCancelable.cancel();
        }
        String url = "http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":7008/"
                + dubEntity.getTogalinfo().get(myPosition).getSilentvedio();
        RequestParams params = new RequestParams(url);
        params.setConnectTimeout(10000);
        params.setAutoResume(true);// 下载的文件支持断点续传
        params.setSaveFilePath(silentVideoLocal.getAbsolutePath());
        silentVideoCancelable = x.http().get(params, new CommonCallback<File>() {
            @Override
            public void onSuccess(File file) {
                Log.i(TAG, "下载silentVideo成功");
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSlientVideoDownloadSuccess(true);
                }
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Toast.makeText(getApplicationContext(), "配音资源加载失败，请确认网络后重试", Toast.LENGTH_SHORT).show();
                Log.i(TAG, "下载silentVideo失败" + throwable);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // The cancel exception's text is shown as it is.
                Toast.makeText(getApplicationContext(), cex + "", Toast.LENGTH_SHORT).show();
                Log.i(TAG, "silentVideo取消");
            }

            @Override
            public void onFinished() {
                Log.i(TAG, "silentVideo结束");
                handler.sendEmptyMessage(PLAY_VIDEOVIEW);
            }
        });
    }

    /**
     * Same flow as the silent video download, for the background sound. A cancel is only logged.
     */
    private void downloadBgsound() {
        final File bgsoundLocal = new File(cachePath.getAbsolutePath() + "/"
                + dubEntity.getTogalinfo().get(myPosition).getBgsound().replace("/", ""));
        if ((bgSoundCancelable != null && !bgSoundCancelable.isCancelled())) {
            bgSoundCancelable.cancel();
        }
        String url = "http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":7008/"
                + dubEntity.getTogalinfo().get(myPosition).getBgsound();
        RequestParams params = new RequestParams(url);
        params.setConnectTimeout(10000);
        params.setAutoResume(true);// 下载的文件支持断点续传
        params.setSaveFilePath(bgsoundLocal.getAbsolutePath());
        bgSoundCancelable = x.http().get(params, new CommonCallback<File>() {
            @Override
            public void onSuccess(File file) {
                Log.i(TAG, "下载Bgsound成功");
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setBgDownloadSuccess(true);
                }
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Toast.makeText(getApplicationContext(), "配音资源加载失败，请确认网络后重试", Toast.LENGTH_SHORT).show();
                Log.i(TAG, "下载Bgsound失败" + throwable);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.i(TAG, "Bgsound取消");
            }

            @Override
            public void onFinished() {
                Log.i(TAG, "Bgsound结束");
                handler.sendEmptyMessage(PLAY_VIDEOVIEW);
            }
        });
    }

    /**
     * Same flow for the full video, the file both the player and the saved record refer to.
     */
    private void downloadFullVideo() {
        final File fullVideoLocal = new File(cachePath.getAbsolutePath() + "/"
                + dubEntity.getTogalinfo().get(myPosition).getFullvedio().replace("/", ""));
        if ((fullVideoCancelable != null && !fullVideoCancelable.isCancelled())) {
            fullVideoCancelable.cancel();
        }
        String url = "http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":7008/"
                + dubEntity.getTogalinfo().get(myPosition).getFullvedio();
        RequestParams params = new RequestParams(url);
        params.setConnectTimeout(10000);
        params.setAutoResume(true);// 下载的文件支持断点续传
        params.setSaveFilePath(fullVideoLocal.getAbsolutePath());
        fullVideoCancelable = x.http().get(params, new CommonCallback<File>() {
            @Override
            public void onSuccess(File file) {
                Log.i(TAG, "下载视频成功");
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setFullVideoDownloadSuccess(true);
                }
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Toast.makeText(getApplicationContext(), "配音资源加载失败，请确认网络后重试", Toast.LENGTH_SHORT).show();
                Log.i(TAG, "下载失败" + throwable);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.i(TAG, "取消");
            }

            @Override
            public void onFinished() {
                Log.i(TAG, "结束");
                handler.sendEmptyMessage(PLAY_VIDEOVIEW);
            }
        });
    }

    // 返回键：已有配音时弹出提示框，否则直接退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    handled = true;
                    if (number != 0) {
                        showDialog();
                    } else {
                        finish();
                    }
                } else {
                    handled = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

}
