/*
 * Binds each edition's name into a small row layout and lets the host read an edition's ID or name
 * by row position, since getItem always returns null and getItemId always 0.
 */
package com.king.reading.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.king.reading.data.EditionInfo;
import com.king.syslearning.R;

import java.util.List;

public class Adapter_EditionList_Small extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<EditionInfo> listEdition;

    public Adapter_EditionList_Small(Activity activity, List<EditionInfo> listEdition) {
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listEdition = listEdition;
    }

    @Override
    public int getCount() {
        return listEdition.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_list_edition_small, parent, false);
            holder.tv_editionName = (TextView) convertView.findViewById(R.id.tv_edition_name_small);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_editionName.setText(listEdition.get(position).getEditionName());
        return convertView;
    }

    /**
     * Reads straight from the list, so the position must be in range or the list throws.
     */
    public int getEditionID(int position) {
        return listEdition.get(position).getEditionID();
    }

    /**
     * Used with getEditionID to pull the selected row's data, since getItem gives nothing.
     */
    public String getEditionName(int position) {
        return listEdition.get(position).getEditionName();
    }

    private static class ViewHolder {
        private TextView tv_editionName;
    }
}
