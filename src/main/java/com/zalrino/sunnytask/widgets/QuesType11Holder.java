/*
 * Shows one listen-and-spell question: the learner plays an audio clip and types letters into
 * numbered blanks, one blank per entry of the question list. It uses an on-screen keyboard, with a
 * case toggle, that edits whichever blank is marked selected. The type string passed to the
 * constructor picks the mode: "StuDoWork" saves each blank to the server on every key press.
 * "reDone" and "Exercise" collect input until every blank is filled and then send one right/wrong
 * result when the submit bar is tapped. "StuDetails" and "TeaDetail" are read-only and show the
 * result panel at once. The blank list, the key list and the shared bean reference are plain
 * fields that the constructor, the adapters and the click handlers all read and replace, so their
 * build order in initView matters.
 */
package com.zalrino.sunnytask.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.king.percent.support.PercentRelativeLayout;
import com.king.syslearning.R;
import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.adapter.S_ListItemAdapter;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.bean.QuestionTypes;
import com.zalrino.sunnytask.bean.S_KeyBoardBean;
import com.zalrino.sunnytask.callback.S_NetworkCallBack;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.myview.FrameView;
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.S_MyHttpUtils;
import com.zalrino.sunnytask.utils.S_MyLog;
import com.zalrino.sunnytask.utils.S_StringUtils;
import com.zalrino.sunnytask.utils.S_XUtilsNetwork;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 听音填写字母（输入完整单词）
 */
