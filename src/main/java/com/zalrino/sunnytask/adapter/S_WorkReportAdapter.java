/*
 * Feeds a list of report rows in which row 0 is a fixed header and row n shows the question at
 * index n − 1 of questionInfos, with its title, score and finish state. getCount, getItem and
 * getView all rely on this one-row offset, and getItem gives null for the header. Rows are
 * recycled through a WorkReport holder kept in the view tag.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.syslearning.R;
import com.zalrino.sunnytask.bean.QuestionInfo;

import java.util.ArrayList;

public class S_WorkReportAdapter extends BaseAdapter {
    private ArrayList<QuestionInfo> questionInfos;
    private LayoutInflater mInflater;
    private Context context;

    public S_WorkReportAdapter(Context context, ArrayList<QuestionInfo> questionInfos) {
        this.questionInfos = questionInfos;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // The extra row is the header, so an empty list still shows one row.
        return questionInfos.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The header has no backing item, so null is returned for it; position 1 maps to index 0.
        return position == 0 ? null : questionInfos.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        WorkReport workReport;
        if (converView == null) {
            converView = mInflater.inflate(R.layout.s_lv_item_work_report, parent, false);
            workReport = new WorkReport();
            workReport.RL_item = (RelativeLayout) converView.findViewById(R.id.lv_item);
            workReport.tv_questionMedoulTitle = (TextView) converView.findViewById(R.id.question_title);
            workReport.tv_noFinish = (TextView) converView.findViewById(R.id.no_finish);
            workReport.tv_sort = (TextView) converView.findViewById(R.id.sorce);
            converView.setTag(workReport);
        } else {
            workReport = (WorkReport) converView.getTag();
        }

        // 第一行为表头
        if (position == 0) {
            workReport.RL_item.setBackgroundResource(R.color.report_title);
            workReport.tv_questionMedoulTitle.setText("题目");
            workReport.tv_noFinish.setText("完成情况");
            workReport.tv_noFinish.setTextColor(Color.rgb(120, 119, 110));
            workReport.tv_questionMedoulTitle.setTextColor(Color.rgb(120, 119, 110));
            workReport.tv_sort.setText("成绩");
            workReport.tv_sort.setTextColor(Color.rgb(120, 119, 110));
        } else {
            workReport.RL_item.setBackgroundResource(R.color.white);
            workReport.tv_noFinish.setTextColor(Color.rgb(169, 230, 248));
            workReport.tv_sort.setTextColor(Color.rgb(255, 0, 0));
            workReport.tv_questionMedoulTitle.setTextColor(Color.rgb(120, 119, 110));
            // The row number is the position itself, so the question at index 2 shows as "3、"
            // followed by its title.
            workReport.tv_questionMedoulTitle.setText(position + "、" + questionInfos.get(position - 1).getQuestionTitle());
            workReport.tv_sort.setText(questionInfos.get(position - 1).getQuestionScore());
            // Only the exact string "1" counts as finished and shows a check mark; any other value
            // shows the unfinished text.
            if (questionInfos.get(position - 1).getIsFinish().equals("1")) {
                workReport.tv_noFinish.setText("√");
            } else {
                workReport.tv_noFinish.setText("未完成");
            }
        }
        return converView;
    }

    /**
     * Holder that keeps the row's layout and three labels, so findViewById runs only once for each
     * inflated view.
     */
    class WorkReport {
        RelativeLayout RL_item;
        TextView tv_questionMedoulTitle;
        TextView tv_noFinish;
        TextView tv_sort;
    }
}
