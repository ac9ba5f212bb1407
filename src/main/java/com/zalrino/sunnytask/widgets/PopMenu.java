/*
 * Builds a popup list of strings that the caller shows next to an anchor view. One constructor
 * takes the strings directly; the other derives book entries and their BookInfo objects from an
 * AllUnitInfo through QuestionUtil. The list's adapter reads itemList and highlights the row at
 * selectPosition, which the setCurrent methods set by value. A tap calls whichever of the three
 * listeners are set, in order, then closes the popup. The second listener needs setData first, and
 * the third only has data after the book constructor.
 */
package com.zalrino.sunnytask.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.king.syslearning.R;
import com.zalrino.sunnytask.bean.AllUnitInfo;
import com.zalrino.sunnytask.bean.BookInfo;
import com.zalrino.sunnytask.utils.QuestionUtil;

import java.util.ArrayList;

/**
 * 带列表的弹框.
 * 
 */

public class PopMenu implements AdapterView.OnItemClickListener {

	private ArrayList<String> itemList;
	private PopupWindow popupWindow;
	private ListView listView;
	private PopMenuClickListener popMenuClickListener;
	private PopMenuClickListener2 popMenuClickListener2;
	private PopMenuClickListener3 popMenuClickListener3;
	private Context context;
	private String popMaxString = null;
	private TextView wrapText;
	private String bookName=null;
	int selectPosition=0;
	ArrayList<BookInfo> bookInfos;
	private ArrayList<AllUnitInfo.EditionInfo> EditionList;//课本版本列表

	public PopMenu(Context context, ArrayList<String> gradeBooks) {
		this.context = context;
		if (gradeBooks != null && gradeBooks.size() > 0) {
			// Keeps the caller's list itself rather than a copy, so addItem and addItems also
			// change that list.
			itemList = gradeBooks;
			int count = gradeBooks.size();
			// Each item is compared with the longest so far, so the pick is the first longest item.
			// For ["abc","a","ab"] it is "abc".
			popMaxString= gradeBooks.get(0);
			for (int i = 0; i < count-1; i++) {
				if (popMaxString.length() < gradeBooks.get(i + 1).length()) {
					popMaxString = gradeBooks.get(i+1);
				}
			}
		} else {
			itemList = new ArrayList<String>(5);
		}

		// The longest entry goes into the layout's wrap_text view; with no entries it is null.
		View view = LayoutInflater.from(context).inflate(
				R.layout.popmenu, null);
		wrapText = (TextView) view.findViewById(R.id.wrap_text);
		wrapText.setText(popMaxString);
		listView = (ListView) view
				.findViewById(R.id.popup_listView);
		listView.setAdapter(new PopAdapter());
		listView.setFocusableInTouchMode(true);
		listView.setFocusable(true);
		listView.setOnItemClickListener(this);
		listView.setDivider(new ColorDrawable(Color.GRAY));
		listView.setDividerHeight(1);

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
	}

	/**
	 * 课本
	 * @param bookName
	 * @param context
	 * @param allUnitInfo
	 */
	public PopMenu(String bookName, Context context, AllUnitInfo allUnitInfo) {
		this.bookName=bookName;
		this.context = context;
		QuestionUtil questionUtil=new QuestionUtil();
		bookInfos = questionUtil.getAllBooks(allUnitInfo);
		// Logs the third book's grade ID only when there are at least three books.
		if (bookInfos != null && bookInfos.size() > 2) {
			Log.e("PopMenu", "grdid=============="+bookInfos.get(2).getGradeID());
		}
		if (bookInfos != null && bookInfos.size() > 0) {
			// Row text comes from getBooksString while taps look up bookInfos by the same
			// position, so both lists must keep the same order and length.
			itemList=questionUtil.getBooksString(allUnitInfo);
			int count = itemList.size();
			// Same first-longest pick as in the list constructor.
			popMaxString= itemList.get(0);
			for (int i = 0; i < count-1; i++) {
				if (popMaxString.length() < itemList.get(i + 1).length()) {
					popMaxString =itemList.get(i+1);
				}
			}
		} else {
			itemList = new ArrayList<String>(5);
		}

		View view = LayoutInflater.from(context).inflate(
				R.layout.popmenu, null);
		wrapText = (TextView) view.findViewById(R.id.wrap_text);
		wrapText.setText(popMaxString);
		listView = (ListView) view
				.findViewById(R.id.popup_listView);
		listView.setAdapter(new PopAdapter());
		listView.setFocusableInTouchMode(true);
		listView.setFocusable(true);
		listView.setOnItemClickListener(this);
		listView.setDivider(new ColorDrawable(Color.GRAY));
		listView.setDividerHeight(1);
		

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The book list gets a fixed height of 500 px instead of wrapping its content.
		popupWindow.setHeight(500);
		
	}

	
	public void setCurrentGrade(String currentString){
		// indexOf gives the first match, or -1 when absent; no row has position -1, so then
		// nothing is highlighted.
		selectPosition=itemList.indexOf(currentString);
	}
	
