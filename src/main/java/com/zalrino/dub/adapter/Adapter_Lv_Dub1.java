/*
 * Fills the same row layout as the finished-dub adapter, but also drives each row's progress bar
 * from the entry's current and total counts, which arrive as strings and are parsed on every bind.
 * The constructor state picks the finished or draft panel when a row is inflated; in state 0 the
 * adapter itself becomes the share icon's click handler, so onClick receives the view but no row
 * position. The date text, title, face image and bottom marker are rebound on every getView call
 * because rows are recycled.
 */
package com.zalrino.dub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.king.percent.support.PercentLinearLayout;
import com.king.syslearning.R;
import com.zalrino.dub.entity.MyDubEntity;
import com.zalrino.dub.view.PopWindowShare;
import com.zalrino.sunnytask.application.S_MyApplication;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Lv_Dub1 extends BaseAdapter implements View.OnClickListener {
	private List<MyDubEntity.TogalinfoBean> list = new ArrayList<>();
	private Context context;
	private LayoutInflater inflater;
	private int state;
	private PopWindowShare win_share;

	public Adapter_Lv_Dub1(Context mContext, int state, List<MyDubEntity.TogalinfoBean> list) {
		this.state = state;
		this.context = mContext;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MyDubEntity.TogalinfoBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.dub_item_lv_dub, parent, false);

			/** 时间 */
			holder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
			holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			holder.iv_point_bottom = (ImageView) convertView.findViewById(R.id.iv_point_bottom);

			/** 状态 */
			holder.state_done = (PercentLinearLayout) convertView.findViewById(R.id.state_done);
			holder.state_draft = (PercentLinearLayout) convertView.findViewById(R.id.state_draft);

			/** 头像 */
			holder.iv_mydub = (ImageView) convertView.findViewById(R.id.iv_mydub);

			/** 标题 */
			holder.tv_description = (TextView) convertView.findViewById(R.id.tv_video_description);

			/** 微笑标识 */
			holder.iv_smile = (ImageView) convertView.findViewById(R.id.iv_emotion);

			/** 分享 */
			holder.iv_share = (ImageView) convertView.findViewById(R.id.iv_share);

			/** 草稿箱的进度条 */
			holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_draft);
			
			if (state == 0) {
				// Set once at inflation: the handler is this adapter, not tied to a row position,
				// so recycling cannot leave it pointing at an old row.
				holder.iv_share.setOnClickListener(this);
				holder.state_draft.setVisibility(View.GONE);
				holder.state_done.setVisibility(View.VISIBLE);
			}else {
				holder.state_done.setVisibility(View.GONE);
				holder.state_draft.setVisibility(View.VISIBLE);
			}
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		/** 记录位置控制底线显示状态 */
		if(position == getCount()-1){
			// Shown only on the last row (position getCount()-1) and hidden otherwise, so recycled
			// rows drop a marker left from a previous bind.
			holder.iv_point_bottom.setVisibility(View.VISIBLE);
		}else {
			holder.iv_point_bottom.setVisibility(View.GONE);
		}

		/** 设置草稿进度 */
		holder.pb.setMax(Integer.parseInt(list.get(position).getSubnum()));
		holder.pb.setProgress(Integer.parseInt(list.get(position).getCurrentnum()));

		/**设置头像*/
		S_MyApplication.imageLoader.displayImage("http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":7008/" + list.get(position).getFaceimg(),
				holder.iv_mydub, S_MyApplication.options);

		/** 设置标题 */
		holder.tv_description.setText(list.get(position).getUnit()+" "+list.get(position).getEntitle());

		/** 设置时间 */
		holder.tv_month.setText(list.get(position).getMonth() + "月");
		holder.tv_day.setText(list.get(position).getDay() + "日");
		return convertView;
	}

	/**
	 * Child views looked up once at inflation and kept in the row tag for reuse.
	 */
	private class ViewHolder {
		private PercentLinearLayout state_done, state_draft;
		private TextView tv_month, tv_day, tv_description;
		private ImageView iv_share, iv_mydub, iv_point_bottom, iv_smile;
		private ProgressBar pb;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
		
	}
	
}
