/*
 * Fills a grid or list widget with one cell per Tertiary entry, each showing an image loaded from
 * the local resource folder, its start page prefixed with "P", and its title. Each cell's child
 * views are looked up once and cached in a ViewHolder kept as the view's tag, so recycled views
 * skip the lookups. Callers swap the data through setTertiaries, which makes the widget rebuild
 * its cells.
 */
package com.king.reading.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.king.reading.data.Tertiary;
import com.king.reading.util.Configure;
import com.king.syslearning.R;

import java.util.ArrayList;
import java.util.List;

public class TertiaryCatalagueAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Replaced by the constructor's list; it must not be null, since getCount calls size() on it.
	 */
	private List<Tertiary> tertiaries = new ArrayList<Tertiary>();
	
	public TertiaryCatalagueAdapter(Context context, List<Tertiary> tertiaries) {
		super();
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.tertiaries = tertiaries;
	}
	
	/**
	 * Keeps the caller's list reference, then tells the widget to query count and cells again.
	 */
	public void setTertiaries(List<Tertiary> tertiaries) {
		this.tertiaries = tertiaries;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return tertiaries.size();
	}
	
	@Override
	public Object getItem(int position) {
		return tertiaries.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_grid_tertiary, null);
			holder.img = (SimpleDraweeView) convertView.findViewById(R.id.iv_gt_img);
			holder.page = (TextView) convertView.findViewById(R.id.tv_gt_page);
			holder.title = (TextView) convertView.findViewById(R.id.tv_gt_title);
			// The tag lets the else branch fetch the cached views from a recycled cell.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 从本地资源目录加载图片
		Uri imageUri = Uri.parse("file://" + Configure.folder_Res + tertiaries.get(position).getImg());
		
		holder.img.setImageURI(imageUri);
		
		// A start page of 12 shows as "P12".
		holder.page.setText("P" + tertiaries.get(position).getStartPage());
		holder.title.setText(tertiaries.get(position).getTitle());
		
		return convertView;
	}
	
	private class ViewHolder {
		public SimpleDraweeView img;
		public TextView page;
		public TextView title;
	}
}
