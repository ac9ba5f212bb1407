/*
 * Shows one single-choice question as a grid of lettered options on a pager page, and grades or
 * records the pupil's pick. The constructor registers the holder as the task detail screen's page
 * listener, finds the views in initialize() and then fills the title and grid in logic(). That
 * order matters because logic() uses the views initialize() finds, and the adapter reads the
 * option list that logic() sets. The type string chooses the mode: Exercise, StuDoWork and reDone
 * take clicks, while the detail and wrong-rate modes only show results. The question's finish
 * flag, set by the adapter, is what onResult reports.
 */
package com.zalrino.sunnytask.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.syslearning.R;
import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.bean.QuestionTypes;
import com.zalrino.sunnytask.myview.BorderImageView;
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.ImageUtil;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.utils.Session;

import java.util.ArrayList;

public class QuesType14Holder extends QuesBaseHolder implements OnViewPagerListioner {
    private ArrayList<Question.SelectList> selectLists;
    private Question smallQuestion;
    private BorderImageView picture;
    private TextView title;
    private Context context;
    private Question question;
    private int position;
    private int questionCout;
    private ImageUtil utils;
    private String type;
    private boolean isSubmitWork;
    private RelativeLayout resultRelativeLayout;
    private ImageView img_result;
    private TextView tv_result;
    private Handler handler;
    Activity activity;
    private ImageView selectLog;
    private ImageView back;
    private Button submit;
    private SelectAdapter selectAdapter;
    private boolean isWork;

    private LayoutInflater inflater;
    private GridView selectGridView;
    private boolean look;

    public QuesType14Holder(Context context, Question question, int position, int questionCout, String type, boolean isSubmitWork, Handler handler) {
        // Registration happens before any view exists, so the screen can call onResult and
        // onPageChange on this holder as soon as the constructor returns.
        S_TaskDetailActivity.setmViewPagerListioner(this);
         setType(QuestionTypes.M13.toString());
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.setContext(context);
        this.context = context;
        utils = new ImageUtil(this.context);
        this.question = question;
        // Stored 1-based for display: index 0 of 10 questions gives a title of "1、…(1/10)".
        this.position = position + 1;
        this.questionCout = questionCout;
        // The type must be stored before initialize(), which reads it to set the result panel's
        // first visibility.
        this.type = type;
        this.isSubmitWork = isSubmitWork;
        this.handler = handler;
        activity = (Activity) Session.getSession().get("S_TaskDetailActivity");
        initialize();
        logic();

    }

    /**
     * Records the start time, then builds the title and grid. The adapter is created only after
     * selectLists is set, because its constructor sizes its arrays from that list.
     */
    private void logic() {
        DateDiff.setStartTime();
        smallQuestion = question;
        title.setText(position + "、" + question.getQuestionTitle() + "(" + position
                + "/" + questionCout + ")");
        // The cast needs getSelectList to return an ArrayList; any other List type throws
        // ClassCastException here.
        selectLists = (ArrayList<Question.SelectList>) smallQuestion.getSelectList();
        selectAdapter = new SelectAdapter();
        selectGridView.setAdapter(selectAdapter);
    }

    /**
     * Gives one cell per option, in list order. Selection state lives in isDoWorks, so each redraw
     * colours cells from that array and not from recycled views.
     */
    public class SelectAdapter extends BaseAdapter {

        /**
         * Runs parallel to selectLists: entry i is true when option i is the chosen one. Clicks
         * leave at most one entry true.
         */
        private boolean[] isDoWorks;
        /**
         * Set to 1 by a correct click and 0 by a wrong one. It is passed to the save calls and
         * stays 0 until a click happens.
         */
        private int isRight;
        private int trueSort;
        /**
         * Stays true except in StuDoWork. Together with this class's own isWork, which turns true
         * on the first accepted click, it locks Exercise and reDone after one pick, while
         * StuDoWork keeps accepting changes.
         */
        private boolean isExcrise = true;
        private boolean isWork;
        private Question.SelectList trueSelect;
        public SelectAdapter() {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            init();
        }

