/*
 * Supplies one page view per question to a ViewPager, building each view through a holder class
 * chosen by the question's model string and caching views once they are detached. instantiateItem
 * first looks in the position-keyed cache ss and re-adds a hit. On a miss it builds a holder, tags
 * the view with that holder, gives the view an id equal to its position and adds it. destroyItem
 * detaches a page and stores it in ss. setPages replaces the question list and empties ss, so no
 * page built for an old question is reused. The view itself is the key object the pager tracks.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.bean.QuestionTypes;
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.ImageUtil;
import com.zalrino.sunnytask.widgets.QuesType10Holder;
import com.zalrino.sunnytask.widgets.QuesType11Holder;
import com.zalrino.sunnytask.widgets.QuesType12Holder;
import com.zalrino.sunnytask.widgets.QuesType13or7Holder;
import com.zalrino.sunnytask.widgets.QuesType14Holder;
import com.zalrino.sunnytask.widgets.QuesType15or4Holder;
import com.zalrino.sunnytask.widgets.QuesType16Holder;
import com.zalrino.sunnytask.widgets.QuesType17Holder;
import com.zalrino.sunnytask.widgets.QuesType18Holder;
import com.zalrino.sunnytask.widgets.QuesType19Holder;
import com.zalrino.sunnytask.widgets.QuesType1Holder;
import com.zalrino.sunnytask.widgets.QuesType20Holder;
import com.zalrino.sunnytask.widgets.QuesType2Holder;
import com.zalrino.sunnytask.widgets.QuesType3Holder;
import com.zalrino.sunnytask.widgets.QuesType5Holder;
import com.zalrino.sunnytask.widgets.QuesType6Holder;
import com.zalrino.sunnytask.widgets.QuesType8Holder;
import com.zalrino.sunnytask.widgets.QuesType9Holder;

import java.util.List;

/**
 * Pager with one page per Question. Each page view is built by a holder chosen from the question
 * model. A removed page is kept under its position while these pages stay, so it can be shown
 * again without being rebuilt.
 */
public final class QuestionPageAdapter extends PagerAdapter {

	private Context context;
	private  Handler handler;
	private List<Question> pages;
	private int isSubmit = 0;
	private  String TAG = "QuestionPageAdapter";
	/**
	 * Detached page views keyed by position: written by destroyItem, read by instantiateItem and
	 * emptied by setPages.
	 */
	SparseArray<View> ss = new SparseArray<View>();
	String type;
	ImageUtil utils;
	/**
	 * Passed unchanged to the holders that also receive the handler.
	 */
	private boolean  isSubmitWork; //表示 是否已经提交过

	public QuestionPageAdapter(Context context,Handler handler, List<Question> pages,int isSubmit,String type) {
		this.context = context;
		this.handler = handler;
		this.pages = pages;
		this.isSubmit = isSubmit;
		this.type = type;
		this.handler = handler;
	}


	@Override
	public int getCount() {
		return pages.size();
	}