public class QuesType11Holder extends QuesBaseHolder implements View.OnClickListener, OnViewPagerListioner {
    /**
     * Header text: the 1-based position, the question title and the "(position/count)" progress.
     */
    private TextView title;
    private GridView gv_input;
    /**
     * Result panel holding the smile or cry icon and either the congratulation text or the
     * coloured answer list; hidden while editing.
     */
    private PercentRelativeLayout relativeLayout_result;
    private GridView gv_keyboard;
    private LayoutInflater inflater;
    private ImageView voiceBtn;
    /**
     * Adapter for the blank boxes; it renders inputList, and each tap on a box changes which blank
     * is selected.
     */
    private InputAdapter inputAdapter;
    /**
     * Adapter for the key grid; it renders keyBoardList and routes taps to add, delete or the case
     * toggle.
     */
    private KeyBoardAdapter keyBoardAdapter;
    /**
     * Submit bar; it is made visible only in reDone/Exercise mode once every blank has text, and
     * it is hidden again when a blank is emptied.
     */
    private LinearLayout m11_ll_submit;
    private ImageView item_homework_score_type4_succeed;
    private TextView item_homework_score_type4_score_text;
    private TextView m11_tv_content;
    private ScrollView m17_scrollview;
    private ScrollView m11_scrollview_result;
    private Context context;
    private Question question;
    /**
     * Mode string that decides whether input is saved per key press, collected for one submit, or
     * locked for viewing.
     */
    private String type;
    /**
     * One entry per blank; entry i supplies blank i's accepted answers, its question and parent
     * IDs, and any earlier student answer.
     */
    private List<Question> myList;
    /**
     * Stored 1-based, because the constructor adds one to the incoming index for display.
     */
    private int position;
    private int questionCout;
    /**
     * Index of the blank that was last edited by add; delete reads it, so it stays 0 until the
     * first typed letter.
     */
    private int myPosition = 0;
    /**
     * One bean per blank: name holds the typed text and isSelector is "1" for the active blank and
     * "0" otherwise.
     */
    private List<S_KeyBoardBean> inputList = null;
    /**
     * Current key list, rebuilt whole on every case switch; the "↑" bean's type is "1" only in the
     * capital list.
     */
    private List<S_KeyBoardBean> keyBoardList = null;
    /**
     * Scratch reference shared by initInput and both keyboard builders; after any of them runs it
     * points at the last bean that method created, and initInput relies on that.
     */
    private S_KeyBoardBean bean;
    /**
     * Text of the blank just edited by add, compared against rightAnswer to pick the IsRight flag.
     */
    private String stuAnswer;
    /**
     * Accepted answer last looked at; add leaves it on the first match, or on the blank's final
     * accepted answer when none matches.
     */
    private String rightAnswer;
    /**
     * 加载Html格式的ImageGetter
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int id = Integer.parseInt(source);
            Drawable d = context.getResources().getDrawable(id);
            // Html.fromHtml draws an image within its bounds, so without setBounds a drawable with
            // empty bounds would draw nothing.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    };

    public QuesType11Holder(Context mContext, Question myQuestion, int position, int questionCout, String type, List<Question> myList2) {
        // Registers this holder with the task activity so that page changes and stay changes reach
        // onPageChange and onState.
        S_TaskDetailActivity.setmViewPagerListioner(this);
        setType(QuestionTypes.M11.toString());
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContext(mContext);
        this.context = mContext;
        this.question = myQuestion;
        // Turns the zero-based index into the 1-based number shown in the title; for example,
        // index 2 becomes "3、".
        this.position = position + 1;
        this.questionCout = questionCout;
        this.type = type;
        this.myList = myList2;
        // The views and both adapters must exist before the timer starts, because key presses are
        // gated on DateDiff.
        initView();
        // Starts the answer timer. submit sends DateDiff.getMinutes() as SpendTime, and both save
        // callbacks restart the timer after a response.
        DateDiff.setStartTime();
    }

    private void initView() {
        // The inflated layout becomes the base holder's container; every later findViewById call
        // looks inside it.
        setContainer(inflater.inflate(R.layout.s_holder11, null));
        title = (TextView) getContainer().findViewById(R.id.description_view);
        voiceBtn = (ImageView) getContainer().findViewById(R.id.imageButton_voice);
        voiceBtn.setVisibility(View.VISIBLE);
        relativeLayout_result = (PercentRelativeLayout) getContainer().findViewById(R.id.relativeLayout_result);
        item_homework_score_type4_succeed = (ImageView) getContainer().findViewById(R.id.item_homework_score_type4_succeed);
        item_homework_score_type4_score_text = (TextView) getContainer().findViewById(R.id.item_homework_score_type4_score_text);
        gv_keyboard = (GridView) getContainer().findViewById(R.id.gv_keyboard);
        gv_input = (GridView) getContainer().findViewById(R.id.gv_input);
        m17_scrollview = (ScrollView) getContainer().findViewById(R.id.m17_scrollview);
        m11_scrollview_result = (ScrollView) getContainer().findViewById(R.id.m11_scrollview_result);
        m11_ll_submit = (LinearLayout) getContainer().findViewById(R.id.m11_ll_submit);
        m11_tv_content = (TextView) getContainer().findViewById(R.id.m11_tv_content);

        // The input adapter must exist before initInput runs, because initInput hands it the new
        // blank list.
        inputAdapter = new InputAdapter(context);
        gv_input.setAdapter(inputAdapter);

        // 禁用掉顶部和底部滚动的阴影
        m17_scrollview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        m11_scrollview_result.setOverScrollMode(View.OVER_SCROLL_NEVER);
        //监听
        m11_ll_submit.setOnClickListener(this);
        //----------------------------------------------------------键盘适配器
        keyBoardAdapter = new KeyBoardAdapter(context);
        gv_keyboard.setAdapter(keyBoardAdapter);
        title.setText(position + "、" + question.getQuestionTitle() + "(" + position + "/" + questionCout + ")");
        // The question body is HTML; any embedded images go through imageGetter as resource IDs.
        m11_tv_content.setText(Html.fromHtml(question.getQuestionContent(), imageGetter, null));
        // Building the keyboard here also leaves bean pointing at the last key, until initInput
        // reassigns it.
        initLowerCaseData();

        // Creates exactly one blank per list entry; the read-only branch below needs these blanks
        // in order to colour its answer list.
        initInput(myList.size());
        // First attempt: keyboard shown and result hidden, and every key press is saved at once
        // through add.
        if ("StuDoWork".equals(type)) {
            gv_keyboard.setVisibility(View.VISIBLE);
            relativeLayout_result.setVisibility(View.GONE);
            initLowerCaseData();
        }
        // Redo and practice: keyboard shown and result hidden until the submit bar sends one
        // combined result.
        if ("reDone".equals(type) || "Exercise".equals(type)) {
            relativeLayout_result.setVisibility(View.GONE);
            gv_keyboard.setVisibility(View.VISIBLE);
            initLowerCaseData();
        }
        // Viewing modes: the keyboard is hidden, the result panel is filled from the stored
        // answer, and taps on blanks and keys are ignored by the adapters.
        if ("StuDetails".equals(type) || "TeaDetail".equals(type)) {
            //==================================================学生答案为null
            if (question.getStuAnswer() == null) {
                // Appends "(n)answer" for every accepted answer of every blank; the result is not
                // used below.
                for (int i = 0; i < myList.size(); i++) {
                    for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
                        rightAnswer = rightAnswer + "(" + (i + 1) + ")" + myList.get(i).getBlankAnswer().get(j).getAnswer();
                    }
                }
                // Lists every accepted answer of blank i as "(i+1)answer". Answers equal to the
                // text in blank i get the first colour, others the second. Example: blank 1
                // accepts "cat" and holds "cta", so "(1)cat" gets the second colour.
                StringBuffer sb = new StringBuffer();
                sb.append("<font color=#DD6147>" + "正确答案: " + "</font>");
                for (int i = 0; i < inputList.size(); i++) {
                    for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
                        if (inputList.get(i).getName().equals(myList.get(i).getBlankAnswer().get(j).getAnswer())) {
                            sb.append("<font color=#64A935>" + "(" + (i + 1) + ")" + myList.get(i).getBlankAnswer().get(j).getAnswer() + " " + "</font>");
                        } else {
                            sb.append("<font color=#DD6147>" + "(" + (i + 1) + ")" + myList.get(i).getBlankAnswer().get(j).getAnswer() + " " + "</font>");
                        }
                    }
                }
                item_homework_score_type4_score_text.setText(Html.fromHtml(sb.toString()));
                item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_cry);
                //==================================================学生答案不为null
            } else {
                // isRight 0 shows the same coloured answer list with the cry icon; any other value
                // shows the congratulation text with the smile icon.
                int isRight = question.getStuAnswer().getIsRight();
                if (isRight == 0) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("<font color=#DD6147>" + "正确答案: " + "</font>");
                    for (int i = 0; i < inputList.size(); i++) {
                        for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
                            if (inputList.get(i).getName().equals(myList.get(i).getBlankAnswer().get(j).getAnswer())) {
                                sb.append("<font color=#64A935>" + "(" + (i + 1) + ")" + myList.get(i).getBlankAnswer().get(j).getAnswer() + " " + "</font>");
                            } else {
                                sb.append("<font color=#DD6147>" + "(" + (i + 1) + ")" + myList.get(i).getBlankAnswer().get(j).getAnswer() + " " + "</font>");
                            }
                        }
                    }
                    item_homework_score_type4_score_text.setText(Html.fromHtml(sb.toString()));
                    item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_cry);
                } else {
                    item_homework_score_type4_score_text.setText("恭喜你,答对了~");
                    item_homework_score_type4_score_text.setTextColor(context.getResources().getColor(R.color.s_green_64a935));
                    item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_smile);
                }
            }
            //----------------------------------------------------------
            gv_keyboard.setVisibility(View.GONE);
            relativeLayout_result.setVisibility(View.VISIBLE);
        }

        //=====================  播放音频start ========================
        voiceBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Plays only when the question has an MP3 URL; taps on a question without one do
                // nothing.
                if (!S_StringUtils.isEmpty(question.getMp3Url())) {
                    // Starts the overlay animation on the voice button; FrameView.start/stop
                    // control it during playback.
                    FrameView.getInstance(voiceBtn, getContext());// 开启蒙版
                    MediaPlayerUtil.playFromIntenet(getContext(), question.getMp3Url());
                    // Listeners are set on the shared MediaPlayerUtil instance after playback is
                    // requested, and they replace any listeners set earlier.
                    MediaPlayerUtil.getInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // isStay is set through onState; when it is true the prepared clip is
                            // stopped instead of started, so audio that finishes loading is not
                            // played.
                            if (!isStay()) {
                                FrameView.start();
                                mp.start();

                            } else {
                                mp.stop();
                            }
                        }

                    });
                    MediaPlayerUtil.getInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            mp.stop();
                            FrameView.stop();// 停止播放
                            voiceBtn.setBackgroundResource(R.drawable.voice_img3);
                            Toast_Util.ToastString(getContext(), "播放音频URL出错");
                            // Clears this error listener so that later errors on the shared player
                            // are not handled here.
                            MediaPlayerUtil.getInstance().setOnErrorListener(null);
                            return false;
                        }

                    });
                    // Resets the overlay and the voice button image when the clip ends.
                    MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            FrameView.stop();// 停止播放
                            voiceBtn.setBackgroundResource(R.drawable.voice_img3);
                        }
                    });
                }
            }
        });
        //=====================  播放音频end ========================
    }

    /**
     * 初始化输入框的内容
     */
    private void initInput(int length) {
        // Rebuilds the blank list from scratch, so earlier text is lost unless it is restored from
        // stored answers below.
        inputList = new ArrayList<S_KeyBoardBean>();
        for (int i = 0; i < length; i++) {
            bean = new S_KeyBoardBean();
            bean.setName("");
            bean.setIsSelector("0");
            inputList.add(bean);
        }
        //-------------------------------------------------------------------学生首次做题
        if ("StuDoWork".equals(type)) {
            // bean still refers to the last blank created above, so when length is positive,
            // first-attempt mode opens with the last blank selected.
            bean.setIsSelector("1");
        }
        for (int i = 0; i < myList.size(); i++) {

            // Restores each blank's earlier answer from the server data, except in redo mode,
            // which starts empty.
            if (myList.get(i).getStuAnswer() != null) {
                if (!"reDone".equals(type)) {
                    inputList.get(i).setName(myList.get(i).getStuAnswer().getAnswer());
                }
            }
        }
        inputAdapter.setList(inputList);
    }