        private void init() {
            isDoWorks = new boolean[selectLists.size()];
            // If several options have isAnswer 1, the last one wins. If none has it, trueSort
            // stays 0 and trueSelect stays null.
            for (int i = 0; i < selectLists.size(); i++) {
                if (selectLists.get(i).getIsAnswer()==1){
                    trueSort=selectLists.get(i).getSort();
                    trueSelect=selectLists.get(i);
                }
            }
            // isWork is still false while the constructor runs, so this shows a saved answer as
            // already chosen in every mode except reDone and hightWrongLook, which start blank. It
            // also marks the question finished, so onResult returns true before any click.
            if (smallQuestion.getStuAnswer() !=null&&!isWork&&!type.equals("reDone")&&!type.equals("hightWrongLook")) {
                    // The stored answer is the chosen option's sort as text, so the cell whose
                    // sort matches is marked. Text that is not a number throws here and the
                    // holder is never built.
                    int stuSort = Integer.valueOf(smallQuestion.getStuAnswer()
                            .getAnswer());
                    for (int i = 0; i < selectLists.size(); i++) {
                        if (selectLists.get(i).getSort() == stuSort) {
                            isDoWorks[i] = true;
                        }
                    }

                smallQuestion.setFinish(true);
            }
        }

        @Override
        public int getCount() {
            return selectLists.size();
        }

        @Override
        public Object getItem(int position) {
            return selectLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Cells are recycled: a new cell caches its views in a GridHolder tag, and a reused
            // cell reads them back instead of searching again.
            GridHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_homework_type13or14_gridview_item, parent, false);
                holder = new GridHolder();
                holder.seletImg = (ImageView) convertView.findViewById(R.id.jude_item);
                holder.seletlog = (ImageView) convertView.findViewById(R.id.jude_log);
                // The per-cell mark is hidden in this question type; a choice is shown only by the
                // colours below.
                holder.seletlog.setVisibility(View.INVISIBLE);
                holder.seletItem = (TextView) convertView.findViewById(R.id.tv_selectitem);
                holder.sort = (TextView) convertView.findViewById(R.id.tv_select_sort);
                holder.sort.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (GridHolder) convertView.getTag();
            }

            // The result panel is a single view for the whole holder, so this block runs again for
            // every cell drawn and writes the same verdict each time. A missing answer is treated
            // the same as a wrong one.
            if (type.equals("TeaDetail") || type.equals("StuDetails")) {
                resultRelativeLayout.setVisibility(View.VISIBLE);
                if (smallQuestion.getStuAnswer() !=null) {
                    if (smallQuestion.getStuAnswer().getIsRight() == 1) {
                        tv_result.setTextColor(Color.rgb(100, 169, 53));
                        if (type.equals("TeaDetail")) {
                            tv_result.setText("√");
                        } else if(type.equals("StuDetails")){
                            tv_result.setText(context
                                    .getResources().getString(
                                            R.string.tis_answer_true));
                        }
                        img_result
                                .setBackgroundResource(R.drawable.exercise_result_smile);
                    } else {
                        tv_result.setTextColor(Color.rgb(221, 97, 71));
                        img_result
                                .setBackgroundResource(R.drawable.exercise_result_cry);
                        // The correct option's letter is built from trueSort in the same way as
                        // each cell's own label.
                        tv_result.setText("正确答案：" + QuestionUtil.getABCDEFG((char) trueSort));
                    }
                }else {
                    img_result
                            .setBackgroundResource(R.drawable.exercise_result_cry);
                    tv_result.setTextColor(Color.rgb(221, 97, 71));
                    tv_result.setText("正确答案：" + QuestionUtil.getABCDEFG((char) trueSort));
                }
            }
            // The wrong-rate view shows the panel as failed, with the rate in percent, whatever
            // the pupil answered.
            if (type.equals("hightWrongLook")){
                    resultRelativeLayout.setVisibility(View.VISIBLE);
                    img_result
                            .setBackgroundResource(R.drawable.exercise_result_cry);
                    tv_result.setTextColor(Color.rgb(221, 97, 71));
                    tv_result.setText("错误率：" + smallQuestion.getWrongRate() + "%");
            }


            /**
             * 设置是否选中
             */
            if (isDoWorks[position]) {
                holder.seletImg.setBackgroundResource(R.drawable.bg_question_select);
                holder.seletItem.setTextColor(Color.rgb(0xFF, 0x94, 0x31));
                holder.sort.setTextColor(Color.rgb(0xFF, 0x94, 0x31));
            } else {
                holder.seletImg.setBackgroundResource(R.drawable.quesion_unselect);
                holder.seletItem.setTextColor(Color.rgb(92, 92, 92));
                holder.sort.setTextColor(Color.rgb(92, 92, 92));
            }

