/*
 * Feeds a pinned-header expandable list with a two-level catalogue. Each Stair is a group row
 * showing its title, a "P<start>-<end>" page range and an expand arrow. Each of its secondaries is
 * a child row with an image loaded from a local file, a title split over two lines and its own
 * page range. Rows are recycled through small holder classes kept in the view tags. The
 * HeaderAdapter methods let PinnedHeaderExpandableListView ask for a header state, redraw the
 * floating header to match a group, and store a click status for each group in a SparseIntArray
 * keyed by group position.
 */
package com.king.reading.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.king.reading.data.Stair;
import com.king.reading.util.Configure;
import com.king.reading.util.Utils;
import com.king.reading.widget.PinnedHeaderExpandableListView;
import com.king.syslearning.R;

import java.util.ArrayList;
import java.util.List;

public class ImageCatalogueExpandableListAdapter extends BaseExpandableListAdapter
		implements PinnedHeaderExpandableListView.HeaderAdapter {

	private List<Stair> stairs = new ArrayList<Stair>();
	private Context context;

	private LayoutInflater inflater;
	private PinnedHeaderExpandableListView listView;
	/**
	 * Click status for each group position; positions that were never set read back as 0.
	 */
	private SparseIntArray groupStatusMap;
	
	// 功能类型：0 时标题为浅蓝背景，否则为浅棕背景
	private int functionType = 0;

	/**
	 * The SparseIntArray is presized to the group count when a list is given.
	 */
	public ImageCatalogueExpandableListAdapter(Context context,
			List<Stair> stairs, PinnedHeaderExpandableListView listView, int functionType) {
		this.context = context;
		this.stairs = stairs;
		this.listView = listView;
		this.functionType = functionType;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (stairs != null) {
			groupStatusMap = new SparseIntArray(stairs.size());
		} else {
			groupStatusMap = new SparseIntArray();
		}
	}

	@Override
	public int getGroupCount() {
		return stairs != null ? stairs.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose secondaries list is null counts as having no children.
		return (stairs.size() > 0
				&& stairs.get(groupPosition).getSecondaries() != null) ? stairs
				.get(groupPosition).getSecondaries().size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return stairs.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return stairs.get(groupPosition).getSecondaries().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions: the group id is the group index, and the child id is the index
		// within its group.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		// On first use the row is inflated and its three widgets are cached. A recycled row reuses
		// the holder from its tag, and every field is rewritten below.
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = inflater.inflate(
					R.layout.item_image_catalogue_stair, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.textView_title);
			holder.page = (TextView) convertView
					.findViewById(R.id.textView_page);
			holder.arrows = (ImageView) convertView
					.findViewById(R.id.imageView_arrows);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		// The arrow image follows the expansion state that the list passes in.
		if (isExpanded) {
			holder.arrows.setImageResource(R.drawable.icon_fold_expand);
		} else {
			holder.arrows.setImageResource(R.drawable.icon_fold_packup);
		}

		holder.title.setText(stairs.get(groupPosition).getTitle());
		// A start page of 4 and an end page of 9 gives "P4-9".
		holder.page.setText("P" + stairs.get(groupPosition).getStartPage()
				+ "-" + stairs.get(groupPosition).getEndPage());

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = inflater.inflate(
					R.layout.item_image_catalogue_secondary, null);
			
			holder.img = (SimpleDraweeView) convertView.findViewById(R.id.sdv_iics_image);
			holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.rl_iics_title);
			holder.firstTitle = (TextView) convertView
					.findViewById(R.id.textView_first_title);
			holder.lastTitle = (TextView) convertView
					.findViewById(R.id.textView_last_title);
			holder.page = (TextView) convertView
					.findViewById(R.id.textView_page);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		
		// The background is rewritten on every bind: type 0 puts light blue behind the title, and
		// any other value puts light brown.
		if (functionType == 0) {
			holder.titleLayout
			.setBackgroundColor(context.getResources().getColor(R.color.bg_title_light_blue));
		} else {
			holder.titleLayout
			.setBackgroundColor(context.getResources().getColor(R.color.bg_title_light_brown));
		}

		Uri imageUri = Uri.parse("file://"+ Configure.folder_Res + stairs.get(groupPosition).getSecondaries()
				.get(childPosition).getImg());
		holder.img.setImageURI(imageUri);

		// clipTitleString must return at least two parts; the first fills the upper title line and
		// the second the lower one.
		String[] titles = Utils.clipTitleString(stairs.get(groupPosition).getSecondaries()
				.get(childPosition).getTitle());
		holder.firstTitle.setText(titles[0]);
		holder.lastTitle.setText(titles[1]);
		
		holder.page.setText("P" + stairs.get(groupPosition).getSecondaries()
				.get(childPosition).getStartPage()
				+ "-"
				+ stairs.get(groupPosition).getSecondaries().get(childPosition)
						.getEndPage());

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		// Returns 2 when childPosition is the group's last child, 0 when it is -1 (the group row
		// itself) and the group is collapsed, and 1 otherwise. For a group with 3 children, child
		// 2 gives 2 and child 0 gives 1. For an empty group childCount - 1 is -1, so its group row
		// also yields 2 before the collapsed check is reached.
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1
				&& !listView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Writes the same title, page range and arrow as getGroupView into the floating header view,
	 * looking up its widgets by id on each call.
	 */
	@Override
	public void configureHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		((TextView) header.findViewById(R.id.textView_title))
				.setText(stairs.get(groupPosition).getTitle());
		((TextView) header.findViewById(R.id.textView_page)).setText("P"
				+ stairs.get(groupPosition).getStartPage() + "-"
				+ stairs.get(groupPosition).getEndPage());

		if (this.listView.isGroupExpanded(groupPosition)) {
			((ImageView) header.findViewById(R.id.imageView_arrows))
					.setImageResource(R.drawable.icon_fold_expand);
		}else{
			((ImageView) header.findViewById(R.id.imageView_arrows))
					.setImageResource(R.drawable.icon_fold_packup);
		}
	}

	@Override
	public void setGroupClickStatus(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getGroupClickStatus(int groupPosition) {
		// indexOfKey separates groups that were never set; those return 0.
		if (groupStatusMap.indexOfKey(groupPosition) >= 0) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}
	
	@Override
	public void headerViewClickCheck(int groupPosition, int childPosition) {
		
	}

	/**
	 * Caches the group row's widgets so recycled views skip findViewById.
	 */
	private class GroupViewHolder {
		public TextView title;
		public TextView page;
		public ImageView arrows;

	}

	private class ChildViewHolder {
		public SimpleDraweeView img;
		public RelativeLayout titleLayout;
		public TextView firstTitle;
		public TextView lastTitle;
		public TextView page;

	}
}