	public void setCurrentType(String TypeString){
		selectPosition=itemList.indexOf(TypeString);
	}
	public void setCurrentBookEdition(String currentString){
		// Matches on the edition ID as text, so "12" selects the edition whose ID is 12. The loop
		// does not stop early, so the last match wins. setData must come first, since EditionList
		// is only set there.
		for (int i = 0; i < EditionList.size(); i++) {
			if(currentString.equals(String.valueOf(EditionList.get(i).getEditionID()))){
				selectPosition=i;
			}
		}
		
	}
	
	public void setPopMenuClickListener(PopMenuClickListener listener) {
		this.popMenuClickListener = listener;
	}

	
	public void setPopMenuClickListener2(PopMenuClickListener2 listener2){
		this.popMenuClickListener2 = listener2;
	}
	public void setPopMenuClickListener3(PopMenuClickListener3 listener3){
		this.popMenuClickListener3 = listener3;
	}
	public interface PopMenuClickListener {
		void onPopMenuClick(int index);
	}
	public interface PopMenuClickListener3{
		void onPopMenuClick(BookInfo bookInfo1,int index);
	}
	
	public interface PopMenuClickListener2{
		void onPopMenuClick(int EditionId,String EditionName);
	}

	/**
	 * 增加多条数据
	 * 
	 * @param arr
	 */
	public void addItems(String[] arr) {
		
		// Appends to the same list the adapter reads, so the new entries show up as rows once the
		// list reads the adapter again.
		for (String string : arr) {
			itemList.add(string);
		}
	}

	/**
	 * 增加一条数据
	 * 
	 * @param string
	 */
	public void addItem(String string) {
		itemList.add(string);
	}

	//添加课本版本数据列表
	public void setData(ArrayList<AllUnitInfo.EditionInfo> EditionList){
		this.EditionList = EditionList;
	}

	/**
	 * 左
	 * 
	 * @param parent
	 */
	public void showAsDropLeft(View parent) {
		
		// Focus and outside-touch dismissal are set after showing, and update applies them to the
		// window already on screen.
		popupWindow.showAsDropDown(parent);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}
	/**
	 * 下方，显示pop
	 * 
	 * @param parent
	 */
	public void showAsDropDown(View parent) {
		int[] positions = new int[2];
		// 获得anchor在屏幕上的位置
		parent.getLocationOnScreen(positions);
		int  anchorLoc = parent.getHeight();
		// Places the popup's top-left under the anchor's bottom-left in screen coordinates; an
		// anchor at (100, 300) with height 50 puts it at (100, 350).
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, positions[0], positions[1] + parent.getHeight());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	/**
	 * 右，显示pop
	 * 
	 * @param parent
	 */
	public void showAsDropRight(View parent) {
		int[] positions = new int[2];
		// 获得anchor在屏幕上的位置
		parent.getLocationOnScreen(positions);
		int  anchorLoc = parent.getHeight();
		// 右对齐
		View contentView = popupWindow.getContentView();
		// The popup is not yet laid out, so its content is measured with no limits to learn its
		// natural width. The popup's right edge then meets the anchor's: anchor x 100 and width
		// 200 with content 150 wide gives x 150.
		contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, positions[0]
				+ parent.getWidth() - contentView.getMeasuredWidth(), positions[1] + parent.getHeight());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	/**
	 * 移除pop
	 */
	public void dismiss() {
		if (popupWindow != null)
			popupWindow.dismiss();
	}

	
	private final class ViewHolder {
		TextView groupItem;
	}

	private final class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a new row stores its ViewHolder as its tag, and a reused row
			// reads it back instead of calling findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.pomenu_item, null);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				viewHolder.groupItem = (TextView) convertView
						.findViewById(R.id.textView);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The selected row gets white text, and a green or yellow background only for those
			// two book names.
			if (position == selectPosition) {
				if ("活动手册".equals(bookName)) {
					viewHolder.groupItem.setBackgroundResource(R.color.s_green_94d125);
				} else if ("评价手册".equals(bookName)) {
					viewHolder.groupItem.setBackgroundResource(R.color.s_yellow_94d125);
				}
				
				viewHolder.groupItem.setTextColor(Color.rgb(255, 255, 255));
			} else {
				// Unselected rows reset both background and text colour, because a recycled view
				// may have been the highlighted row.
				viewHolder.groupItem.setBackgroundResource(R.color.white);
				viewHolder.groupItem.setTextColor(Color.rgb(127, 127, 127));
			}
			
			viewHolder.groupItem.setText(itemList.get(position));
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The listeners are independent of each other; listener2 reads EditionList and listener3
		// reads bookInfos at the tapped position.
		if(popMenuClickListener != null){
			popMenuClickListener.onPopMenuClick(position);
		}
		if(popMenuClickListener2!=null){
			popMenuClickListener2.onPopMenuClick(EditionList.get(position).getEditionID(), EditionList.get(position).getEditionName());
		}
		if(popMenuClickListener3 != null){
			popMenuClickListener3.onPopMenuClick(bookInfos.get(position),position);
		}
		dismiss();
	}
}
