/*
 * Lists CourseInfo items through CourseListViewHolder rows and pushes download updates only to
 * rows currently on screen. getView records each bound holder in displayHolders, and
 * onMovedToScrapHeap removes it when the list recycles its view. The CourseDownloadObserver
 * callbacks find matching holders in a copy of that list and post each refresh to the row's own
 * view.
 */
package com.king.reading.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.king.reading.controler.CourseDownloadManager;
import com.king.reading.data.CourseInfo;

import java.util.ArrayList;
import java.util.List;

public class CourseListAdapter extends BaseAdapter implements CourseDownloadManager.CourseDownloadObserver, AbsListView.RecyclerListener {

    private List<CourseInfo> courseInfos = new ArrayList<CourseInfo>();
    private Activity context;

    /**
     * Holders bound by getView and not yet scrapped. getView adds on every bind, so a holder
     * rebound without being scrapped appears more than once, and each scrap removes one
     * occurrence.
     */
    private List<CourseListViewHolder> displayHolders = new ArrayList<CourseListViewHolder>();

    public CourseListAdapter(Activity context, List<CourseInfo> courseInfos) {
        super();
        this.context = context;
        this.courseInfos = courseInfos;
    }

    @Override
    public int getCount() {
        return courseInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return courseInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseListViewHolder holder;
        if (convertView == null) {
            // A new row gets a holder that builds its own root view; later binds of that view call
            // setData on the cached holder.
            holder = new CourseListViewHolder(courseInfos.get(position), context);
            convertView = holder.getRootView();
            convertView.setTag(holder);
        } else {
            holder = (CourseListViewHolder) convertView.getTag();
            holder.setData(courseInfos.get(position));
        }

        // 记录holder
        displayHolders.add(holder);

        return convertView;
    }

    public List<CourseListViewHolder> getDisplayHolders() {
        // Returns a copy so callers can iterate while getView and onMovedToScrapHeap change the
        // live list.
        return new ArrayList<CourseListViewHolder>(displayHolders);
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // 界面被离开则移除holder
        if (view != null) {
            // Runs when the list recycles a row, once this adapter is registered as its
            // RecyclerListener.
            CourseListViewHolder holder = (CourseListViewHolder) view.getTag();
            displayHolders.remove(holder);
        }
    }

    @Override
    public void onDownloadStateChanged(final CourseInfo info) {
        List<CourseListViewHolder> displayItems = getDisplayHolders();
        for (int i = 0; i < displayItems.size(); i++) {
            final CourseListViewHolder holder = displayItems.get(i);

            // Matches by reference, so info must be the same CourseInfo instance held in
            // courseInfos. post runs setData on the view's UI thread, so the callback itself may
            // arrive on any thread.
            if (info == holder.getData()) {
                holder.getRootView().post(new Runnable() {
                    public void run() {
                        holder.setData(info);
                    }
                });
            }
        }
    }

    @Override
    public void onDownloadProgressed(final CourseInfo info) {
        List<CourseListViewHolder> displayItems = getDisplayHolders();

        for (final CourseListViewHolder holder : displayItems) {
            // Progress updates touch only the progress display through setProgress, posted the
            // same way.
            if (info == holder.getData()) {
                holder.getRootView().post(new Runnable() {
                    public void run() {
                        holder.setProgress();
                    }
                });
            }
        }
    }

}
