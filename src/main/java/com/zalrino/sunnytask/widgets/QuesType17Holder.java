/*
 * Renders one fill-in-the-blanks question with an on-screen letter keyboard. Each blank is backed
 * by one Question in myList and shown as one cell of an input grid. The constructor inflates the
 * layout, and initView fills the title, the HTML content, the keyboard grid and the input grid,
 * then picks the keyboard or the result panel from the mode string in type. Tapping a blank moves
 * the single selected marker; tapping a key writes into the selected blank through add, which
 * advances the selection and saves the answer to the server. inputList and both adapters are
 * shared state that add, delete and updateAdapter change, each ending with a setList call to
 * refresh the grid.
 */
package com.zalrino.sunnytask.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.S_MyHttpUtils;
import com.zalrino.sunnytask.utils.S_MyLog;
import com.zalrino.sunnytask.utils.S_StringUtils;
import com.zalrino.sunnytask.utils.S_XUtilsNetwork;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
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
 * Registers itself as the page listener, so onPageChange can stop audio and onResult can report
 * whether the question counts as done.
 */
public class QuesType17Holder extends QuesBaseHolder implements View.OnClickListener,
        OnViewPagerListioner {
    /**
     * Index of the blank the latest key press wrote into; add sets it and then reads it to grade
     * and submit that blank.
     */
    private int myPosition = 0;
    private Context context;
    private ImageView item_homework_score_type4_succeed;
    private TextView item_homework_score_type4_score_text;
    private TextView title;
    private TextView m11_tv_content;
    private int questionCout;
    private int position;
    private LayoutInflater inflater;
    /**
     * Scratch reference reused while building key and blank beans; it carries no meaning between
     * calls.
     */
    private S_KeyBoardBean bean;
    private List<S_KeyBoardBean> keyBoardList = null;
    private KeyBoardAdapter keyBoardAdapter;
    private GridView gv_keyboard;
    private String type;
    /**
     * One bean per blank, in the same order as myList, so index i here and in myList refer to the
     * same blank. The name holds the typed text, and isSelector is "1" for the selected blank and
     * "0" elsewhere.
     */
    private List<S_KeyBoardBean> inputList = null;
    private GridView gv_input;
    private InputAdapter inputAdapter;
    /**
     * Sub-questions, one per blank; each supplies its accepted answers through getBlankAnswer and
     * the IDs sent when saving.
     */
    private List<Question> myList;
    private PercentRelativeLayout relativeLayout_result;
    private Question question;

    /**
     * Resolves img tags in the question HTML by reading src as a decimal drawable resource id, so
     * a src that is not an integer makes parseInt throw NumberFormatException.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            int id = Integer.parseInt(source);
            drawable = context.getResources().getDrawable(id);
            // Bounds must be set or the image span has no size to draw with; here the drawable's
            // intrinsic size is used.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    @Override
    public void onState(boolean isStay) {
    }

    public QuesType17Holder(Context context, Question question, int position,
                            int questionCout, String type, List<Question> myList) {

        // The registration is a static call, so the holder constructed last is the one the
        // activity holds.
        S_TaskDetailActivity.setmViewPagerListioner(this);
        this.setType(QuestionTypes.M17.toString());
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.setContext(context);
        this.context = context;
        this.question = question;
        // Stored one-based for display; for example, index 0 of 5 shows as "1、title(1/5)".
        this.position = position + 1;
        this.questionCout = questionCout;
        this.type = type;
        this.myList = myList;
        // initView reads context, question, myList and type, so it runs only after all of them are
        // assigned.
        initView();
        // Starts the timing that the keyboard checks through DateDiff.getMinutes before accepting
        // a key, and that submit sends as SpendTime.
        DateDiff.setStartTime();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // The container must be set before the lookups below, since every findViewById goes
        // through getContainer.
        setContainer(inflater.inflate(R.layout.s_holder17, null));
        title = (TextView) getContainer().findViewById(R.id.description_view);
        relativeLayout_result = (PercentRelativeLayout) getContainer().findViewById(R.id.relativeLayout_result);
        item_homework_score_type4_succeed = (ImageView) getContainer()
                .findViewById(R.id.item_homework_score_type4_succeed);
        item_homework_score_type4_score_text = (TextView) getContainer()
                .findViewById(R.id.item_homework_score_type4_score_text);
        gv_keyboard = (GridView) getContainer().findViewById(R.id.gv_keyboard);
        gv_input = (GridView) getContainer().findViewById(R.id.gv_input);
        m11_tv_content = (TextView) getContainer().findViewById(
                R.id.m11_tv_content);
        // The adapters are created before initCapitalData and initInput run, because both of those
        // end by calling setList on them.
        inputAdapter = new InputAdapter(context);
        gv_input.setAdapter(inputAdapter);
        keyBoardAdapter = new KeyBoardAdapter(context);
        gv_keyboard.setAdapter(keyBoardAdapter);

        title.setText(position + "、" + question.getQuestionTitle() + "("
                + position + "/" + questionCout + ")");

        m11_tv_content.setText(Html.fromHtml(question.getQuestionContent(), imageGetter, null));
        initCapitalData();
        // Creates one blank per sub-question and loads earlier student answers, which the detail
        // summary below compares against.
        initInput(myList.size());

        // 任务界面做题状态
        if ("StuDoWork".equals(type)) {
            gv_keyboard.setVisibility(View.VISIBLE);
            relativeLayout_result.setVisibility(View.GONE);
            initCapitalData();
        }

        // 重做和练习显示键盘
        if ("reDone".equals(type) || "Exercise".equals(type)) {
            relativeLayout_result.setVisibility(View.GONE);
            gv_keyboard.setVisibility(View.VISIBLE);
            initCapitalData();
        }

        // 学生和老师查看答案,都显示结果,隐藏键盘
        if ("StuDetails".equals(type) || "TeaDetail".equals(type)) {
            // A question with no saved student answer is shown as wrong.
            if (question.getStuAnswer() == null) {
                StringBuffer sb = new StringBuffer();
                sb.append("<font color=#DD6147>" + "正确答案: " + "</font>");
                for (int i = 0; i < inputList.size(); i++) {
                    for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
                        if (!inputList.get(i).getName()
                                .equals(myList.get(i).getBlankAnswer().get(j).getAnswer() + "")) {
                            sb.append("<font color=#DD6147>" + myList.get(i).getBlankAnswer().get(j).getAnswer() + " " + "</font>");
                        } else {
                            sb.append("<font color=#64A935>" + myList.get(i).getBlankAnswer().get(j).getAnswer() + " " + "</font>");
                        }
                    }
                }
                item_homework_score_type4_score_text.setText(Html.fromHtml(sb.toString()));
                item_homework_score_type4_succeed.setBackgroundResource(R.drawable.exercise_result_cry);
            } else {
                // An isRight of 0 shows the answer summary; any other value shows the success
                // message.
                int isRight = question.getStuAnswer().getIsRight();
                if (isRight == 0) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("<font color=#DD6147>" + "正确答案: " + "</font>");
                    for (int i = 0; i < inputList.size(); i++) {
                        for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
                            if (!inputList.get(i).getName()
                                    .equals(myList.get(i).getBlankAnswer().get(j).getAnswer() + "")) {
                                sb.append("<font color=#DD6147>" + myList.get(i).getBlankAnswer().get(j).getAnswer() + " " + "</font>");
                            } else {
                                sb.append("<font color=#64A935>" + myList.get(i).getBlankAnswer().get(j).getAnswer() + " " + "</font>");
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
            // Detail modes are read-only: the keyboard is hidden, the result panel is shown, and
            // InputAdapter ignores taps on blanks.
            gv_keyboard.setVisibility(View.GONE);
            relativeLayout_result.setVisibility(View.VISIBLE);
        }
    }

    /**
     * split is the number of blanks. The first blank starts selected, so the first key press lands
     * in it.
     */
    private void initInput(int split) {
        inputList = new ArrayList<>();
        for (int i = 0; i < split; i++) {
            bean = new S_KeyBoardBean();
            bean.setName("");
            if (i == 0) {
                bean.setIsSelector("1");
            } else {
                bean.setIsSelector("0");
            }
            inputList.add(bean);
        }

        // Prefills each blank with the student's saved answer. In reDone mode the blanks stay
        // empty, so the question is answered afresh.
        for (int i = 0; i < myList.size(); i++) {
            if (myList.get(i).getStuAnswer() != null) {
                // 重做不显示
                if (!"reDone".equals(type)) {
                    inputList.get(i).setName(myList.get(i).getStuAnswer().getAnswer());
                }
            }
        }
        inputAdapter.setList(inputList);
    }

    /**
     * Draws one cell per blank: its number, its typed text, and an orange style when it is
     * selected or grey otherwise.
     */
    class InputAdapter extends S_ListItemAdapter<S_KeyBoardBean> {

        public InputAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(context, R.layout.s_m17_input_item, null);
                holder.m11_input_position = (TextView) convertView
                        .findViewById(R.id.m11_input_position);
                holder.m11_input_ll = (LinearLayout) convertView
                        .findViewById(R.id.m11_input_ll);
                holder.m11_input_name = (TextView) convertView
                        .findViewById(R.id.m11_input_name);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // This myList is the list inherited from S_ListItemAdapter, not the holder's question
            // list, since its elements are S_KeyBoardBean.
            final S_KeyBoardBean bean = myList.get(position);
            holder.m11_input_position.setText("( " + (position + 1) + " )");
            // The text is written in both cases because a recycled view may still show another
            // position's text.
            if (!S_StringUtils.isEmpty(bean.getName())) {
                holder.m11_input_name.setText(bean.getName());
            }
            if (S_StringUtils.isEmpty(bean.getName())) {
                holder.m11_input_name.setText("");
            }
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
            // position is final, so each listener selects its own cell; the StuDetails, TeaDetail
            // and hightWrongLook modes ignore the tap.
            holder.m11_input_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //学生和老师查看答案不能选择
                    if (!"StuDetails".equals(QuesType17Holder.this.type)
                            && !"TeaDetail".equals(QuesType17Holder.this.type)
                            && !"hightWrongLook".equals(QuesType17Holder.this.type)) {
                        QuesType17Holder.this.updateAdapter(position);
                    }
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
     * Moves the selection marker to position and clears every other blank, so exactly one blank is
     * selected. myList and inputList have the same size, so the loop covers every blank.
     */
    private void updateAdapter(int position) {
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
     * Called through OnViewPagerListioner when the pager changes page; it stops playback through
     * MediaPlayerUtil.
     */
    @Override
    public void onPageChange() {
        // 停止音频流
        setRecordButtonState();
    }

    /**
     * Reports the question's done flag. This holder sets that flag only in submit's success
     * callback, so in modes that never call submit it keeps whatever value the Question already
     * had.
     */
    @Override
    public boolean onResult() {
        boolean result = true;
        if (!question.isDone()) {
            result = false;
        }
        return result;
    }

    /**
     * 停止音频流
     */
    public void setRecordButtonState() {
        MediaPlayerUtil.stop();
    }

    /**
     * Draws the 30 keys built by initCapitalData. Letters show as text, delete and ↑ show as
     * icons, and delete, ’ and 一 get an orange background.
     */
    class KeyBoardAdapter extends S_ListItemAdapter<S_KeyBoardBean> {

        public KeyBoardAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(context, R.layout.s_m11_keyboard_item, null);
                holder.keyboard_tv = (TextView) convertView
                        .findViewById(R.id.keyboard_tv);
                holder.keyboard_ll = (LinearLayout) convertView
                        .findViewById(R.id.keyboard_ll);
                holder.keyboard_ll_iv = (LinearLayout) convertView
                        .findViewById(R.id.keyboard_ll_iv);
                holder.keyboard_iv = (ImageView) convertView
                        .findViewById(R.id.keyboard_iv);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The same inherited adapter list as in InputAdapter, holding the keys here.
            final S_KeyBoardBean bean = myList.get(position);
            holder.keyboard_tv.setText(bean.getName());
            if ((bean.getName().equals("delete")) || (bean.getName().equals("’")) || (bean.getName().equals("一"))) {
                holder.keyboard_ll.setBackgroundResource(R.drawable.s_m11_bg_orange);
            }

            if (bean.getName().equals("delete")) {
                holder.keyboard_tv.setVisibility(View.GONE);
                holder.keyboard_ll_iv.setVisibility(View.VISIBLE);
                holder.keyboard_iv
                        .setBackgroundResource(R.drawable.s_keyboard_delete);
            }

            if (bean.getName().equals("↑")) {
                holder.keyboard_ll.setBackgroundResource(R.drawable.s_bg_press_orange);
                holder.keyboard_tv.setVisibility(View.GONE);
                holder.keyboard_ll_iv.setVisibility(View.VISIBLE);
                holder.keyboard_iv.setBackgroundResource(R.drawable.s_keyboard_arrow);
            }

            // In editable modes, delete trims the selected blank, ↑ does nothing, and any other
            // key is typed only when DateDiff.getMinutes() is positive.
            holder.keyboard_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // 点击键盘
                    if (!"StuDetails".equals(QuesType17Holder.this.type)
                            && !"TeaDetail".equals(QuesType17Holder.this.type)
                            && !"hightWrongLook".equals(QuesType17Holder.this.type)) {
                        if (bean.getName().equals("delete")) {
                            QuesType17Holder.this.delete();
                        } else if (bean.getName().equals("↑")) {
                        } else {
                            if (DateDiff.getMinutes() > 0) {
                                QuesType17Holder.this.add(bean.getName());
                            }
                        }
                    }
                }
            });

            // Returning true consumes the long press, so no click follows it; the handler itself
            // takes no action.
            holder.keyboard_ll.setOnLongClickListener(new View.OnLongClickListener() {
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
     * 添加字母
     */
    private void add(String keyStr) {
        // Writes keyStr into the selected blank, replacing its text, and moves the selection to
        // the next blank, wrapping from the last to the first. For example, with 3 blanks and
        // blank 2 selected, the key goes into blank 2 and blank 0 becomes selected. If no blank is
        // selected, nothing is written and myPosition keeps its earlier value.
        String stuAnswer = "";
        String rightAnswer = "";
        for (int i = 0; i < inputList.size(); i++) {
            if ("1".equals(inputList.get(i).getIsSelector())) {
                myPosition = i;
                inputList.get(i).setName(keyStr);
                stuAnswer = inputList.get(i).getName();
                inputList.get(i).setIsSelector("0");

                if ((i + 1) == inputList.size()) {
                    inputList.get(0).setIsSelector("1");
                } else {
                    inputList.get(i + 1).setIsSelector("1");
                }
                break;
            }
        }
        // Stops at the first accepted answer equal to the input. If none matches, rightAnswer ends
        // as the last accepted answer, so the check below fails and "0" is sent. With an empty
        // answer list, rightAnswer stays "" and a typed key never equals it.
        for (int i = 0; i < myList.get(myPosition).getBlankAnswer().size(); i++) {
            rightAnswer = myList.get(myPosition).getBlankAnswer().get(i).getAnswer();
            if (stuAnswer.equals(rightAnswer)) {
                break;
            }
        }

        // 任务界面做题后保存
        if ("StuDoWork".equals(type)) {
            if (stuAnswer.equals(rightAnswer)) {
                submit(inputList.get(myPosition).getName(),
                        "1",
                        myList.get(myPosition).getQuestionID(),
                        myList.get(myPosition).getParentID()
                );
            } else {
                submit(inputList.get(myPosition).getName(),
                        "0",
                        myList.get(myPosition).getQuestionID(),
                        myList.get(myPosition).getParentID()
                );
            }
        }

        // 重做和做练习
        if ("reDone".equals(type) || "Exercise".equals(type)) {
            // Keys are single characters, so the joined length equals the blank count only when
            // every blank holds one character. For example, blanks "A", "" and "B" give length 2
            // of 3, and nothing is submitted.
            String inputName = "";
            for (int i = 0; i < inputList.size(); i++) {
                inputName = inputName + inputList.get(i).getName();
            }
            if (inputName.length() == inputList.size()) {
                boolean allRight = true;
                // A blank is right when it equals any of its accepted answers, and the question is
                // right only when every blank is. The result is saved on each key press once all
                // blanks are filled.
                for (int i = 0; i < inputList.size(); i++) {
                    boolean blankRight = false;
                    for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
                        blankRight |= inputList.get(i).getName()
                                .equals(myList.get(i).getBlankAnswer().get(j).getAnswer() + "");
                    }
                    allRight &= blankRight;
                }
                if (allRight) {
                    submitReDone("1");
                } else {
                    submitReDone("0");
                }
            }
        }

        // 学生查看详情
        if ("StuDetails".equals(type)) {
        }
        // 老师查看详情
        if ("TeaDetail".equals(type)) {
        }
        inputAdapter.setList(inputList);
    }

    /**
     * 删除选中空格的最后一个字符
     */
    private void delete() {
        // Only the selected blank changes: it loses its last character, which empties it when it
        // holds one key. Deleting does not save to the server.
        for (int i = 0; i < inputList.size(); i++) {
            if ("1".equals(inputList.get(i).getIsSelector())) {
                if (inputList.get(i).getName().length() > 0) {
                    inputList.get(i).setName(
                            inputList.get(i).getName()
                                    .substring(0, inputList.get(i).getName().length() - 1));
                    inputAdapter.setList(inputList);

                }
            }
        }
    }

    /**
     * 任务界面保存做题成绩
     */
    private void submit(final String stuAnswer, String isRight, String questionID, String parentID) {
        // TreeMap keeps the request parameters ordered by key name.
        Map<String, Object> parms = new TreeMap<>();
        parms.put("StudentID", SharedPreferencesUtil.getUserID());
        parms.put("StuTaskID", SharedPreferencesUtil.getStuTaskID());
        parms.put("ParentID", parentID);
        parms.put("QuestionID", questionID);
        parms.put("SpendTime", String.valueOf(DateDiff.getMinutes()));
        parms.put("IsRight", isRight);
        parms.put("StuAnswer", stuAnswer);
        parms.put("Award", "0");
        parms.put("AnswerSystem", "android");
        // The host comes from the syslearning.host system property, falling back to a fixed
        // address when that property is unset.
        S_XUtilsNetwork.doPostRequest("http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/StudentTask/SaveStuAnswer", parms,
                new S_NetworkCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                S_MyLog.i("保存非跟读题答案success========="+t);
                // 每个空都有答案才算做完
                boolean done = true;
                // The question counts as done when every blank is non-empty, judged from inputList
                // as it stands when the response arrives, not when the request was sent.
                for (S_KeyBoardBean b : inputList) done &= !S_StringUtils.isEmpty(b.getName());
                question.setDone(done);
                // Restarting the timer makes the next SpendTime count from this save.
                DateDiff.setStartTime();
            }

            @Override
            public void onFailure(String error) {
                S_MyLog.i("保存非跟读题答案fail========="+error);
            }
        });
    }

    /**
     * 保存重做或练习题答案
     */
    private void submitReDone(final String isRight) {
        // A JSONException from put is only printed, so the request still goes out with whatever
        // fields were added before it.
        JSONObject json = new JSONObject();
        try {
            json.put("StuTaskID", SharedPreferencesUtil.getStuTaskID());
            json.put("StudentID", SharedPreferencesUtil.getUserID());
            json.put("QuestionID", question.getQuestionID());
            json.put("IsRight", isRight);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RequestParams params = new RequestParams();
        // The whole JSON object is sent as a single form field named FormData.
        params.addBodyParameter(new BasicNameValuePair("FormData", json.toString()));


        S_MyHttpUtils.getInstence(context).send(HttpRequest.HttpMethod.POST, Config.SaveStuWrongQue, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        S_MyLog.i("保存答案success========="+responseInfo.result);
                        JSONObject json = null;
                        try {
                            json = new JSONObject(responseInfo.result);
                            String success = json.optString("Success");
                            // The result panel appears only when the response has Success equal to
                            // "true"; otherwise the keyboard stays visible and typing continues.
                            if("true".equals(success)){
                                if (!"1".equals(isRight)) {
                                    StringBuffer sb = new StringBuffer();
                                    sb.append("<font color=#DD6147>" + "正确答案: " + "</font>");
                                    for (int i = 0; i < inputList.size(); i++) {
                                        for (int j = 0; j < myList.get(i).getBlankAnswer().size(); j++) {
                                            if (!inputList.get(i).getName()
                                                    .equals(myList.get(i).getBlankAnswer().get(j).getAnswer() + "")) {
                                                sb.append("<font color=#DD6147>" + myList.get(i).getBlankAnswer().get(j).getAnswer() + " " + "</font>");
                                            } else {
                                                sb.append("<font color=#64A935>" + myList.get(i).getBlankAnswer().get(j).getAnswer() + " " + "</font>");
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
                                gv_keyboard.setVisibility(View.GONE);
                                relativeLayout_result.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The timer restarts on every HTTP success callback, including responses
                        // whose Success is not "true" and responses that fail to parse.
                        DateDiff.setStartTime();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        S_MyLog.i("保存答案fail========="+s);
                    }
                });
    }

    /**
     * 添加键盘元素
     */
    private void initCapitalData() {
        // Builds the keyboard in QWERTY rows: ten letters, nine letters, then delete and ↑, seven
        // letters, then ’ and 一, 30 keys in total; only ↑ has type "1". Calling it again replaces
        // the list rather than appending to it.
        keyBoardList = new ArrayList<S_KeyBoardBean>();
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

        bean = new S_KeyBoardBean();
        bean.setName("’");
        bean.setType("0");
        keyBoardList.add(bean);

        bean = new S_KeyBoardBean();
        bean.setName("一");
        bean.setType("0");
        keyBoardList.add(bean);

        // Hands the new list to the keyboard grid; initView creates the adapter before any call
        // reaches here.
        keyBoardAdapter.setList(keyBoardList);

    }
}
