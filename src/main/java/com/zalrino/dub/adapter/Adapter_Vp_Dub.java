/*
 * Supplies a ViewPager with exactly two pages, each an inflated ListView. Page 0 lists
 * fullVideoList through Adapter_Lv_Dub0 in state 0, sends share clicks to the hosting Context and
 * opens a tapped entry's local video in an external viewer; page 1 lists list in draft mode and
 * starts DubStartDubActivity1 with the tapped entry. Each page's View is also its key object,
 * matched by identity and removed in destroyItem.
 */
package com.zalrino.dub.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.king.syslearning.R;
import com.zalrino.dub.activity.DubStartDubActivity1;
import com.zalrino.dub.entity.MyDubEntity;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Vp_Dub extends PagerAdapter{
	private LayoutInflater inflater;
	private Context mContext;
	private Adapter_Lv_Dub0 adapter_lv0;
	private Adapter_Lv_Dub1 adapter_lv1;
	private List<MyDubEntity.TogalinfoBean> list = new ArrayList<>();
	private List<MyDubEntity.TogalinfoBean> fullVideoList = new ArrayList<>();

	
	
	public Adapter_Vp_Dub(Context context, List<MyDubEntity.TogalinfoBean> list, List<MyDubEntity.TogalinfoBean> fullVideoList) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		this.list = list;
		this.fullVideoList = fullVideoList;
	}
	
	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = null;

		if (position==0) {
			Log.i("Adapter_Vp_Dub", "p = 0");
			view = inflater.inflate(R.layout.dub_item_vp_dub, container, false);
			ListView lv_dub0 = (ListView) view.findViewById(R.id.lv_dub);
			// The page index doubles as the row adapter's state, so page 0 gets the finished
			// layout with share handling.
			adapter_lv0 = new Adapter_Lv_Dub0(mContext,position, fullVideoList);
			// The Context must implement OnShareMyDubListener, or this cast throws
			// ClassCastException when page 0 is built.
			adapter_lv0.setOnShareMyDubListener((Adapter_Lv_Dub0.OnShareMyDubListener) mContext);
			lv_dub0.setAdapter(adapter_lv0);
			lv_dub0.setItemsCanFocus(true);
			
			lv_dub0.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					MyDubEntity.TogalinfoBean togalinfoBean = fullVideoList.get(position);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri data = Uri.parse("file:///sdcard/zalrino/mydub/" + togalinfoBean.getFullvedio().substring(0, togalinfoBean.getFullvedio().lastIndexOf("/")) + "/" + togalinfoBean.getFullvedio().replace("/", ""));
					intent.setDataAndType(data, "video/mp4");
					mContext.startActivity(intent);
				}
			});
			
		}else if (position==1) {
			Log.i("Adapter_Vp_Dub", "p = 1");
			view = inflater.inflate(R.layout.dub_item_vp_dub, container, false);
			ListView lv_dub1 = (ListView) view.findViewById(R.id.lv_dub);
			adapter_lv1 = new Adapter_Lv_Dub1(mContext, position, list);
			lv_dub1.setAdapter(adapter_lv1);
			lv_dub1.setItemsCanFocus(true);
			
			lv_dub1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					Intent intent = new Intent(mContext, DubStartDubActivity1.class);
					Bundle bundle = new Bundle();
					// This position is the tapped row, shadowing the page index; the whole bean
					// travels in the bundle as a Serializable extra.
					MyDubEntity.TogalinfoBean togalinfoBean = list.get(position);
					bundle.putSerializable("togalinfoBean", togalinfoBean);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			
		}
		
		if (view != null) {
			container.addView(view);
		}
		
		return view;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager treat every page as gone on notifyDataSetChanged, so
		// both pages are destroyed and rebuilt with fresh row adapters.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