    @Override
    public void onPageChange() {
        /* 停止播放 */
        setRecordButtonState();
        FrameView.stop();
    }

    @Override
    public boolean onResult() {
        // Completion is question.isDone(), which submit's success callback sets to true only when
        // every blank has text.
        boolean accomplish = true;
        if (question.isDone() == false) {
            accomplish = false;

        }
        return accomplish;
    }

    /**
     * 停止音频播放
     */
    public void setRecordButtonState() {

        MediaPlayerUtil.stop();

    }

    /**
     * 切换选中的输入框
     *
     * @param position
     */
    private void updateAdapter(int position) {
        // Marks exactly one blank selected; any other index marks all blanks unselected, so at
        // most one blank is active at a time.
        for (int i = 0; i < myList.size(); i++) {
            if (i == position) {
                inputList.get(i).setIsSelector("1");
            } else {
                inputList.get(i).setIsSelector("0");
            }
        }
        inputAdapter.setList(inputList);
    }

    /**
     * 向选中的输入框追加字符
     */
    private void add(String name) {
        // Appends the key's text to the selected blank and remembers which blank that was; with no
        // blank selected nothing changes and myPosition keeps its old value.
        for (int i = 0; i < inputList.size(); i++) {
            if ("1".equals(inputList.get(i).getIsSelector())) {
                myPosition = i;
                inputList.get(i).setName(inputList.get(i).getName() + name);
                stuAnswer = inputList.get(i).getName();
            }
        }
        inputAdapter.setList(inputList);
        //--------------------------------------------------有答案
        for (int i = 0; i < myList.get(myPosition).getBlankAnswer().size(); i++) {
            rightAnswer = myList.get(myPosition).getBlankAnswer().get(i).getAnswer();
            if (stuAnswer != null && stuAnswer.equals(rightAnswer)) {
                break;
            }
        }
        //---------------------------------------------------复做和练习
        if ("reDone".equals(type) || "Exercise".equals(type)) {
            boolean finish = true;
            for (int i = 0; i < inputList.size(); i++) {
                if (S_StringUtils.isEmpty(inputList.get(i).getName())) {
                    finish = false;
                }
            }
            if (finish) {
                m11_ll_submit.setVisibility(View.VISIBLE);
            }
            return;
        }
        S_MyLog.i("stuAnswer==========" + stuAnswer);
        S_MyLog.i("rightAnswer========" + rightAnswer);
        // First attempt saves after every key press, so the server always holds the blank's latest
        // partial text, with IsRight "1" only when it matches an accepted answer.
        if (stuAnswer.equals(rightAnswer)) {
            // 保存答案
            submit(inputList.get(myPosition).getName(), "1", myList.get(myPosition).getQuestionID(), myList.get(myPosition).getParentID());
        } else {
            submit(inputList.get(myPosition).getName(), "0", myList.get(myPosition).getQuestionID(), myList.get(myPosition).getParentID());
        }
    }

