/*
 * Adapter that fills one dub_item_display row per TogalinfoBean, showing the cover image, unit,
 * English title and Chinese title. getView inflates a row only when no recycled view is passed in,
 * and stores its four child views in a ViewHolder kept as the view's tag. Every call then rebinds
 * all four from the bean at that position.
 */
package com.zalrino.dub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.syslearning.R;
import com.zalrino.dub.entity.DubEntity;
import com.zalrino.dub.ipconfig.Ip;
import com.zalrino.sunnytask.application.S_MyApplication;

import java.util.List;

/**
 * Rows of the unit list. The caller's list is kept, not copied, so its changes show after
 * notifyDataSetChanged.
 */
public class DubItemDisplayAdapter extends BaseAdapter {
    private List<DubEntity.TogalinfoBean> list;
    private LayoutInflater inflater;

    public DubItemDisplayAdapter(Context context, List<DubEntity.TogalinfoBean> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DubEntity.TogalinfoBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as its tag, so only a new row needs
        // inflating and looking up.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dub_item_display, parent, false);
            holder = new ViewHolder();
            holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_dub_display_cover);
            holder.tv_unit = (TextView) convertView.findViewById(R.id.tv_dub_display_unit);
            holder.tv_entitle = (TextView) convertView.findViewById(R.id.tv_dub_display_entitle);
            holder.tv_cntitle = (TextView) convertView.findViewById(R.id.tv_dub_display_cntitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All four views are set on every call, recycled rows included, so nothing from an earlier
        // row remains. The image goes through the shared loader and options that
        // S_MyApplication.onCreate sets up.
        DubEntity.TogalinfoBean bean = list.get(position);
        //封面图片：媒体服务器地址 + 相对路径
        S_MyApplication.imageLoader.displayImage(Ip.DUB_IP + bean.getFaceimg(), holder.iv_cover, S_MyApplication.options);
        holder.tv_unit.setText(bean.getUnit());
        holder.tv_entitle.setText(bean.getEntitle());
        holder.tv_cntitle.setText(bean.getCntitle());
        return convertView;
    }

    /**
     * Holds the looked-up child views so that scrolling does not repeat findViewById.
     */
    private class ViewHolder {
        private ImageView iv_cover;
        private TextView tv_unit, tv_entitle, tv_cntitle;
    }
}
