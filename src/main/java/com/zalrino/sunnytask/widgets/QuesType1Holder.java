/*
 * Shows one read-aloud question as a pager page and runs its practice cycle. The page is filled
 * from a Question, and the mode string picks which controls stay active. Tapping the record button
 * plays the reference audio. When playback completes, a voice evaluation starts with a countdown
 * sized from that audio's length. The evaluation callbacks turn the result into a score, which is
 * either posted to a save endpoint (homework and wrong-question redo) or shown directly. Click
 * handlers, media listeners, the countdown task and SDK callbacks all post messages to one
 * Handler, and the record button's tag (0 idle, 1 playing the reference, 2 recording) is the
 * shared state they read and reset.
 */
package com.zalrino.sunnytask.widgets;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.reading.data.EvaluateResult;
import com.king.reading.util.VoiceEvaluate;
import com.king.syslearning.R;
import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.bean.QuestionTypes;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.myview.BorderImageView;
import com.zalrino.sunnytask.myview.S_HelpDialog;
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.ImageUtil;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.S_Values;
import com.zalrino.sunnytask.utils.S_VoiceEvaluate;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 推荐作业：M1
 */
public class QuesType1Holder extends QuesBaseHolder implements IOralEvalSDK.ICallback, View.OnClickListener, OnViewPagerListioner {
    private final String TAG = "QuesType1Holder";
    private TextView title, count, recordTimes, word, tips, tis_begin, currentScore, currentScoreUnit, encourage;
    private RelativeLayout include_record, layoutCountTips;
    private BorderImageView picture;
    private ProgressButton record;
    private ImageButton playback;
    private ImageView recordFinish, help, expression;
    private ImageUtil utils;
    /**
     * One Timer per holder. Each evaluation schedules a fresh countdown task on it.
     */
    private Timer timer;
    private S_VoiceEvaluate voiceEvaluate;
    int position, OnItemClickPosition, correctSelect;      // 记录位置
    private Question pages;                // 记录模板内容
    private String type;        // 学生作业，教师作业，学生详情，教师详情
    TimerTask countDownTask;
    /**
     * Countdown budget shared by every instance, because it is static. The countdown task lowers
     * it by 3 on each 4 ms tick, and clearDuration sets it to 0 to end a recording early.
     */
    private static int duration = 0;
    private Handler handler;
    private EvaluateResult parseJsonResult;
    /**
     * When true, onStop ignores the evaluation result and takes the scoring-failed path instead of
     * saving a score. Cancel paths set it, and error and failure paths clear it so the next
     * attempt can be scored.
     */
    private boolean evaluateCancel;
    private TextView tipsCount;
    private TextView tipsTitle1, tipsTitle2, tipsTitle3;
    private int maxPagesSize;    // M1题目个数
    /**
     * Passed to setScoreDisplay as its mode: 1 shows the submitted-style result and any other
     * value shows the score bands.
     */
    private int isSubmit = 0;    //是否提交
    private LayoutInflater inflater;
    private MyProgressDialog dialog;
    private int playbackIndex = 0;
    private int isFinish = 1;

    /**
     * Registers this holder as the activity's pager listener, then builds the view. The Handler is
     * created before initialize, so it exists before any listener attached there can post to it.
     * DateDiff.setStartTime starts the clock that uploads later report as SpendTime.
     */
    public QuesType1Holder(Context context, Question mPages, int mPosition, int mMaxPagessize, String mType) {
        S_TaskDetailActivity.setmViewPagerListioner(this);
        setType(QuestionTypes.M1.toString());
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContext(context);
        pages = mPages;
        position = mPosition;
        type = mType;
        utils = new ImageUtil(context);
        voiceEvaluate = new S_VoiceEvaluate(context);
        voiceEvaluate.setCallback(this);
        this.maxPagesSize = mMaxPagessize;
        createHandler();
        initialize();
        timer = new Timer();
        DateDiff.setStartTime();
        // The help dialog opens automatically only on the first page and only while the saved flag
        // is false. help() sets that flag, so the dialog appears once.
        if (position == 0 && !SharedPreferencesUtil.getM1M2()) {
            help();
        }
    }