            // An img tag in option text must give a drawable resource id as its source. A source
            // that is not a number throws NumberFormatException while the cell is drawn.
            Html.ImageGetter im = new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    int id = Integer.parseInt(source);
                    Drawable d = context.getResources().getDrawable(id);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    return d;
                }
            };
            holder.sort.setText(QuestionUtil.getABCDEFG((char) selectLists.get(position).getSort()) + ".");
            holder.seletItem.setText(Html.fromHtml(selectLists.get(position).getSelectItem(), im, null));

            // Only the answering modes get a click listener, so in the detail modes the cells
            // cannot be changed.
            if (type.equals("Exercise") || type.equals("StuDoWork")||type.equals("reDone")) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Setting isExcrise to false makes the check below true on every click, so
                        // a StuDoWork answer can be changed as often as wanted.
                        if (type.equals("StuDoWork")){
                           isExcrise=false;
                        }
                        // Example: in Exercise, the first click grades and sets isWork; on a
                        // second click both flags are true, so the choice and verdict stay as they
                        // were.
                        if (!(isExcrise && isWork)) {
                            if (selectLists.get(position).getIsAnswer()==1) {
                                isRight = 1;
                                img_result
                                        .setBackgroundResource(R.drawable.exercise_result_smile);
                                tv_result.setTextColor(Color.rgb(100, 169, 53));
                                tv_result.setText(context.getResources().getString(
                                        R.string.tis_answer_true));
                                resultRelativeLayout.setVisibility(View.VISIBLE);
                            } else {
                                img_result
                                        .setBackgroundResource(R.drawable.exercise_result_cry);
                                tv_result.setTextColor(Color.rgb(221, 97, 71));
                                tv_result.setText("正确答案：" + QuestionUtil.getABCDEFG((char) trueSort));
                                isRight = 0;
                                resultRelativeLayout.setVisibility(View.VISIBLE);
                            }

                            // Clears every other entry, so the grid keeps a single choice.
                            for (int i = 0; i < isDoWorks.length; i++) {
                                if (i == position) {
                                    isDoWorks[i] = true;
                                } else {
                                    isDoWorks[i] = false;
                                }
                            }

                            isWork = true;
                        }
                        // StuDoWork hides the verdict and saves the chosen sort on each click,
                        // together with that click's grade.
                        if (type.equals("StuDoWork")) {
                            resultRelativeLayout.setVisibility(View.INVISIBLE);
                            QuestionUtil.SaveStuAnswer(context, smallQuestion, selectLists.get(position).getSort(), isRight);
                        }
                        // The finish flag makes sure reDone saves only once, even though the
                        // listener runs on every click.
                        if (type.equals("reDone")&&!smallQuestion.isFinish()){
                            QuestionUtil.SavaReDoAnswer(context,smallQuestion.getQuestionID(),isRight);
                            smallQuestion.setFinish(true);

                        }
                        // Redraws all cells so the highlight moves to the new choice.
                        notifyDataSetChanged();

                    }
                });
            }
            return convertView;
        }
    }

    @Override
    public boolean onResult() {
       return smallQuestion.isFinish();
    }

    @Override
    public void onPageChange() {
        // Stops any audio when the pager leaves this page.
        MediaPlayerUtil.stop();
    }

    @Override
    public void onState(boolean isExer) {

    }
    /**
     * Holds the view references cached on each recycled grid cell.
     */
    class GridHolder {
        ImageView seletImg;
        ImageView seletlog;
        TextView seletItem;
        TextView sort;
        boolean isSelect;
        boolean isOnClik;
    }


    private void initialize() {
        // The layout is inflated with no parent and stored as the container the pager shows.
        setContainer(inflater.inflate(R.layout.item_homework_type14, null));
        title = (TextView) this.getContainer().findViewById(R.id.description_view);
        resultRelativeLayout = (RelativeLayout) this.getContainer().findViewById(R.id.relativeLayout_result);
        selectGridView = (GridView) this.getContainer().findViewById(R.id.type13_gridView_selects);
        img_result = (ImageView) this.getContainer().findViewById(R.id.item_homework_score_type4_succeed);
        tv_result = (TextView) this.getContainer().findViewById(R.id.item_homework_score_type4_score_text);
        // In the answering modes the panel stays hidden until the first click grades an option;
        // all other modes show it from the start.
        if (type.equals("Exercise")||type.equals("StuDoWork")||type.equals("reDone")) {
            resultRelativeLayout.setVisibility(View.INVISIBLE);
        } else {
            resultRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

}
