/*
 * Supplies ViewPager pages for an inclusive range of book pages. Each page is inflated from
 * item_reading_page and holds a page image plus a PageLayout whose buttons come from that page's
 * XML config. Page files are found under the resource folder through the current course path
 * stored in preferences. Every page created is registered with the ReadingViewPager by its
 * position.
 */
package com.king.reading.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.king.reading.data.DialogButtonConfig;
import com.king.reading.util.Configure;
import com.king.reading.util.Utils;
import com.king.reading.util.XmlOperate;
import com.king.reading.widget.PageLayout;
import com.king.reading.widget.ReadingViewPager;
import com.king.syslearning.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReadingPagerAdapter extends PagerAdapter {

	private final String TAG = "ReadingPagerAdapter";

	private Context context;
	private ReadingViewPager pager;
	private LayoutInflater inflater;
	private Handler handler;

	private List<DialogButtonConfig> configs = new ArrayList<DialogButtonConfig>();

	// 当前页文件夹及其图片、配置文件路径
	private String pageFolder, imgPath, configPath;

	/**
	 * Inclusive page range. getCount is endPage - startPage + 1, so pages 5 to 8 give 4 pages.
	 */
	private int startPage = 0, endPage = 0; 

	public ReadingPagerAdapter(Context context, ReadingViewPager pager, int startPage, int endPage, Handler handler) {
		super();
		this.context = context;
		this.pager = pager;
		this.handler = handler;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.startPage = startPage;
		this.endPage = endPage;
	}

	@Override
	public int getCount() {
		return endPage - startPage + 1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page layout itself, so an identity comparison is enough.
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.e(TAG, "destroyItem------>" + position);
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewGroup layout =  (ViewGroup) inflater.inflate(
				R.layout.item_reading_page, null);

		SimpleDraweeView draweeView = (SimpleDraweeView) layout.findViewById(R.id.sdv_item_reading_page);
		PageLayout pageLayout = (PageLayout) layout.findViewById(R.id.pl_item_reading_page);
		
		// Position 2 with startPage 5 builds a folder ending in "page007". These fields are
		// overwritten on every call and describe only the last page built.
		pageFolder = Configure.folder_Res + Utils.sharePreGet(context, "currCoursePath") + "page" + String.format("%03d", startPage + position);
		imgPath = Utils.getFilePathBySuffix(pageFolder, ".jpg");
		configPath = Utils.getFilePathBySuffix(pageFolder, ".xml");
		Log.e(TAG, "imgPath: " + imgPath);
		Log.e(TAG, "configPath: " + configPath);

		Uri imageUri = Uri.parse("file://"+imgPath);
		draweeView.setImageURI(imageUri);

		try {
			// The shared configs list is filled, handed to the PageLayout and then cleared, so the
			// next page starts empty. On an IOException the page is still added, but without
			// buttons.
			configs.addAll(XmlOperate.getDialogButtonConfigs(context, configPath));
			
			// 按页面配置设置按钮
			pageLayout.setConfigs(configs, handler);
			configs.clear();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The view id is the position and the tag holds the PageLayout, so callers can reach a
		// page's layout from its view.
		layout.setId(position);
		layout.setTag(pageLayout);

		container.addView(layout);

		pager.setObjectForPosition(layout, position);
		
		return layout;
	}

}