    /**
     * Inflates the page and binds its views, then branches on the mode string. Homework and redo
     * modes get the record and playback click handlers. The two detail modes get playback only,
     * with the record button made unclickable. The wrong-rate view gets neither.
     */
    private void initialize() {

        setContainer(inflater.inflate(R.layout.item_homework_type1, null));
        record = (ProgressButton) getContainer().findViewById(R.id.imageButton_record);
        recordFinish = (ImageView) getContainer().findViewById(R.id.imageView_record_times_finish);
        playback = (ImageButton) getContainer().findViewById(R.id.imageButton_playback);
        picture = (BorderImageView) getContainer().findViewById(R.id.imageView_pic);
        picture.setVisibility(View.VISIBLE);
        word = (TextView) getContainer().findViewById(R.id.textView_word);
        tips = (TextView) getContainer().findViewById(R.id.textView_evaluate_tips);
        tips.setVisibility(View.INVISIBLE);
        title = (TextView) getContainer().findViewById(R.id.description_view);
        count = (TextView) getContainer().findViewById(R.id.textView_count_title);
        count.setVisibility(View.VISIBLE);
        help = (ImageView) getContainer().findViewById(R.id.imageview_help);
        help.setVisibility(View.VISIBLE);
        help.setOnClickListener(this);
        tis_begin = (TextView) getContainer().findViewById(R.id.tis_begin);
        layoutCountTips = (RelativeLayout) getContainer().findViewById(R.id.include_count_tips);  //次数，成绩布局
        tipsCount = (TextView) getContainer().findViewById(R.id.textView_tips_count);  // 剩余次数显示
        recordTimes = (TextView) getContainer().findViewById(R.id.textView_record_times);
        tipsTitle1 = (TextView) getContainer().findViewById(R.id.textView_tips_title1);
        tipsTitle2 = (TextView) getContainer().findViewById(R.id.textView_tips_title2);
        tipsTitle3 = (TextView) getContainer().findViewById(R.id.textView_tips_title3);
        setResult((RelativeLayout) getContainer().findViewById(R.id.relativeLayout_result));
        currentScore = (TextView) getContainer().findViewById(R.id.textView_current_score);
        expression = (ImageView) getContainer().findViewById(R.id.imageView_expression);
        encourage = (TextView) getContainer().findViewById(R.id.textView_encourage);
        currentScoreUnit = (TextView) getContainer().findViewById(R.id.textView_current_score_unit);
        getResult().setVisibility(View.GONE);
        setCountTipsVisibility(false);
        // For position 0 and maxPagesSize 5, the title reads "1、<title>(1/5)".
        title.setText((position + 1) + "、" + pages.getQuestionTitle() + "(" + (position + 1) + "/" + maxPagesSize + ")");
        count.setText("至少跟读" + pages.getRound() + "遍");
        word.setText(pages.getQuestionContent());        //设置单词内容

        utils.selectImageSourceDisplay2(picture, pages.getQuestionID(), pages.getImgUrl());
        // A student answer means the question was already finished. In that case the done tick,
        // the full round count, the saved score and that answer's audio for playback are restored.
        if (type.equals("StuDoWork")) {//学生做作业
            if (pages.getStuAnswer() != null) {
                pages.setDone(true);

                setCountTipsVisibility(true);
                countFinished();
                pages.setDoTimes(pages.getRound());
                setDoTimesDisplay("√");
                setScoreDisplay(pages.getStuAnswer().getStuScore(), isSubmit, pages.getStuAnswer() != null ? true : false);
                getResult().setVisibility(View.VISIBLE);
                // Hides the status prompt. Because visibility is false, the text only matters the
                // next time the prompt is shown.
                setTis_begin("录音中...", false);
                pages.setCurrScoreUrl(pages.getStuAnswer().getAnswer());
                setPlaybackVisibility(true);
            } else if (pages.getReadRecordList() != null) {
                setScoreDisplay(Float.valueOf(pages.getReadRecordList().get(pages.getReadRecordList().size() - 1).getStuScore()), isSubmit, pages.getStuAnswer() != null ? true : false);
                getResult().setVisibility(View.VISIBLE);
                setTis_begin("录音中...", false);

                setCountTipsVisibility(true);
                // Remaining reads equal the required rounds minus the saved records. For example,
                // a round of 3 with 1 record shows 2.
                setCountTips(pages.getRound() - pages.getReadRecordList().size());
                setDoTimesDisplay(pages.getRound() - pages.getReadRecordList().size());
                setPlaybackVisibility(true);
                pages.setCurrScoreUrl(pages.getReadRecordList().get(pages.getReadRecordList().size() - 1).getStuAnswer());
                // doTimes resumes from the number of saved reads, so the next upload sends Round
                // as that count plus one.
                pages.setDoTimes(pages.getReadRecordList().size());
            }
            // Attaches the click handlers that drive recording and playback for the homework flow.
            Logic();
            playback();
        } else if (type.equals("StuDetails") || type.equals("TeaDetail")) {    // 学生跟读详情，老师布置作业详情

            playback();
            if (pages.getStuAnswer() != null) {
                setCountTipsVisibility(true);
                setPlaybackVisibility(true);
                countFinished();
                pages.setDoTimes(pages.getRound());
                setDoTimesDisplay("√");
                setScoreDisplay(pages.getStuAnswer().getStuScore(), isSubmit, pages.getStuAnswer() != null ? true : false);
                getResult().setVisibility(View.VISIBLE);
                setTis_begin("录音中...", false);
                getRecord().setClickable(false);
                pages.setCurrScoreUrl(pages.getStuAnswer().getAnswer());
            } else if (pages.getReadRecordList() != null) {
                setScoreDisplay(Float.valueOf(pages.getReadRecordList().get(pages.getReadRecordList().size() - 1).getStuScore()), isSubmit, pages.getStuAnswer() != null ? true : false);
                getResult().setVisibility(View.VISIBLE);
                setTis_begin("录音中...", false);

                setCountTipsVisibility(true);
                setPlaybackVisibility(true);
                setCountTipsVisibility(true);
                setCountTips(pages.getRound() - pages.getReadRecordList().size());
                setDoTimesDisplay(pages.getReadRecordList().size());

                setPlaybackVisibility(true);
                pages.setCurrScoreUrl(pages.getReadRecordList().get(pages.getReadRecordList().size() - 1).getStuAnswer());
                pages.setDoTimes(pages.getReadRecordList().size());
                getRecord().setClickable(false);
            } else {
                setTis_begin("录音中...", false);
                // No answer and no records: the literal 1 selects the submitted-style result, and
                // isFinish is false, so the crying face and the not-reached text appear.
                setScoreDisplay(0, 1, pages.getStuAnswer() != null ? true : false);
                getRecord().setClickable(false);
                setCountTipsVisibility(false);
                setPlaybackVisibility(false);
            }
        } else if (type.equals("reDone")) {//错题重做
            Logic();
            playback();
        } else if (type.equals("hightWrongLook")) {
            getResult().setVisibility(View.VISIBLE);
            currentScore.setVisibility(View.GONE);
            currentScoreUnit.setVisibility(View.GONE);
            setTis_begin("录音中...", false);

            expression.setBackgroundResource(R.drawable.exercise_result_cry);
            encourage.setText("错误率：" + pages.getWrongRate() + "%");
        }
    }