    /**
     * 删除选中输入框的最后一个字符
     */
    private void delete() {
        // Leaves rightAnswer on the last accepted answer of myPosition; the correctness sent below
        // comes from isRightBlank instead.
        for (int i = 0; i < myList.get(myPosition).getBlankAnswer().size(); i++) {
            rightAnswer = myList.get(myPosition).getBlankAnswer().get(i).getAnswer();
        }
        for (int i = 0; i < inputList.size(); i++) {

            if ("1".equals(inputList.get(i).getIsSelector())) {
                // A one-letter blank is about to become empty, so the submit bar is hidden,
                // because not every blank is filled any more.
                if (inputList.get(i).getName().length() == 1) {
                    m11_ll_submit.setVisibility(View.GONE);
                }
                if (inputList.get(i).getName().length() > 0) {
                    // Removes one trailing character and saves the shortened text with its
                    // correctness; unlike add, this save happens in every editable mode.
                    inputList.get(i).setName(inputList.get(i).getName().substring(0, inputList.get(i).getName().length() - 1));
                    if (isRightBlank(i, inputList.get(i).getName())) {
                        submit(inputList.get(i).getName(), "1", myList.get(i).getQuestionID(), myList.get(i).getParentID());
                    } else {
                        submit(inputList.get(i).getName(), "0", myList.get(i).getQuestionID(), myList.get(i).getParentID());
                    }
                }
                // Only the first selected blank is edited; an empty selected blank is left as it
                // is and nothing is sent.
                break;
            }
        }
        inputAdapter.setList(inputList);
    }