	/**
	 * A null list is ignored and leaves pages and the cache untouched. A new list clears the cache
	 * before notifying, because each cached view belongs to whatever question held that position
	 * before.
	 */
	public void setPages(List<Question> pages){
		if(pages!=null){
			this.pages = pages;
			ss.clear();
			notifyDataSetChanged();
		}
	}



	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key object, so plain identity is
		// enough here.
		return view == object;
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// Once stored, this view is returned by the next instantiateItem call at this position
		// instead of a new holder being built. The cache keeps one entry for each position ever
		// destroyed.
		ss.put(position, (View) object);
	}



	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// position must lie within pages, since the question is read before the cache is checked.
		Question question = pages.get(position);
		View v=null;
		Log.e(TAG,"question: "+question);
		// The cache is looked up by position alone; setPages empties it.
		v = (View) ss.get(position);
		if (null != v) {   //已缓存的页面直接复用
			v = (View)ss.get(position);
			// The reused view keeps the holder tag and id it was given when first built.
			container.addView(v);
			//记录 计时器起始时间
			DateDiff.setStartTime();
		} else {
			// The trimmed model string picks the holder. Every holder gets the context, question,
			// position, page count and type. The M15/M4, M6, M7/M13, M12 and M14 holders also get
			// isSubmitWork and the handler, while the M2, M9, M11, M16, M17 and M8 holders get the
			// question's small-question list instead.
			switch (QuestionTypes.getType(question.getQuestionModel().trim())) {
				case M15:
				case M4:
					QuesType15or4Holder typeHolderM4 = new QuesType15or4Holder(context, question, position, getCount(),type,isSubmitWork,handler);
					v = typeHolderM4.getContainer();
					v.setTag(typeHolderM4);
					// The tag lets code holding the page view reach its holder, and the id equals
					// the page position; every case below repeats these steps.
					v.setId(position);
					container.addView(v);
					break;
				case M6:
					// pages.size() here is the same value that getCount() returns in the other
					// cases.
					QuesType6Holder  type6Holder = new QuesType6Holder(context,question,position,pages.size(),type,isSubmitWork,handler);
					v = type6Holder.getContainer();
					v.setTag(type6Holder);
					v.setId(position);
					container.addView(v);
					break;
				case M5:
					QuesType5Holder  type5Holder = new QuesType5Holder(context,question,position,getCount(),type);
					v = type5Holder.getContainer();
					v.setTag(type5Holder);
					v.setId(position);
					container.addView(v);
					break;
				case M2:
					QuesType2Holder  type2Holder = new QuesType2Holder(context,question,position,getCount(),type,question.getSmallQuestions());
					v = type2Holder.getContainer();
					v.setTag(type2Holder);
					v.setId(position);
					container.addView(v);
					break;
				case M1:
					QuesType1Holder  type1Holder = new QuesType1Holder(context,question,position,getCount(),type);
					v = type1Holder.getContainer();
					v.setTag(type1Holder);
					v.setId(position);
					container.addView(v);
					break;
				case M3:
					QuesType3Holder  typeHolderM3 = new QuesType3Holder(context,question,position,getCount(),type);
					v = typeHolderM3.getContainer();
					v.setTag(typeHolderM3);
					v.setId(position);
					container.addView(v);
					break;
				case M7:
				case M13:
					QuesType13or7Holder  type1HolderM13 = new QuesType13or7Holder(context,question,position,getCount(),type,isSubmitWork,handler);
					v = type1HolderM13.getContainer();
					v.setTag(type1HolderM13);
					v.setId(position);
					container.addView(v);
					break;
				case M12:
					QuesType12Holder  type1HolderM12 = new QuesType12Holder(context,question,position,getCount(),type,isSubmitWork,handler);
					v = type1HolderM12.getContainer();
					v.setTag(type1HolderM12);
					v.setId(position);
					container.addView(v);
					break;
				case M14:
					QuesType14Holder  type1HolderM14 = new QuesType14Holder(context,question,position,getCount(),type,isSubmitWork,handler);
					v = type1HolderM14.getContainer();
					v.setTag(type1HolderM14);
					v.setId(position);
					container.addView(v);
					break;
				case M9:
					QuesType9Holder  type9Holder = new QuesType9Holder(context,question,position,getCount(),type,question.getSmallQuestions());
					v = type9Holder.getContainer();
					v.setTag(type9Holder);
					v.setId(position);
					container.addView(v);
					break;
				case M10:
					QuesType10Holder  type10Holder = new QuesType10Holder(context,question,position,getCount(),type);
					v = type10Holder.getContainer();
					v.setTag(type10Holder);
					v.setId(position);
					container.addView(v);
					break;
				case M11:
					QuesType11Holder  type11Holder = new QuesType11Holder(context,question,position,getCount(),type,question.getSmallQuestions());
					v = type11Holder.getContainer();
					v.setTag(type11Holder);
					v.setId(position);
					container.addView(v);
					break;
				case M16:
					QuesType16Holder  type16Holder = new QuesType16Holder(context,question,position,getCount(),type,question.getSmallQuestions());
					v = type16Holder.getContainer();
					v.setTag(type16Holder);
					v.setId(position);
					container.addView(v);
					break;
				case M17:
					QuesType17Holder  type17Holder = new QuesType17Holder(context,question,position,getCount(),type,question.getSmallQuestions());
					v = type17Holder.getContainer();
					v.setTag(type17Holder);
					v.setId(position);
					container.addView(v);
					break;
				case M8:
					QuesType8Holder  type8Holder = new QuesType8Holder(context,question,position,getCount(),type,question.getSmallQuestions());
					v = type8Holder.getContainer();
					v.setTag(type8Holder);
					v.setId(position);
					container.addView(v);
					break;
				case M18:
					QuesType18Holder  type18Holder = new QuesType18Holder(context,question,position,getCount(),type);
					v = type18Holder.getContainer();
					v.setTag(type18Holder);
					v.setId(position);
					container.addView(v);
					break;
				case M19:
					QuesType19Holder  type19Holder = new QuesType19Holder(context,question,position,getCount(),type);
					v = type19Holder.getContainer();
					v.setTag(type19Holder);
					v.setId(position);
					container.addView(v);
					break;
				// Model D1 is built by QuesType20Holder.
				case D1:
					QuesType20Holder  type20Holder = new QuesType20Holder(context,question,position,getCount(),type);
					v = type20Holder.getContainer();
					v.setTag(type20Holder);
					v.setId(position);
					container.addView(v);
					break;
			}
		}
		// This view is the key object later handed to isViewFromObject and destroyItem.
		return v;
	}
}