    /**
     * Stores tag 0 on the record button and installs its click handler, which branches on that
     * tag. The handler never sets tag 1 itself; playVoiceType1 sets it when the reference audio
     * starts, and the evaluate message sets 2.
     */
    public void Logic() {                // 录音键，录音状态显示，老师布置作业完成处理
        getRecord().setTag(0);

        getRecord().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //录音按钮点击：0 开始播放原音，1 停止播放，2 取消录音
                if (((Integer) v.getTag()).intValue() == 0) {
                    setTipsVisibility(false);
                    // Routed through the handler so the playback setup runs in handleMessage, like
                    // every other state change.
                    handler.sendEmptyMessage(S_Values.VOICE_PLAY_EXERCISE_TYPE1);
                } else if (((Integer) v.getTag()).intValue() == 1) {
                    v.setTag(0);
                    handler.sendEmptyMessage(S_Values.VOICE_PLAY_EXERCISE_CANCEL);
                } else if (((Integer) v.getTag()).intValue() == 2) {
                    v.setTag(0);
                    if (pages != null) {
                        evaluateCancel = true;
                        clearDuration();
                        setRecordPressedBg(false);
                        setTipsVisibility(false);
                        setTis_begin("点击开始", true);
                    }
                }
            }
        });
    }

    /**
     * Toggles playback of the current attempt's audio through the playback button's tag. Tag 1 is
     * set right after posting the play message, so a second tap stops playback; the completion
     * listener puts it back to 0.
     */
    private void playback() {
        getPlayback().setTag(0);
        getPlayback().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((Integer) v.getTag()).intValue() == 0) {
                    handler.sendEmptyMessage(S_Values.VOICE_PLAYBACK_EXERCISE_TYPE1);
                    v.setTag(1);
                } else if (((Integer) v.getTag()).intValue() == 1) {
                    MediaPlayerUtil.stop();
                    getPlayback().setBackgroundResource(R.drawable.replay_default);
                    v.setTag(0);
                }
            }
        });
    }

    //viewpager的切换监听事件
    @Override
    public void onPageChange() {
        // Switching pages stops any media and resets a half-finished play or recording. It then
        // offers help if it has not been shown yet.
        setRecordButtonState();
        if (!SharedPreferencesUtil.getM1M2()) {
            help();
        }
    }

    //页面停留与滑动的监听事件
    @Override
    public void onState(boolean isStay) {
        // The cancel flag is based on the stay state from before this call, because setStay only
        // records the new value afterward.
        if (!isStay()) {
            evaluateCancel = true;
        } else {
            evaluateCancel = false;
        }
        setRecordButtonState();
        setStay(isStay);
        // The replay icon is reset because setRecordButtonState has just stopped any playback.
        getPlayback().setBackgroundResource(R.drawable.replay_default);
    }

    //点击交卷的时候要执行的结果
    @Override
    public boolean onResult() {
        //  换题的时候停止播放录音
        if (((Integer) getRecord().getTag()).intValue() == 1) {
            getRecord().setTag(0);
            handler.sendEmptyMessage(S_Values.VOICE_PLAY_EXERCISE_CANCEL);
        } else if (((Integer) getRecord().getTag()).intValue() == 2) {
            getRecord().setTag(0);
            evaluateCancel = true;
            clearDuration();
            setRecordPressedBg(false);
            setTipsVisibility(false);
            setTis_begin("点击开始", true);
        }
        return pages.isDone();
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first. This class adds only the help icon.
        super.onClick(v);
        //弹出对话框
        switch (v.getId()) {
            case R.id.imageview_help:
                help();
                break;
        }
    }

    //弹出对话框的处理
    private void help() {
        setRecordButtonState();

        S_HelpDialog.DialogListener listener = new S_HelpDialog.DialogListener() {
            @Override
            public void getText(int item, int position) {

            }
        };
        Dialog dlg = new S_HelpDialog(getContext(), listener, R.style.auth_dialog, "");
        dlg.setCancelable(false);
        dlg.show();
        // Saving the flag stops both the constructor and onPageChange from opening help again.
        SharedPreferencesUtil.saveM1M2(true);
    }

    //各种情况处理的界面
    private void createHandler() {
        // The no-argument Handler binds to the Looper of the thread that runs the constructor.
        // Posts from the Timer thread, media listeners and SDK callbacks therefore update views in
        // handleMessage.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case S_Values.VOICE_PLAY_EXERCISE_TYPE1:    // 播放原音
                        playVoiceType1();
                        break;
                    // The reference audio has finished, so recording starts. The progress maximum
                    // is the duration set when that audio was prepared. For a 5000 ms clip the
                    // duration is 6500, which takes about 2167 ticks of 4 ms, roughly 8.7 s,
                    // before the stop message.
                    case S_Values.VOICE_EVALUATE_EXERCISE_TYPE1:    // 原音播放完毕，开始录音评测
                        getTips().setVisibility(View.VISIBLE);
                        getTips().setText(getContext().getResources().getString(R.string.press_to_start_record));
                        getRecord().setTag(2);
                        getRecord().setMax(duration);
                        // A new TimerTask is needed each time, because a TimerTask that was
                        // already scheduled cannot be scheduled again.
                        createCountDownTask();
                        timer.scheduleAtFixedRate(countDownTask, 0, 4);
                        voiceEvaluate.evaluate(pages.getQuestionContent(), pages.getMp3Url());
                        break;
                    case S_Values.STOP_EVALUATE_EXERCISE:    // 录音时间到，停止评测
                        // The fetching-score prompt appears only if the button is still recording.
                        // After a cancel the tag is already 0, so the prompt stays as the cancel
                        // left it.
                        if (((Integer) getRecord().getTag()).intValue() != 0) {
                            setTis_begin("获取分数中...", true);
                        }
                        // Stopping the SDK leads to onStop, which either posts the score or posts
                        // the scoring-failed message.
                        voiceEvaluate.stopIOralEvalSDK();
                        break;
                    case S_Values.VOICE_EVALUATE_COUNTDOWN_TYPE1:    // 录音进度
                        // arg1 is the remaining duration, so the button's progress counts down
                        // from its maximum toward zero.
                        getRecord().setProgress(msg.arg1);
                        if (((Integer) getRecord().getTag()).intValue() != 0) {
                            setTis_begin("录音中...", true);
                        }
                        break;
                    case S_Values.VOICE_PLAY_EXERCISE_CANCEL:    // 停止播放原音
                        setTis_begin("点击开始", true);
                        MediaPlayerUtil.stop();
                        setRecordPressedBg(false);
                        break;
                    case S_Values.HOMEWORK_SAVE_READRECORD_TYPE1:    //上传评测结果
                        // obj carries the recorded file path and arg1 the integer score, both set
                        // in onStop.
                        uploadWorkAnswer((String) msg.obj, msg.arg1);
                        break;
                    case S_Values.HOMEWORK_EVALUATE_RESULT_TYPE1:    // 更新按钮与成绩显示
                        getRecord().setBackgroundResource(R.drawable.s_record_exercise);
                        getRecord().setTag(0);
                        setPlaybackVisibility(true);
                        setTipsVisibility(false);
                        setTis_begin("录音中...", false);

                        // Counts one finished read. For a round of 3, the first two reads raise
                        // doTimes to 1 and then 2 and show 2 and then 1 remaining. On the third
                        // read 2 + 1 >= 3, so the page shows the tick and is marked done, and
                        // doTimes is not raised further.
                        if (pages.getDoTimes() + 1 >= pages.getRound()) {
                            countFinished();
                            setDoTimesDisplay("√");
                            pages.setDone(true);
                        } else {
                            pages.setDoTimes(pages.getDoTimes() + 1);
                            setDoTimesDisplay(pages.getRound() - pages.getDoTimes());
                            setCountTips(pages.getRound() - pages.getDoTimes());
                        }
                        setScoreDisplay(pages.getOnceTimeScore(), isSubmit, pages.getStuAnswer() != null ? true : false);
                        // Restarts the timer, so the next upload's SpendTime covers only the
                        // following attempt.
                        DateDiff.setStartTime();
                        break;
                    case S_Values.VOICE_PLAYBACK_EXERCISE_TYPE1:    // 回放录音
                        getPlayback().setBackgroundResource(R.drawable.replay_pressed);
                        setTis_begin("", false);
                        // Plays the audio that the last save returned, or the local file in the
                        // practice mode. With no URL it shows a toast and restores the idle replay
                        // button.
                        if (pages.getCurrScoreUrl() != null && !"".equals(pages.getCurrScoreUrl())) {
                            MediaPlayerUtil.playFromIntenet(getContext(), pages.getCurrScoreUrl());
                            // The completion listener removes itself, so a later use of the shared
                            // player does not reset this button.
                            MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    MediaPlayerUtil.getInstance().setOnCompletionListener(null);
                                    getPlayback().setTag(0);
                                    getPlayback().setBackgroundResource(R.drawable.replay_default);
                                }
                            });
                            MediaPlayerUtil.getInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    // Playback starts only while isStay() is false. Otherwise the
                                    // button is reset and the player is stopped once it is ready.
                                    if (!isStay())
                                        mp.start();
                                    else {
                                        getPlayback().setTag(0);
                                        getPlayback().setBackgroundResource(R.drawable.replay_default);
                                        mp.stop();
                                    }
                                }
                            });
                        } else {
                            Toast_Util.ToastString(getContext(), "音频URL不存在");
                            getPlayback().setBackgroundResource(R.drawable.replay_default);
                            getPlayback().setTag(0);
                        }
                        break;

                    case S_Values.HOMEWORK_ERROR_TYPE1:    // 在线评测出现异常
                        // Online evaluation error. The toast appears only while isStay() is false.
                        // State is then reset, the error is passed on, the output file is closed,
                        // and the cancel flag is cleared so the next attempt can score. Any
                        // exception thrown here produces a different toast instead.
                        try {
                            if (!isStay()) {
                                Toast_Util.ToastString(getContext(), "测评出现异常，请重试");
                            }
                            Log.e(TAG, "M1小题测评出现异常 66666");

                            setRecordButtonState();
                            VoiceEvaluate.onlineSDKError(getContext(), (SDKError) msg.obj);
                            voiceEvaluate.closeFileOut();
                            evaluateCancel = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast_Util.ToastString(getContext(), "离线评测出错");
                        }
                        break;
                    case S_Values.HOMEWORK_ERROR_STOP:    // 评测打分失败
                        // Posted by onStop when the result is null or the attempt was cancelled.
                        // It resets the controls and clears the cancel flag for the next attempt.
                        try {
                            if (!isStay())
                                Toast_Util.ToastString(getContext(), "测评打分失败，请重试");
                            Log.e(TAG, "M1小题测评打分失败 555555");
                            setRecordButtonState();
                            voiceEvaluate.closeFileOut();
                            evaluateCancel = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case S_Values.HOMEWORK_ERROR_TIMEOUT:    // 加载音频超时
                        // Posted by the media timeout listener set in playVoiceType1 when loading
                        // the reference audio takes too long.
                        try {
                            Toast_Util.ToastString(getContext(), "网络不稳定，请稍后再试");
                            Log.e(TAG, "M1加载音频超时  77777");
                            setRecordButtonState();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case S_Values.HOMEWORK_SAVE_STU_WORNGQUE_TYPE1://错题重做上传做作业记录
                        // In redo mode a score above 60 counts as correct. A score of 61 sends
                        // IsRight 1, and exactly 60 sends 0.
                        AndroidSaveStuWrongQue((String) msg.obj, msg.arg1 > 60 ? 1 : 0);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 语音跟读上传做作业记录
     * ReadRecordList：[{QuestionID:,StuAnswer:,StuScore:,SpendTime:}]
     * 其中：SpendTime:=DateDiff.getMinutes()
     *
     * @param yzsUrl url地址
     * @param score  成绩
     */
    private void uploadWorkAnswer(String yzsUrl, int score) {
        Loading();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        // A JSONException here is only logged, and the request is still sent with whatever fields
        // were added.
        try {
            jsonObject.put("QuestionID", pages.getQuestionID());
            jsonObject.put("StuAnswer", yzsUrl);
            jsonObject.put("StuScore", String.valueOf(score));
            jsonObject.put("SpendTime", String.valueOf(DateDiff.getMinutes()));
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jsonClassObject = new JSONObject();
        try {
            jsonClassObject.put("StudentID", SharedPreferencesUtil.getUserID());
            jsonClassObject.put("StuTaskID", SharedPreferencesUtil.getStuTaskID());
            jsonClassObject.put("ParentID", pages.getParentID());
            jsonClassObject.put("QuestionID", pages.getQuestionID());            //QuestionID
            jsonClassObject.put("SpendTime", String.valueOf(DateDiff.getMinutes()));                            // 根据时间戳判断
            jsonClassObject.put("StuAnswer", yzsUrl);            // 音频文件存放地址
            jsonClassObject.put("StuScore", String.valueOf(score));                        // 当前分
            // doTimes counts reads already saved, so this is the number of the read being saved.
            // The first read of a question sends 1.
            jsonClassObject.put("Round", String.valueOf(pages.getDoTimes() + 1));// 第几遍
            jsonClassObject.put("AnswerSystem", "android");
            jsonClassObject.put("ReadRecordList", jsonArray);                    // 单次跟读记录列表
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter(new BasicNameValuePair("FormData", jsonClassObject.toString()));
        HttpUtils httpUtils = MyHttpUtils.getInstence(getContext());
        httpUtils.send(HttpRequest.HttpMethod.POST, Config.SaveReadRecord, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {    //返回失败
                // A timeout message or exception code 0 gives the network toast. Any other failure
                // shows the library's message text. The controls are then reset so the student can
                // record again.
                if (msg.equals("java.net.SocketTimeoutException")) {
                    Toast_Util.ToastString(getContext(), "网络不稳定保存记录失败，请稍后再试");
                } else {
                    if (exception.getExceptionCode() == 0) {
                        Toast_Util.ToastString(getContext(), "网络不稳定保存记录失败，请稍后再试");
                    } else {
                        Toast_Util.ToastString(getContext(), msg.toString());
                    }
                }
                disMissDialog();
                Log.e(TAG, "M1小题上传服务器保存失败");
                setRecordButtonState();
                voiceEvaluate.closeFileOut();
                evaluateCancel = false;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                disMissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getBoolean("Success")) {
                        String AudioUrl = "";
                        // Data holds a JSON array in string form, and the first object's AudioUrl
                        // becomes the playback source. If Data is missing, optString returns an
                        // empty string, new JSONArray throws, and the catch below restores the
                        // idle controls.
                        String Data = jsonObject.optString("Data");
                        JSONArray array = new JSONArray(Data);
                        JSONObject objs = array.optJSONObject(0);
                        AudioUrl = objs.optString("AudioUrl");
                        pages.setCurrScoreUrl(AudioUrl);
                        handler.sendEmptyMessage(S_Values.HOMEWORK_EVALUATE_RESULT_TYPE1);
                        Log.e(TAG, "M1小题上传服务器保存成功");
                    } else {//错误
                        // The server rejected the save. The controls go back to idle with the
                        // previous result visible, and the read is not counted.
                        Toast_Util.ToastString(getContext(), "跟读失败，请重试");
                        setPlaybackVisibility(true);
                        getResult().setVisibility(View.VISIBLE);
                        setCountTipsVisibility(true);
                        getRecord().setTag(0);
                        getRecordTimes().setVisibility(View.VISIBLE);
                        getRecordFinish().setVisibility(View.GONE);
                        getRecord().setBackgroundResource(R.drawable.s_record_exercise);
                        setTis_begin("点击开始", false);

                    }

                } catch (JSONException e) {
                    Log.e(TAG, "M1小题上传服务器 出错 4444444");
                    e.printStackTrace();
                    setPlaybackVisibility(true);
                    getResult().setVisibility(View.VISIBLE);
                    setCountTipsVisibility(true);
                    getRecord().setTag(0);
                    getRecordTimes().setVisibility(View.VISIBLE);
                    getRecordFinish().setVisibility(View.GONE);
                    getRecord().setBackgroundResource(R.drawable.s_record_exercise);
                    setTis_begin("点击开始", false);
                }
            }
        });
    }

    /**
     * 错题重做上传做作业记录      SaveStuWrongQue
     * FormData={"StudentID":"学生ID","StuTaskID":"作业ID","QuestionID":"M1题库ID","IsRight":"是否做对:1|0","UrlList":["语音文件URL"]}
     */
    private void AndroidSaveStuWrongQue(String yzsUrl, int isRight) {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(yzsUrl);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("StudentID", SharedPreferencesUtil.getUserID());//StudentID
            jsonObject.put("StuTaskID", SharedPreferencesUtil.getStuTaskID());//StuTaskID
            jsonObject.put("QuestionID", pages.getQuestionID());//QuestionID
            jsonObject.put("IsRight", String.valueOf(isRight));//IsRight:1正确 0错误
            jsonObject.put("UrlList", jsonArray);//UrlList:["语音文件URL"]
        } catch (JSONException e1) {
            Log.e("SavaReDoAnswer", "错题重做解析出错");
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter(new BasicNameValuePair("FormData", jsonObject.toString()));
        HttpUtils httpUtils = MyHttpUtils.getInstence(getContext());
        httpUtils.send(HttpRequest.HttpMethod.POST, Config.SaveStuWrongQue, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {    //返回失败
                if (msg.equals("java.net.SocketTimeoutException")) {
                    Toast_Util.ToastString(getContext(), "网络不稳定保存记录失败，请稍后再试");
                } else {
                    if (exception.getExceptionCode() == 0) {
                        Toast_Util.ToastString(getContext(), "网络不稳定保存记录失败，请稍后再试");
                    } else {
                        Toast_Util.ToastString(getContext(), msg.toString());
                    }
                }
                Log.e(TAG, "M1错题重做上传服务器保存失败");
                setRecordButtonState();
                voiceEvaluate.closeFileOut();
                evaluateCancel = false;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getBoolean("Success")) {
                        String Data = jsonObject.optString("Data");
                        JSONArray array = new JSONArray(Data);
                        // Each returned URL replaces the playback source and posts one result
                        // message. Each of those messages counts as a read in the result handler.
                        for (int i = 0; i < array.length(); i++) {
                            String AudioUrl = array.get(i) + "";
                            Log.e("Success", AudioUrl);
                            pages.setCurrScoreUrl(AudioUrl);
                            handler.sendEmptyMessage(S_Values.HOMEWORK_EVALUATE_RESULT_TYPE1);
                            getRecord().setClickable(false);
                        }

                    } else {
                        Log.e("AndroidSaveStuWrongQue", "M1错题重做提交失败" + jsonObject.get("Message"));
                        Toast_Util.ToastString(getContext(), "跟读失败，请重试");
                        setRecordButtonState();
                        voiceEvaluate.closeFileOut();
                        evaluateCancel = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "M1错题重做上传服务器 出错 33333333");
                    Toast_Util.ToastString(getContext(), "跟读失败，请重试");
                    setRecordButtonState();
                    voiceEvaluate.closeFileOut();
                    evaluateCancel = false;
                }
            }
        });
    }

    //每隔4毫秒 向主线程派发一个更新录音等待进度的消息
    private void createCountDownTask() {
        if (countDownTask != null) {
            countDownTask.cancel();
        }
        countDownTask = new TimerTask() {
            @Override
            public void run() {
                int left;
                // The lock is the class object, which is also the lock clearDuration holds as a
                // static synchronized method. The decrement and the reset therefore never overlap.
                synchronized (QuesType1Holder.class) {
                    duration -= 3;
                    left = duration;
                }
                Message msg = new Message();
                msg.what = S_Values.VOICE_EVALUATE_COUNTDOWN_TYPE1;
                msg.arg1 = left;
                handler.sendMessage(msg);
                // The last progress message is sent before the stop message, so the button shows
                // its final value first. The task then cancels itself so it posts no further
                // ticks.
                if (left <= 0) {
                    cancel();
                    handler.sendEmptyMessage(S_Values.STOP_EVALUATE_EXERCISE);
                }
            }
        };

    }

    /**
     * Sets the recording window from the reference audio length in milliseconds. Clips up to 3000
     * ms get a fixed 2000. Longer clips get 1.3 times their length, so a 4000 ms clip gives 5200.
     */
    public static void setDuration(int mediaDuration) {
        if (mediaDuration <= 3000) {
            duration = 2000;
        } else {
            duration = (int) (mediaDuration * 1.3);
        }

    }

    /**
     * A zero budget makes the running countdown reach left <= 0 on its next tick, which ends the
     * recording.
     */
    private static synchronized void clearDuration() {
        duration = 0;
    }

    /**
     * Starts playback of the reference audio. Any replay of the student's own audio is stopped
     * first, because both use the shared player. The result, the count tips and the replay button
     * are hidden, and tag 1 lets a second tap cancel.
     */
    private void playVoiceType1() {
        if (((Integer) getPlayback().getTag()).intValue() == 1) {
            MediaPlayerUtil.stop();
            getPlayback().setBackgroundResource(R.drawable.replay_default);
            getPlayback().setTag(0);
        }
        setPlaybackVisibility(false);
        getResult().setVisibility(View.GONE);
        setCountTipsVisibility(false);
        getRecord().setTag(1);
        getRecordTimes().setVisibility(View.GONE);
        getRecordFinish().setVisibility(View.GONE);
        getRecord().setBackgroundResource(R.drawable.s_replay_pressed);
        MediaPlayerUtil.playFromIntenet(getContext(), pages.getMp3Url());
        setTis_begin("准备播放", true);
        MediaPlayerUtil.getInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Once the audio is prepared, the load timeout is disarmed and its timer cancelled
                // before playback starts. The audio's length also sets the recording window at
                // this point.
                if (!isStay()) {
                    Log.e(TAG, "M1加载音频 888888");
                    MediaPlayerUtil.getMediaPlayerTimeOutListioner().MediaPlayerListioner(false);
                    MediaPlayerUtil.getmTimer().cancel();
                    setDuration(mp.getDuration());
                    setTis_begin("播放录音", true);
                    mp.start();
                } else {
                    mp.stop();
                }
            }
        });
        // The completion listener moves on to recording and then removes itself. A later playback
        // of the student's audio through the same player therefore does not start another
        // evaluation.
        MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.sendEmptyMessage(S_Values.VOICE_EVALUATE_EXERCISE_TYPE1);
                MediaPlayerUtil.getInstance().setOnCompletionListener(null);
            }
        });

        // Returning true marks the error as handled. Under the MediaPlayer contract this stops
        // onCompletion from running, so a failed load never starts a recording.
        MediaPlayerUtil.getInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast_Util.ToastString(getContext(), "加载音频URL出错");
                MediaPlayerUtil.getInstance().setOnErrorListener(null);
                setRecordButtonState();
                return true;
            }

        });
        // The timeout listener is installed before MediaPlayerTimeOut is called, so it is already
        // in place when that call runs.
        MediaPlayerUtil.setMediaPlayerTimeOutListioner(new MediaPlayerUtil.MediaPlayerTimeOutListioner() {
            @Override
            public void MediaPlayerListioner(boolean isOK) {
                if (isOK) {
                    handler.sendEmptyMessage(S_Values.HOMEWORK_ERROR_TIMEOUT);
                }
            }
        });
        MediaPlayerUtil.MediaPlayerTimeOut();
    }

    @Override
    public void onAudioData(IOralEvalSDK iOralEvalSDK, byte[] bytes, int offset, int len) {
        Log.i(TAG, "got " + len + " bytes of pcm 录音中......" + "offset:" + offset + "------len：" + len);
        voiceEvaluate.startRecord(iOralEvalSDK, bytes, offset, len);

    }

    //在线出现异常时触发
    @Override
    public void onError(IOralEvalSDK sdk, SDKError err, IOralEvalSDK.OfflineSDKError error) {
        Log.e(TAG, "onError--->err: " + err.toString());

        Message msg = new Message();
        msg.obj = err;
        msg.what = S_Values.HOMEWORK_ERROR_TYPE1;
        handler.sendMessage(msg);
    }

    @Override
    public void onStart(IOralEvalSDK sdk, int channelNum) {
        Log.e(TAG, "onStart:" + channelNum);
    }

    //在线录音结束时触发
    @Override
    public void onStop(IOralEvalSDK iOralEvalSDK, String res, boolean isLocal, String filePath, IOralEvalSDK.EndReason endReason) {
        voiceEvaluate.closeFileOut();

        if (res != null && !evaluateCancel) {
            parseJsonResult = voiceEvaluate.parseJsonResult(res);
            Log.i(TAG, "parseJsonResult:" + parseJsonResult.toString());
            int score = (int) parseJsonResult.getLines().get(0).getScore();
            voiceEvaluate.stopIOralEvalSDK();
            Message msg = new Message();
            msg.arg1 = score;
            msg.obj = filePath;
            // The score is stored on the question before the message is posted, because the result
            // handler reads it back when it updates the display.
            pages.setOnceTimeScore(score);
            if (type.equals("StuDoWork")) {
                msg.what = S_Values.HOMEWORK_SAVE_READRECORD_TYPE1;
            } else if (type.equals("Exercise")) {
                pages.setCurrScoreUrl(filePath+"");
                msg.what = S_Values.HOMEWORK_EVALUATE_RESULT_TYPE1;
            } else if (type.equals("reDone")) {
                msg.what = S_Values.HOMEWORK_SAVE_STU_WORNGQUE_TYPE1;
            }
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(S_Values.HOMEWORK_ERROR_STOP);
        }
    }

    @Override
    public void onVolume(IOralEvalSDK sdk, int volume) {
        Log.i(TAG, "Volume:" + volume);
    }

    /**
     * Always stops media and resets the replay icon. When no question, no model or no tag is
     * present (Logic is what sets the tag), nothing else changes. A playing reference (tag 1) or
     * an active recording (tag 2) goes back to idle. The recording case also cancels scoring and
     * ends the countdown.
     */
    public void setRecordButtonState() {    //重置M1按钮状态和隐藏提示信息
        MediaPlayerUtil.stop();
        getPlayback().setBackgroundResource(R.drawable.replay_default);
        if (pages == null || pages.getQuestionModel() == null || getRecord().getTag() == null)
            return;
        // In redo mode the start prompt stays hidden once the question is done with a nonzero
        // score.
        if (type.equals("reDone")) {
            if (pages.isDone() && 0 != pages.getOnceTimeScore()) {
                setTis_begin("点击开始", false);
            } else {
                setTis_begin("点击开始", true);
            }
        }
        if (((Integer) getRecord().getTag()).intValue() == 1) {
            setRecordPressedBg(false);
            setTipsVisibility(false);
            getRecord().setTag(0);
            setTis_begin("点击开始", true);
        } else if (((Integer) getRecord().getTag()).intValue() == 2) {
            setTis_begin("点击开始", true);
            setRecordPressedBg(false);
            getRecord().setTag(0);
            if (pages != null) {
                evaluateCancel = true;
                clearDuration();
                setRecordPressedBg(false);
                setTipsVisibility(false);
            }
        }
    }

    /**
     * Opens at most one progress dialog, which cannot be cancelled. disMissDialog clears the
     * field, so the next save opens a new one.
     */
    private void Loading() {
        if (dialog == null) {
            dialog = new MyProgressDialog(getContext(), "保存记录中...");
            dialog.show();
            dialog.setCancelable(false);
        }
    }

    /**
     * Dismisses the dialog only if it is showing and releases it. Exceptions are caught and
     * printed so a dismissal problem does not interrupt the save callbacks.
     */
    private void disMissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setWord(String word) {
        this.word.setText(word);
    }

    /**
     * INVISIBLE is used rather than GONE, so the tip keeps its space in the layout.
     */
    public void setTipsVisibility(boolean visibility) {
        if (visibility) tips.setVisibility(View.VISIBLE);
        else    tips.setVisibility(View.INVISIBLE);
    }

    public void setFinishState(boolean finish) {
        if (finish) {
            getRecordTimes().setVisibility(View.GONE);
            getRecordFinish().setVisibility(View.VISIBLE);
        } else {
            getRecordTimes().setVisibility(View.VISIBLE);
            getRecordFinish().setVisibility(View.GONE);
        }
    }

    /**
     * Only hides. Passing true leaves both the count text and the finished image unchanged.
     */
    public void setTimesVisibility(boolean visibility) {
        if (!visibility) {
            getRecordTimes().setVisibility(View.GONE);
            getRecordFinish().setVisibility(View.GONE);
        }
    }

    public void setResultVisibility(boolean visibility) {
        if (visibility) getResult().setVisibility(View.VISIBLE);
        else getResult().setVisibility(View.GONE);
    }

    /**
     * An empty text keeps the current wording and applies only the visibility. For example, ("",
     * false) hides the prompt and leaves its text as it was.
     */
    public void setTis_begin(String text, boolean visibility) {
        try {
            if (!"".equals(text)) {
                tis_begin.setText(text);
            }
            if (visibility) {
                tis_begin.setVisibility(View.VISIBLE);
            } else {
                tis_begin.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRecordPressedBg(boolean pressed) {
        if (pressed) getRecord().setBackgroundResource(R.drawable.s_replay_pressed);
        else getRecord().setBackgroundResource(R.drawable.s_record_exercise);
    }

    /**
     * INVISIBLE keeps the replay button's space reserved, so the layout does not shift between
     * attempts.
     */
    public void setPlaybackVisibility(boolean visibility) {
        if (visibility) {
            getPlayback().setVisibility(View.VISIBLE);
        } else getPlayback().setVisibility(View.INVISIBLE);
    }

    public void setCountTipsVisibility(boolean visibility) {
        if (visibility) layoutCountTips.setVisibility(View.VISIBLE);
        else layoutCountTips.setVisibility(View.GONE);
    }

    /**
     * The count layout is shown as well, but a tipsCount hidden earlier by countFinished stays
     * hidden.
     */
    public void setCountTips(int count) {
        setCountTipsVisibility(true);
        tipsCount.setText(count + "");
    }

    /**
     * Replaces the remaining-count line with the finished text. No method in this class shows
     * those count views again afterward.
     */
    public void countFinished() {
        setCountTipsVisibility(true);
        tipsTitle1.setVisibility(View.GONE);
        tipsCount.setVisibility(View.GONE);
        tipsTitle2.setVisibility(View.GONE);
        tipsTitle3.setText(getContext().getResources().getString(R.string.finished));
    }

    /**
     * When isSubmit is 1 the numeric score is hidden, and a question that is not finished gets the
     * crying face and the not-reached text. Otherwise the score picks a band: 0 means no voice,
     * below 60 shows the number without the unit, 60 to 79 and 80 to 99 show a smile, and 100
     * shows full marks. For example, 75 shows "75", the unit, a smile and the sixty-to-eighty
     * text. A value in no band leaves the views as they were.
     */
    public void setScoreDisplay(float score, int isSubmit, boolean isFinish) {
        setResultVisibility(true);
        if (isSubmit == 1) {    // 提交
            currentScore.setVisibility(View.GONE);
            currentScoreUnit.setVisibility(View.GONE);
            currentScore.setText((int) score + "");
            expression.setVisibility(View.VISIBLE);
            if (!isFinish) {
                expression.setBackgroundResource(R.drawable.exercise_result_cry);
                encourage.setVisibility(View.VISIBLE);
                encourage.setText(getContext().getResources().getString(R.string.not_reached_number));
            } else
                encourage.setVisibility(View.GONE);
        } else {    // 录音
            expression.setVisibility(View.VISIBLE);
            if (score == 0) {

                currentScore.setVisibility(View.GONE);
                currentScoreUnit.setVisibility(View.GONE);
                expression.setBackgroundResource(R.drawable.exercise_result_cry);
                encourage.setText(getContext().getResources().getString(R.string.no_voice));
            } else if (score > 0 && score < 60) {

                currentScore.setVisibility(View.VISIBLE);
                currentScoreUnit.setVisibility(View.GONE);
                expression.setBackgroundResource(R.drawable.exercise_result_cry);
                currentScore.setText((int) score + "");
                encourage.setText(getContext().getResources().getString(R.string.below_sixty));
            } else if (score >= 60 && score < 80) {

                currentScore.setVisibility(View.VISIBLE);
                currentScoreUnit.setVisibility(View.VISIBLE);
                expression.setBackgroundResource(R.drawable.exercise_result_smile);
                currentScore.setText((int) score + "");
                encourage.setText(getContext().getResources().getString(R.string.sixty_to_eighty));
            } else if (score >= 80 && score < 100) {

                currentScore.setVisibility(View.VISIBLE);
                currentScoreUnit.setVisibility(View.VISIBLE);
                expression.setBackgroundResource(R.drawable.exercise_result_smile);
                currentScore.setText((int) score + "");
                encourage.setText(getContext().getResources().getString(R.string.more_than_eighty));
            } else if (score == 100) {

                currentScore.setVisibility(View.VISIBLE);
                currentScoreUnit.setVisibility(View.VISIBLE);
                expression.setBackgroundResource(R.drawable.exercise_result_smile);
                currentScore.setText((int) score + "");
                encourage.setText(getContext().getResources().getString(R.string.full_marks));
            }
        }
    }

    /**
     * Shows the number of reads and hides the finished image. Callers pass either the remaining
     * reads or the number done.
     */
    public void setDoTimesDisplay(int doTimes) {
        getRecordTimes().setVisibility(View.VISIBLE);
        getRecordFinish().setVisibility(View.GONE);
        getRecordTimes().setText(doTimes + "");
    }

    /**
     * String form, used to put a tick "√" in place of a number once the required rounds are
     * reached.
     */
    public void setDoTimesDisplay(String doTimes) {
        getRecordTimes().setVisibility(View.VISIBLE);
        getRecordFinish().setVisibility(View.GONE);
        getRecordTimes().setText(doTimes + "");
    }


    public TextView getCount() {
        return count;
    }

    public ProgressButton getRecord() {
        return record;
    }

    /**
     * Replaces only the reference. Click handlers installed by Logic stay on the view that was
     * bound before.
     */
    public void setRecord(ProgressButton record) {
        this.record = record;
    }

    public TextView getRecordTimes() {
        return recordTimes;
    }

    public void setRecordTimes(TextView recordTimes) {
        this.recordTimes = recordTimes;
    }

    public ImageView getRecordFinish() {
        return recordFinish;
    }

    public void setRecordFinish(ImageView recordFinish) {
        this.recordFinish = recordFinish;
    }

    public ImageButton getPlayback() {
        return playback;
    }

    public void setPlayback(ImageButton playback) {
        this.playback = playback;
    }

    public ImageView getPicture() {
        return picture;
    }

    public void setPicture(BorderImageView picture) {
        this.picture = picture;
    }

    public TextView getWord() {
        return word;
    }

    public void setWord(TextView word) {
        this.word = word;
    }

    /**
     * The handler uses this view to show the press-to-record prompt when an evaluation begins.
     */
    public TextView getTips() {
        return tips;
    }

    public void setTips(TextView tips) {
        this.tips = tips;
    }
}