    /**
     * True when the text equals any accepted answer of blank index; null text or a blank with no
     * accepted answers gives false.
     */
    private boolean isRightBlank(int index, String answer) {
        for (int j = 0; j < myList.get(index).getBlankAnswer().size(); j++) {
            if (answer != null && answer.equals(myList.get(index).getBlankAnswer().get(j).getAnswer())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 提交答案
     */

    private void submit(String answer, String IsRight, String QuestionID, String ParentID) {
        // TreeMap keeps the form fields in key order; all values are strings except StudentID and
        // StuTaskID, which come from SharedPreferencesUtil.
        Map<String, Object> map = new TreeMap<String, Object>();
        map.put("StudentID", SharedPreferencesUtil.getUserID());
        map.put("StuTaskID", SharedPreferencesUtil.getStuTaskID());
        map.put("ParentID", ParentID);
        map.put("QuestionID", QuestionID);
        // Time spent, as whole minutes measured by DateDiff since the last setStartTime.
        map.put("SpendTime", String.valueOf(DateDiff.getMinutes()));
        map.put("IsRight", IsRight);
        map.put("StuAnswer", answer);
        map.put("Award", "0");
        map.put("AnswerSystem", "android");
        // The host comes from the syslearning.host system property, with a built-in fallback; the
        // port and the path are fixed.
        String url = "http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/StudentTask/SaveStuAnswer";
        S_XUtilsNetwork.doPostRequest(url, map, new S_NetworkCallBack<String>() {

            @Override
            public void onSuccess(String t) {
                S_MyLog.i("保存非跟读题答案success=========" + t);
                // 每个空都有答案才算做完
                boolean done = true;
                // The question counts as done only when every blank holds text; empty text in any
                // blank keeps done false.
                for (S_KeyBoardBean b : inputList) done &= !S_StringUtils.isEmpty(b.getName());
                question.setDone(done);
                // Restarts the timer so that the next save reports only the time since this one.
                DateDiff.setStartTime();
            }

            @Override
            public void onFailure(String error) {
                // A failed save only logs; done and the timer stay as they were.
                S_MyLog.i("保存非跟读题答案fail=========" + error);
            }
        });
    }

    private void submitReDone(String isRight) {

        // The redo result is sent as one JSON object in a FormData body field, with IsRight as "1"
        // or "0" for the whole question.
        JSONObject json = new JSONObject();
        try {
            json.put("StuTaskID", SharedPreferencesUtil.getStuTaskID());
            json.put("StudentID", SharedPreferencesUtil.getUserID());
            json.put("QuestionID", question.getQuestionID());
            json.put("IsRight", isRight);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter(new BasicNameValuePair("FormData", json.toString()));

        // Posts to Config.SaveStuWrongQue. The result panel is already visible from onClick, and
        // this callback fills its content.
        S_MyHttpUtils.getInstence(context).send(HttpRequest.HttpMethod.POST, Config.SaveStuWrongQue, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                S_MyLog.i("保存答案success=========" + responseInfo.result);
                try {
                    // The content is updated only when the response JSON has Success equal to
                    // "true"; other responses leave the panel as it was.
                    String success = new JSONObject(responseInfo.result).optString("Success");
                    if ("true".equals(success)) {
                        //=====================================
                        if (!"1".equals(isRight)) {
                            StringBuffer sb = new StringBuffer();
                            sb.append("<font color=#DD6147>" + "正确答案: " + "</font>");
                            for (int i = 0; i < inputList.size(); i++) {
                                for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
                                    if (inputList.get(i).getName().equals(myList.get(i).getBlankAnswer().get(j).getAnswer())) {
                                        sb.append("<font color=#64A935>" + "(" + (i + 1) + ")" + myList.get(i).getBlankAnswer().get(j).getAnswer() + " " + "</font>");
                                    } else {
                                        sb.append("<font color=#DD6147>" + "(" + (i + 1) + ")" + myList.get(i).getBlankAnswer().get(j).getAnswer() + " " + "</font>");
                                    }
                                }
                            }
                            item_homework_score_type4_score_text.setText(Html.fromHtml(sb.toString()));
                            item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_cry);
                        } else {
                            item_homework_score_type4_score_text.setText("恭喜你,答对了~");
                            item_homework_score_type4_score_text.setTextColor(context.getResources().getColor(R.color.s_green_64a935));
                            item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_smile);
                        }
                        //=====================================

                        relativeLayout_result.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The timer restarts after any successful HTTP response, even when the JSON cannot
                // be parsed.
                DateDiff.setStartTime();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                S_MyLog.i("保存答案fail=========" + msg);
            }
        });
    }

    /**
     * Renders one box per blank with its "( n )" label and typed text, highlighted when selected;
     * tapping a box moves the selection there.
     */
    class InputAdapter extends S_ListItemAdapter<S_KeyBoardBean> {

        public InputAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            // Standard view recycling: a row is inflated once and its child views are cached in a
            // Holder tag for reuse.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(context, R.layout.s_m11_input_item, null);
                holder.m11_input_position = (TextView) convertView.findViewById(R.id.m11_input_position);
                holder.m11_input_ll = (LinearLayout) convertView.findViewById(R.id.m11_input_ll);
                holder.m11_input_name = (TextView) convertView.findViewById(R.id.m11_input_name);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final S_KeyBoardBean bean = inputList.get(position);
            holder.m11_input_position.setText("( " + (position + 1) + " )");
            if (!S_StringUtils.isEmpty(bean.getName())) {
                holder.m11_input_name.setText(bean.getName());
            }
            // ===========================================初始化输入框
            if (S_StringUtils.isEmpty(bean.getName())) {
                // Recycled rows keep the previous text, so an empty blank must clear the name
                // explicitly.
                holder.m11_input_name.setText("");
            }
            // Both styles are applied explicitly so that a recycled row never keeps the other
            // state's colours.
            if ("0".equals(bean.getIsSelector())) {
                holder.m11_input_ll.setBackgroundResource(R.drawable.s_m11_input_bg);
                holder.m11_input_position.setTextColor(context.getResources().getColor(R.color.s_gray_5c));
                holder.m11_input_name.setTextColor(context.getResources().getColor(R.color.s_gray_5c));
            }
            if ("1".equals(bean.getIsSelector())) {
                holder.m11_input_ll.setBackgroundResource(R.drawable.s_m11_input_isselector_bg);
                holder.m11_input_position.setTextColor(context.getResources().getColor(R.color.s_orange_ff9431));
                holder.m11_input_name.setTextColor(context.getResources().getColor(R.color.s_orange_ff9431));
            }
            // ===========================================切换输入框
            holder.m11_input_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blanks cannot be selected in the viewing modes.
                    if ("StuDetails".equals(type) || "TeaDetail".equals(type)) {
                        return;
                    }
                    // The click captures this row's position, so selecting it marks only that
                    // blank active and redraws all boxes.
                    updateAdapter(position);
                }
            });

            return convertView;
        }

        class Holder {
            private TextView m11_input_position;
            private LinearLayout m11_input_ll;
            private TextView m11_input_name;
        }
    }

    /**
     * Renders the key grid. delete and "↑" show icons instead of text, and taps edit the selected
     * blank or switch letter case.
     */
    class KeyBoardAdapter extends S_ListItemAdapter<S_KeyBoardBean> {

        public KeyBoardAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(context, R.layout.s_m11_keyboard_item, null);
                holder.keyboard_tv = (TextView) convertView.findViewById(R.id.keyboard_tv);
                holder.keyboard_ll = (LinearLayout) convertView.findViewById(R.id.keyboard_ll);
                holder.keyboard_ll_iv = (LinearLayout) convertView.findViewById(R.id.keyboard_ll_iv);
                holder.keyboard_iv = (ImageView) convertView.findViewById(R.id.keyboard_iv);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final S_KeyBoardBean bean = keyBoardList.get(position);
            holder.keyboard_tv.setText(bean.getName());
            // The delete, apostrophe and dash keys get an orange background to set them apart from
            // letter keys.
            if (bean.getName().equals("delete") || bean.getName().equals("’") || bean.getName().equals("一")) {
                holder.keyboard_ll.setBackgroundResource(R.drawable.s_m11_bg_orange);
            }
            if (bean.getName().equals("delete")) {
                holder.keyboard_tv.setVisibility(View.GONE);
                holder.keyboard_ll_iv.setVisibility(View.VISIBLE);
                holder.keyboard_iv.setBackgroundResource(R.drawable.s_keyboard_delete);
            }
            // The shift key's look follows its type: "0" in the lower-case list, "1" in the
            // capital list.
            if (bean.getName().equals("↑")) {
                if (bean.getType().equals("0")) {
                    holder.keyboard_ll.setBackgroundResource(R.drawable.s_bg_unpress_orange);
                } else {
                    holder.keyboard_ll.setBackgroundResource(R.drawable.s_bg_press_orange);
                }
                holder.keyboard_tv.setVisibility(View.GONE);
                holder.keyboard_ll_iv.setVisibility(View.VISIBLE);
                holder.keyboard_iv.setBackgroundResource(R.drawable.s_keyboard_arrow);
            }
            holder.keyboard_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Keys do nothing in the viewing modes.
                    if ("StuDetails".equals(type) || "TeaDetail".equals(type)) {
                        return;
                    }
                    if (bean.getName().equals("delete")) {
                        // Editing keys work only while DateDiff.getMinutes() is positive; the
                        // shift key is not gated this way.
                        if (DateDiff.getMinutes() > 0) {
                            delete();
                        }
                    } else if (bean.getName().equals("↑")) {
                        // The toggle is carried by which list is rebuilt: the capital list creates
                        // its "↑" bean with type "1", so the new grid shows the pressed state.
                        if (bean.getType().equals("0")) {
                            bean.setType("1");
                            // 切换到大写
                            initCapitalData();
                        } else {
                            bean.setType("0");
                            // 切换到小写
                            initLowerCaseData();
                        }

                    } else {
                        // Every other key, including apostrophe and dash, appends its own name to
                        // the selected blank.
                        if (DateDiff.getMinutes() > 0) {
                            add(bean.getName());
                        }

                    }
                }
            });
            // Returning true consumes the long press, so no click, and no character, follows it.
            holder.keyboard_ll.setOnLongClickListener(new View.OnLongClickListener() {
                // 长按事件
                @Override
                public boolean onLongClick(View v) {
                    if (bean.getName().equals("delete")) {

                    }
                    return true;
                }

            });
            return convertView;
        }

        class Holder {
            private TextView keyboard_tv;
            private LinearLayout keyboard_ll;
            private LinearLayout keyboard_ll_iv;
            private ImageView keyboard_iv;
        }
    }

    /**
     * Builds the lower-case key list in this order: q–p, a–l, delete, "↑", z–m, apostrophe and
     * dash, 30 keys in all, each with type "0". Then it hands the list to the key adapter.
     */
    private void initLowerCaseData() {
        keyBoardList = new ArrayList<S_KeyBoardBean>();
        // ===============================第一排按钮
        bean = new S_KeyBoardBean();
        bean.setName("q");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("w");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("e");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("r");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("t");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("y");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("u");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("i");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("o");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("p");
        bean.setType("0");
        keyBoardList.add(bean);
        // ================================第二排按钮
        bean = new S_KeyBoardBean();
        bean.setName("a");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("s");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("d");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("f");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("g");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("h");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("j");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("k");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("l");
        bean.setType("0");
        keyBoardList.add(bean);

        // ================================第三排按钮
        bean = new S_KeyBoardBean();
        bean.setName("delete");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("↑");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("z");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("x");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("c");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("v");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("b");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("n");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("m");
        bean.setType("0");
        keyBoardList.add(bean);

        // ================================第4排按钮
        bean = new S_KeyBoardBean();
        bean.setName("’");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("一");
        bean.setType("0");
        keyBoardList.add(bean);
        keyBoardAdapter.setList(keyBoardList);

    }

    /**
     * Builds the same 30-key layout with capital letters; only the "↑" key gets type "1", which
     * marks shift as on.
     */
    private void initCapitalData() {
        keyBoardList = new ArrayList<S_KeyBoardBean>();
        // ===============================第一排按钮
        bean = new S_KeyBoardBean();
        bean.setName("Q");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("W");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("E");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("R");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("T");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("Y");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("U");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("I");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("O");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("P");
        bean.setType("0");
        keyBoardList.add(bean);
        // ================================第二排按钮
        bean = new S_KeyBoardBean();
        bean.setName("A");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("S");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("D");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("F");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("G");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("H");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("J");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("K");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("L");
        bean.setType("0");
        keyBoardList.add(bean);

        // ================================第三排按钮
        bean = new S_KeyBoardBean();
        bean.setName("delete");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("↑");
        bean.setType("1");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("Z");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("X");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("C");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("V");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("B");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("N");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("M");
        bean.setType("0");
        keyBoardList.add(bean);

        // ================================第4排按钮
        bean = new S_KeyBoardBean();
        bean.setName("’");
        bean.setType("0");
        keyBoardList.add(bean);
        bean = new S_KeyBoardBean();
        bean.setName("一");
        bean.setType("0");
        keyBoardList.add(bean);
        keyBoardAdapter.setList(keyBoardList);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //提交答案
        case R.id.m11_ll_submit:
            // Checks every blank for two things: it must hold text, and it must match one of its
            // accepted answers. For example, with two filled blanks where the second does not
            // match, finish is true, right is false, and "0" is sent.
            boolean finish = true;
            boolean right = true;
            for (int i = 0; i < inputList.size(); i++) {
                if (S_StringUtils.isEmpty(inputList.get(i).getName())) {
                    finish = false;
                }
                if (!isRightBlank(i, inputList.get(i).getName())) {
                    right = false;
                }
            }
            // Nothing happens unless every blank has text. Otherwise the keyboard is hidden, the
            // result panel shown, and the combined result sent.
            if (finish) {
                gv_keyboard.setVisibility(View.GONE);
                relativeLayout_result.setVisibility(View.VISIBLE);
                if (right) {
                    submitReDone("1");
                } else {
                    submitReDone("0");
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onState(boolean isStay) {
        // Calls the base holder's reduction first, then records the stay flag that onPrepared
        // checks before starting audio.
        this.reduction();
        setStay(isStay);
    }
}
