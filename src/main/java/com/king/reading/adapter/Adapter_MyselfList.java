/*
 * Builds the rows of the personal-settings list from a string array, pairing each label with an
 * icon by position. Most rows show a forward arrow, while row 5 shows the phone-number string and
 * row 7 the app version in place of the arrow. getItem always returns null and getItemId always 0,
 * so callers work by position alone.
 */
package com.king.reading.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.reading.util.Utils;
import com.king.syslearning.R;

public class Adapter_MyselfList extends BaseAdapter {

    private LayoutInflater mInflater;
    private Fragment fragment;
    private String[] str_choices;
    /**
     * Indexed by row position, so it must have at least as many entries as the string array; its
     * eight icons line up with labels 0 to 7.
     */
    private int[] icons = {R.drawable.icon_personalcenter, R.drawable.icon_change_book, R.drawable.icon_purchase,
            R.drawable.icon_purchase_history, R.drawable.icon_feedback, R.drawable.icon_telephone,
            R.drawable.icon_clear, R.drawable.icon_curr_version};

    public Adapter_MyselfList(Fragment fragment) {
        this.fragment = fragment;
        // The row count comes from this array, not from the icon table.
        str_choices = fragment.getResources().getStringArray(R.array.str_list_myself);
        mInflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return str_choices.length;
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
            convertView = mInflater.inflate(R.layout.item_list_myself, parent, false);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon_lv_myself);
            holder.tv_string = (TextView) convertView.findViewById(R.id.tv_item_lv_myself);
            holder.iv_forward = (ImageView) convertView.findViewById(R.id.iv_forward_lv_myself);
            holder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail_myself);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.iv_icon.setImageResource(icons[position]);
        holder.tv_string.setText(str_choices[position]);

        // Reset on every bind because a recycled view may have been row 5 or 7, which hide the
        // arrow and show the detail text.
        holder.iv_forward.setVisibility(View.VISIBLE);
        holder.tv_detail.setVisibility(View.GONE);

        // Position 5 swaps the arrow for the phone-number string resource.
        if (position == 5) {
            holder.iv_forward.setVisibility(View.GONE);
            holder.tv_detail.setText(R.string.str_phoneNum);
            holder.tv_detail.setVisibility(View.VISIBLE);
        }

        // Position 7 shows the version read from the host activity, prefixed with "V ".
        if (position == 7) {
            holder.iv_forward.setVisibility(View.GONE);
            holder.tv_detail.setText("V " + Utils.getVersion(fragment.getActivity()));
            holder.tv_detail.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private static class ViewHolder {
        private ImageView iv_icon;
        private TextView tv_string;
        private ImageView iv_forward;
        private TextView tv_detail;
    }

}
