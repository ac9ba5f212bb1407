/*
 * Shows one paged question made of several multiple-choice sub-questions: a ListView holds one row
 * per sub-question, and each row's options sit in a GridView fed by a QuesType10Adapter. The
 * constructor registers the holder with S_TaskDetailActivity, finds the views, then Logic sets the
 * list adapter and title and applies the preparation for the current mode string.
 * ListAdapter.getView then decides per mode whether the options answer clicks, save answers or
 * only show stored results. The pager calls onPageChange, onState and onMediaPlayer; onResult
 * reports whether every sub-question has been marked done.
 */
package com.zalrino.sunnytask.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.syslearning.R;
import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.adapter.QuesType10Adapter;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.myview.FrameView;
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.utils.Toast_Util;

import java.util.ArrayList;
import java.util.List;

public class QuesType10Holder extends QuesBaseHolder
        implements OnPublicBackResultListioner, OnViewPagerListioner {
    private LayoutInflater inflater;
    private RelativeLayout titleLayout;
    private TextView title;
    private TextView description_content;
    private QuesType10Adapter type7Or8Or9Or16Adapter;
    private ListView listview;
    private ListAdapter listAdapter;
    private Question pages;
    private String type;
    /**
     * Zero-based index of this page in the pager; the title shows it plus one.
     */
    int position;// 当前第几页
    int maxPagesSize;// 总页数
    int defaultDescripLine = 1;
    int maxDescripLine = 12;
    float tiny = 0.245f;
    int isCorrect = 0;
    int OnItemClickPosition;

    public QuesType10Holder(Context context, Question mPages, int mPosition,
                            int mMaxPagessize, String mType) {
        // Registered through a static setter before anything else, so the activity can reach this
        // holder as its view-pager listener.
        S_TaskDetailActivity.setmViewPagerListioner(this);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContext(context);
        pages = mPages;
        type = mType;
        position = mPosition;
        maxPagesSize = mMaxPagessize;
        initialize();
        Logic();
        // Called once the views and data are ready; the StuDoWork click path calls it again after
        // each saved answer.
        DateDiff.setStartTime();
    }

    /**
     * Must run before Logic, because Logic and getView use the list, title and result views found
     * here.
     */
    private void initialize() {
        // Inflated with a null parent, so the layout root gets no layout params from a parent; the
        // holder keeps the view through setContainer.
        setContainer(inflater.inflate(com.king.syslearning.R.layout.item_homework_type10, null));
        titleLayout = (RelativeLayout) getContainer().findViewById(
                R.id.relativeLayout_title);
        title = (TextView) getContainer().findViewById(R.id.description_view);
        description_content = (TextView) getContainer().findViewById(
                R.id.description_content);
        description_content.setVisibility(View.GONE);

        listview = (ListView) getContainer().findViewById(
                R.id.item_homework_type10_listview);
        setPlayVoice((ImageView) getContainer().findViewById(
                R.id.imageButton_voice));
        setBackImg((ImageView) getContainer().findViewById(
                R.id.item_homework_public_backimg));
        setResult((RelativeLayout) getContainer().findViewById(
                R.id.relativeLayout_result));
        setEvaluate((ImageView) getContainer().findViewById(
                R.id.item_homework_score_type4_succeed));
        setScore((TextView) getContainer().findViewById(
                R.id.item_homework_score_type4_score_text));
        // Starts with the result panel hidden; answering modes show it only when every
        // sub-question has an answer, while detail and high-wrong modes show it at once.
        ResultGone();

    }

    /**
     * Also installs this holder as the base class's back-result listener, so onResult and onBack
     * are called on this object.
     */
    public void Logic() {

        listAdapter = new ListAdapter(getContext(), pages.getSmallQuestions());
        listview.setAdapter(listAdapter);
        setmOnPublicBackResultListioner(this);

        // With position 2 and maxPagesSize 10 the title reads "3、" + question title + "(3/10)".
        title.setText((position + 1) + "、" + pages.getQuestionTitle() + "("
                + (position + 1) + "/" + maxPagesSize + ")");

        // 显示学生做完的答案
        if (type.equals("StuDoWork")) {
            // Restores saved choices: for each sub-question with a stored answer, the stored
            // answer is parsed as a 1-based option index, so "2" selects the option at index 1.
            // The select runs once for each option whose isAnswer is 1, so a sub-question with no
            // such option restores nothing; a non-numeric answer throws NumberFormatException and
            // one out of range throws IndexOutOfBoundsException.
            for (int i = 0; i < pages.getSmallQuestions().size(); i++) {
                for (int j = 0; j < pages.getSmallQuestions().get(i)
                        .getSelectList().size(); j++) {
                    if (pages.getSmallQuestions().get(i).getStuAnswer() != null) {
                        if (1 == pages.getSmallQuestions()
                                .get(i)
                                .getSelectList()
                                .get(j)
                                .getIsAnswer())
                            pages.getSmallQuestions()
                                    .get(i)
                                    .getSelectList()
                                    .get(Integer.parseInt(pages.getSmallQuestions()
                                            .get(i).getStuAnswer().getAnswer()) - 1)
                                    .setSelect(true);
                    }
                }
            }
        }
        // High-wrong view shows the result panel with the cry image, then one entry per
        // sub-question: QuestionUtil.getABCDEFG of its sort, then its wrong rate and "% ", so a
        // rate of 30 gives "30% ".
        if (type.equals("hightWrongLook")) {// 高错题
            getResult().setVisibility(View.VISIBLE);
            getEvaluate().setBackgroundResource(R.drawable.exercise_result_cry);
            StringBuffer sb = new StringBuffer();
            sb.append("错误率：");
            for (int i = 0; i < pages.getSmallQuestions().size(); i++) {
                sb.append(QuestionUtil.getABCDEFG(pages.getSmallQuestions()
                        .get(i).getSort())
                        + pages.getSmallQuestions().get(i).getWrongRate()
                        + "% ");
            }
            getScore().setText(sb);
        }
    }

    /**
     * ListView适配器
     *
     */
    class ListAdapter extends BaseAdapter {
        private List<Question> selections;
        private Context context;

        public ListAdapter(Context context, List<Question> list) {
            this.context = context;
            selections = list;
        }

        @Override
        public int getCount() {
            return selections.size();
        }

        @Override
        public Object getItem(int position) {
            return selections.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are never enabled, so the ListView itself takes no row clicks or selection; only
         * the option GridView inside a row handles input.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(final int listPosition, View convertView, ViewGroup parent) {
            ViewHolder_List viewHolder_List;
            if (convertView == null) {
                viewHolder_List = new ViewHolder_List();
                convertView = inflater.inflate(
                        R.layout.item_homework_type10_listview, null);
                viewHolder_List.tv_sotr = (TextView) convertView
                        .findViewById(R.id.item_homework_type10_listview_sort_title);
                viewHolder_List.selects = (GridView) convertView
                        .findViewById(R.id.item_homework_type10_listview_gridView_selects);
                // A fully transparent selector hides the grid's default press highlight, leaving
                // the select flags on the options as the only visible marking.
                viewHolder_List.selects.setSelector(new ColorDrawable(0));
                System.out.println("listview当前是" + listPosition);
                convertView.setTag(viewHolder_List);
            } else {
                viewHolder_List = (ViewHolder_List) convertView.getTag();
            }
            // The field keeps only the adapter built by the latest getView call; the detail branch
            // below notifies it right after building it.
            type7Or8Or9Or16Adapter = new QuesType10Adapter(getContext(),pages.getUnitID(), pages.getSmallQuestions().get(listPosition)
                    .getSelectList(),type);
            viewHolder_List.selects.setAdapter(type7Or8Or9Or16Adapter);

            // A literal "/n" in the stored content is turned into a real line break.
            viewHolder_List.tv_sotr.setText("(" + (listPosition + 1) + ")  "
                    + pages.getSmallQuestions().get(listPosition)
                    .getQuestionContent().replaceAll("/n", "\n"));

            // 练习、做作业、重做时可作答
            if (type.equals("Exercise")
                    || type.equals("StuDoWork")
                    || type.equals("reDone")) {
                // The listener captures the final listPosition, so a click always refers to the
                // sub-question this row was last bound to.
                viewHolder_List.selects.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int gridViewPosition, long id) {
                        System.out.println("listview当前选中的是" + listPosition);
                        System.out.println("GridView当前选中的是" + gridViewPosition);
                        if (type.equals("Exercise") || type.equals("reDone")) {
                            // In Exercise mode the first pick sets layoutClickable and locks the
                            // sub-question. reDone never sets it, so picks can be changed and the
                            // result is worked out again on each click.
                            if (!pages.getSmallQuestions().get(listPosition).isLayoutClickable()) {// 只能选择一次
                                for (int i = 0; i < pages.getSmallQuestions()
                                        .get(listPosition).getSelectList().size(); i++) {
                                    // Clears every option before marking the clicked one, so each
                                    // sub-question holds at most one selection.
                                    pages.getSmallQuestions().get(listPosition)
                                            .getSelectList().get(i)
                                            .setSelect(false);
                                }
                                if (type.equals("Exercise")) {
                                    for (int i = 0; i < pages.getSmallQuestions()
                                            .get(listPosition).getSelectList()
                                            .size(); i++) {
                                        pages.getSmallQuestions().get(listPosition).setLayoutClickable(true);
                                    }
                                }

                                pages.getSmallQuestions().get(listPosition).getSelectList().get(gridViewPosition).setSelect(true);
                                // Refreshes the enclosing ListAdapter, so every row's grid is
                                // rebuilt and shows the new selection.
                                notifyDataSetChanged();
                                int oksize = 0;
                                // Collects, for each sub-question, the sort of the selected option
                                // and the sort of the option with isAnswer 1; a selected answer of
                                // 0 counts as unanswered.
                                List<selectAnswer> list = new ArrayList<selectAnswer>(pages.getSmallQuestions().size());
                                for (int i = 0; i < pages.getSmallQuestions().size(); i++) {
                                    selectAnswer sa = new selectAnswer();
                                    for (int j = 0; j < pages.getSmallQuestions().get(i).getSelectList().size(); j++) {
                                        if (pages.getSmallQuestions().get(i).getSelectList().get(j).isSelect())
                                            sa.setSelectAnswer(pages.getSmallQuestions().get(i).getSelectList().get(j).getSort());
                                        if (1 == pages.getSmallQuestions().get(i).getSelectList().get(j).getIsAnswer())
                                            sa.setIsAnswer(pages.getSmallQuestions().get(i).getSelectList().get(j).getSort());
                                    }
                                    list.add(sa);
                                }
                                // Ends true when any sub-question has no selection, despite its
                                // name; in that case the result panel and the reDone save are
                                // skipped.
                                boolean isworkOK = false;
                                StringBuffer sb = new StringBuffer();
                                sb.append("<font color=red>正确答案:</font>");
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).getSelectAnswer() == 0) {
                                        isworkOK = true;
                                        System.out.println("第" + i + "道题未完成");
                                    }
                                    // Example with three sub-questions where the picks for 1 and 3
                                    // match their answers: oksize becomes 2, entries 1 and 3 are
                                    // green and entry 2 is red, so the panel shows that HTML with
                                    // the cry image.
                                    if (list.get(i).getIsAnswer() == list.get(i).getSelectAnswer()) {
                                        oksize++;
                                        sb.append("<font color=#64A935>" + (i + 1) + "." + QuestionUtil.getABCDEFG(list.get(i).getIsAnswer()) + " </font>");
                                    } else {
                                        sb.append("<font color=red>" + (i + 1) + "." + QuestionUtil.getABCDEFG(list.get(i).getIsAnswer()) + " </font>");
                                    }
                                }
                                // The done flag set here is what onResult checks.
                                pages.getSmallQuestions().get(listPosition).setDone(true);
                                System.out.println(sb.toString());
                                if (!isworkOK) {
                                    pages.setQuestionWorkOK(true);
                                    // reDone saves 1 for the question ID only when every
                                    // sub-question is right, otherwise 0; it saves again on each
                                    // later click once all are answered.
                                    if (type.equals("reDone")) {
                                        if (oksize == pages.getSmallQuestions().size()) {
                                            QuestionUtil.SavaReDoAnswer(getContext(), pages.getQuestionID(), 1);
                                        } else {
                                            QuestionUtil.SavaReDoAnswer(getContext(), pages.getQuestionID(), 0);
                                        }
                                    }
                                    // 所有小题都已作答，显示结果
                                    getResult().setVisibility(View.VISIBLE);
                                    if (oksize == pages.getSmallQuestions().size()) {
                                        // context here is the ListAdapter's own field, which holds
                                        // the same context the holder passed in.
                                        getScore().setText(context.getResources().getString(R.string.tis_answer_true));
                                        getEvaluate().setBackgroundResource(R.drawable.exercise_result_smile);
                                    } else {
                                        getScore().setText(Html.fromHtml(sb.toString()));
                                        getEvaluate().setBackgroundResource(R.drawable.exercise_result_cry);
                                    }
                                }

                            }
                        }// 练习end

                        // 做作业
                        else if (type.equals("StuDoWork")) {
                            // StuDoWork marks the sub-question done at once and has no lock, so
                            // each click replaces and saves the answer again.
                            pages.getSmallQuestions().get(listPosition).setDone(true);
                            int IsRight = 0;
                            for (int i = 0; i < pages.getSmallQuestions()
                                    .get(listPosition).getSelectList().size(); i++) {
                                pages.getSmallQuestions().get(listPosition)
                                        .getSelectList().get(i).setSelect(false);
                                // 正确答案
                                if (1 == pages.getSmallQuestions()
                                        .get(listPosition).getSelectList()
                                        .get(i).getIsAnswer()
                                        && pages.getSmallQuestions()
                                        .get(listPosition).getSelectList()
                                        .get(i).getSort() == pages
                                        .getSmallQuestions().get(listPosition)
                                        .getSelectList().get(gridViewPosition)
                                        .getSort()) {
                                    IsRight = 1;
                                }
                            }
                            pages.getSmallQuestions().get(listPosition)
                                    .getSelectList().get(gridViewPosition)
                                    .setSelect(true);
                            notifyDataSetChanged();
                            // Saves per sub-question: the chosen option's sort and the 0 or 1
                            // correctness flag.
                            QuestionUtil.SaveStuAnswer(getContext(), pages
                                            .getSmallQuestions().get(listPosition),
                                    pages.getSmallQuestions().get(listPosition)
                                            .getSelectList()
                                            .get(gridViewPosition).getSort(),
                                    IsRight);
                            DateDiff.setStartTime();
                        } // 做作业end
                    }
                });
            }
            // 学生详情与老师详情
            if (type.equals("StuDetails")
                    || type.equals("TeaDetail")) {
                // Detail modes restore the stored answers of all sub-questions on every getView
                // call, using the same 1-based parsing and the same isAnswer gate as the StuDoWork
                // preparation in Logic.
                for (int i = 0; i < pages.getSmallQuestions().size(); i++) {// 选择题数
                    for (int j = 0; j < pages.getSmallQuestions().get(i)
                            .getSelectList().size(); j++) {
                        if (1 == pages.getSmallQuestions().get(i)
                                .getSelectList().get(j).getIsAnswer()
                                && pages.getSmallQuestions().get(i)
                                .getStuAnswer() != null) {
                            pages.getSmallQuestions()
                                    .get(i)
                                    .getSelectList()
                                    .get(Integer.parseInt(pages.getSmallQuestions().get(i).getStuAnswer().getAnswer()) - 1)
                                    .setSelect(true);
                        }
                    }
                }
                // isRight ends true when any sub-question is wrong or unanswered; only if it stays
                // false does the panel show the all-right text and smile.
                boolean isRight = false;
                StringBuffer sb = new StringBuffer();
                sb.append("<font color=red>正确答案:</font>");
                for (int i = 0; i < pages.getSmallQuestions().size(); i++) {
                    if (pages.getSmallQuestions().get(i).getStuAnswer() != null) {
                        for (int j = 0; j < pages.getSmallQuestions().get(i).getSelectList().size(); j++) {
                            if (1 == pages.getSmallQuestions().get(i).getSelectList().get(j)
                                            .getIsAnswer()) {
                                // A stored answer counts as right when its isRight value equals
                                // the correct option's isAnswer, which is 1.
                                if (pages.getSmallQuestions().get(i).getStuAnswer().getIsRight() == pages.getSmallQuestions().get(i).getSelectList().get(j)
                                                .getIsAnswer()) {
                                    sb.append("<font color=#64A935>" + (i + 1) + "." + QuestionUtil.getABCDEFG(pages.getSmallQuestions().get(i).getSelectList().get(j).getSort())
                                            + " </font>");
                                } else {
                                    sb.append("<font color=red>" + (i + 1) + "." + QuestionUtil.getABCDEFG(pages.getSmallQuestions().get(i).getSelectList().get(j).getSort())
                                            + " </font>");
                                    isRight = true;
                                }
                            }
                        }
                    }
                    else {
                        // An unanswered sub-question always counts as wrong, and its correct
                        // option is listed in red.
                        isRight = true;
                        for (int j = 0; j < pages.getSmallQuestions().get(i).getSelectList().size(); j++) {
                            if (1 == pages.getSmallQuestions().get(i).getSelectList().get(j).getIsAnswer()) {
                                sb.append("<font color=red>" + (i + 1) + "." + QuestionUtil.getABCDEFG(pages.getSmallQuestions().get(i).getSelectList().get(j).getSort()) + " </font>");
                            }
                        }
                    }
                }

                if (!isRight) {// 全对了
                    // Teacher view shows only "√" for an all-right question; the student view
                    // shows the tis_answer_true string.
                    if (type.equals("TeaDetail")) {
                        getScore().setText("√");
                    } else {
                        getScore().setText(context.getResources().getString(R.string.tis_answer_true));
                    }
                    getEvaluate().setBackgroundResource(R.drawable.exercise_result_smile);
                } else {
                    getScore().setText(Html.fromHtml(sb.toString()));
                    getEvaluate().setBackgroundResource(R.drawable.exercise_result_cry);
                }
                // Redraws the grid just built for this row, so the selections restored above are
                // visible.
                type7Or8Or9Or16Adapter.notifyDataSetChanged();
                getResult().setVisibility(View.VISIBLE);
                convertView.setClickable(false);
            } // 学生详情与老师详情end
            return convertView;
        }
    }

    @Override
    public void onMediaPlayer() {
        MediaPlayer();
    }

    @Override
    public void onPageChange() {
        FrameView.stop();
        getPlayVoice().setBackgroundResource(R.drawable.voice_img3);
    }

    @Override
    public boolean onResult() {
        boolean accomplish = true;
        for (int i = 0; i < pages.getSmallQuestions().size(); i++) {
            // 有一小题没做完
            if (!pages.getSmallQuestions().get(i).isDone()) {
                accomplish = false;
                break;
            }
        }
        return accomplish;
    }

    @Override
    public void onBack() {
    }

    /**
     * Starts loading the question's mp3 and then installs listeners on the shared MediaPlayerUtil
     * instance.
     */
    public void MediaPlayer() {
        FrameView.getInstance(getPlayVoice(), getContext());
        MediaPlayerUtil.playFromIntenet(getContext(), pages.getMp3Url());
        MediaPlayerUtil.getInstance().setOnPreparedListener(
                new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The stay flag set through onState decides whether prepared audio starts
                        // together with the animation or is stopped.
                        if (!QuesType10Holder.this.isStay()) {
                            FrameView.start();
                            mp.start();
                        } else {
                            mp.stop();
                        }
                    }
                });
        MediaPlayerUtil.getInstance().setOnErrorListener(
                new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Stops playback and resets the icon, shows a toast, then removes this
                        // error listener. Returning false means MediaPlayer also calls the
                        // completion listener, which resets the icon again.
                        mp.stop();
                        FrameView.stop();
                        getPlayVoice().setBackgroundResource(R.drawable.voice_img3);
                        Toast_Util.ToastString(getContext(), "播放音频URL出错");
                        MediaPlayerUtil.getInstance().setOnErrorListener(null);
                        return false;
                    }
                });
        MediaPlayerUtil.getInstance().setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        FrameView.stop();
                        getPlayVoice().setBackgroundResource(R.drawable.voice_img3);
                    }
                });
    }

    @Override
    public void onState(boolean isStay) {
        reduction();
        setStay(isStay);
    }

    /**
     * Caches one row's sub-question title and option grid, stored as the row view's tag.
     */
    class ViewHolder_List {
        TextView tv_sotr;
        GridView selects;
    }
}
