/*
 * Backs a pinned-header expandable list of selectable chapters (Stair) and their sub-items
 * (Secondary), each row showing a checkbox image, a title and a page range written as
 * "P<start>-<end>". getGroupView and getChildView bind recycled rows through view holders. Their
 * click listeners flip the selected flag on the model, call notifyDataSetChanged to redraw, and
 * send LISTEN_STOP_PLAY_SOUND then LISTEN_GET_SELECTED to the supplied Handler. The HeaderAdapter
 * methods let the PinnedHeaderExpandableListView draw and click its floating header from the same
 * data. groupStatusMap remembers, per group, whether the next page tap expands or collapses it.
 */
package com.king.reading.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.reading.data.Secondary;
import com.king.reading.data.Stair;
import com.king.reading.util.HandlerStrings;
import com.king.reading.util.Utils;
import com.king.reading.widget.PinnedHeaderExpandableListView;
import com.king.syslearning.R;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxCatalogueExpandableListAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.HeaderAdapter {

	private Context context;
	private List<Stair> stairs = new ArrayList<Stair>();
	private Handler handler;
	
	private LayoutInflater inflater;
	/**
	 * Maps group position to click status: 1 means the next tap on the page text expands the
	 * group; any other value, including a missing key read as 0, means it collapses.
	 */
	private SparseIntArray groupStatusMap;
	private PinnedHeaderExpandableListView listView;
	
	public CheckBoxCatalogueExpandableListAdapter(Context context, PinnedHeaderExpandableListView listView, List<Stair> stairs, Handler handler) {
		this.context = context;
		this.listView = listView;
		this.stairs = stairs;
		this.handler = handler;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(null != stairs) {
			// Capacity is pre-sized to the group count; a null list falls back to the default
			// capacity, and getGroupCount then reports 0.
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
		// Zero when there are no groups or the group's secondaries list is null, otherwise the
		// size of that list.
		return (stairs.size() > 0) && (stairs.get(groupPosition).getSecondaries() != null) ? stairs.get(groupPosition).getSecondaries().size() : 0;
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
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		GroupViewHolder groupHolder = null;
		// A new row is inflated once and its sub-views cached in a holder stored as the tag; a
		// recycled row reuses that holder and skips findViewById.
		if(null == convertView) {
			groupHolder = new GroupViewHolder();
			
			convertView = inflater.inflate(R.layout.item_checkbox_catalogue_stair, null);
			
			groupHolder.topLine = convertView.findViewById(R.id.view_ck_stair_topline);
			groupHolder.bottomLine = convertView.findViewById(R.id.view_ck_stair_bottomline);
	    	groupHolder.check = (ImageView) convertView.findViewById(R.id.iv_ck_stair_checkbox);
	    	groupHolder.title = (TextView) convertView.findViewById(R.id.tv_ck_stair_title);
	    	groupHolder.page = (TextView) convertView.findViewById(R.id.tv_ck_stair_page);
	    	groupHolder.arrows = (ImageView) convertView.findViewById(R.id.iv_ck_stair_arrows);
	    	convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupViewHolder) convertView.getTag();
		}
		
		// The checkbox is an ImageView background rather than a CheckBox widget, so it must be
		// reset on every bind or a recycled row would keep the previous group's state.
		if(stairs.get(groupPosition).isSelected()) {
			groupHolder.check.setBackgroundResource(R.drawable.cbx_listen_item_selected);
		} else {
			groupHolder.check.setBackgroundResource(R.drawable.cbx_listen_item_normal);
		}
		
		if(isExpanded) {
			groupHolder.arrows.setImageResource(R.drawable.icon_listen_item_expand);
		} else {
			groupHolder.arrows.setImageResource(R.drawable.icon_listen_item_normal);
		}
		
		groupHolder.title.setText(stairs.get(groupPosition).getTitle());
		groupHolder.page.setText("P" + stairs.get(groupPosition).getStartPage() + "-" + stairs.get(groupPosition).getEndPage());
		
		// Listeners are replaced on each bind so they capture this call's groupPosition, not the
		// one the recycled view was first built for. Only the group's own flag flips; its
		// secondaries keep theirs.
		groupHolder.check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stairs.get(groupPosition).setSelected(!stairs.get(groupPosition).isSelected());
				
				notifyDataSetChanged();
				// The handler is told to stop playback first, then to collect the new selection.
				handler.sendEmptyMessage(HandlerStrings.LISTEN_STOP_PLAY_SOUND);
				handler.sendEmptyMessage(HandlerStrings.LISTEN_GET_SELECTED);
			}
			
		});
		
		final GroupViewHolder holder = groupHolder;
		// Title and arrow taps go through page.performClick, so all three share one
		// expand/collapse path.
		groupHolder.title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				holder.page.performClick();
			}
		});
		
		groupHolder.page.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A group with no stored status reads 0, so the first tap collapses it and stores
				// 1; the next tap expands it and stores 0.
				if(getGroupClickStatus(groupPosition) == 1) {
					// 展开
					listView.expandGroup(groupPosition);
					setGroupClickStatus(groupPosition, 0);
				} else {
					// 收缩
					listView.collapseGroup(groupPosition);
					setGroupClickStatus(groupPosition, 1);
				}
			}
		});
		
		groupHolder.arrows.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				holder.page.performClick();
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		ChildViewHolder childHolder = null;
		if(null == convertView) {
			childHolder = new ChildViewHolder();
			
			convertView = inflater.inflate(R.layout.item_checkbox_catalogue_secondary, null);
			
			childHolder.topLine = convertView.findViewById(R.id.view_ck_sed_topline);
			childHolder.bottomLine = convertView.findViewById(R.id.view_ck_sed_bottomline);
	    	childHolder.check = (ImageView) convertView.findViewById(R.id.iv_ck_sed_checkbox);
	    	childHolder.title = (TextView) convertView.findViewById(R.id.tv_ck_sed_title);
	    	childHolder.page = (TextView) convertView.findViewById(R.id.tv_ck_sed_page);
	    	convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}
		
		// The child checkbox drawable is reset on every bind, as in the group row.
		if(stairs.get(groupPosition).getSecondaries().get(childPosition).isSelected()) {
			childHolder.check.setBackgroundResource(R.drawable.cbx_listen_item_selected);
		} else {
			childHolder.check.setBackgroundResource(R.drawable.cbx_listen_item_normal);
		}
		childHolder.title.setText(getChildTitle(stairs.get(groupPosition).getSecondaries().get(childPosition).getTitle()));
		childHolder.page.setText("P" + stairs.get(groupPosition).getSecondaries().get(childPosition).getStartPage() + "-" + stairs.get(groupPosition).getSecondaries().get(childPosition).getEndPage());
		// The page range is still set, but INVISIBLE keeps its layout space while hiding it for
		// sub-items.
		childHolder.page.setVisibility(View.INVISIBLE);
		
		// The whole child row acts as its checkbox, using the same toggle, redraw and two-message
		// sequence as the group checkbox.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stairs.get(groupPosition).getSecondaries().get(childPosition).setSelected(!stairs.get(groupPosition).getSecondaries().get(childPosition).isSelected());
				notifyDataSetChanged();
				handler.sendEmptyMessage(HandlerStrings.LISTEN_STOP_PLAY_SOUND);
				handler.sendEmptyMessage(HandlerStrings.LISTEN_GET_SELECTED);
			}
			
		});
				
		return convertView;
	}

	/**
	 * Splits the title with Utils.clipTitleString and rejoins its first two parts as "part0:
	 * part1"; when either part compares equal to "", the raw title is shown unchanged.
	 */
	private String getChildTitle(String sedTitle) {
		String[] sedTitles = Utils.clipTitleString(sedTitle);
		
		return (sedTitles[0] != "" && sedTitles[1] != "" ? sedTitles[0] + ": " + sedTitles[1] : sedTitle);
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		// For a group with 3 children, childPosition 2 gives 2, position 0 gives 1, and -1 gives 0
		// only while the group is collapsed. For a group with no children, childCount - 1 is -1,
		// so the group row itself returns 2 before expansion is checked.
		final int childCount = getChildrenCount(groupPosition);
		if(childPosition == childCount - 1) {
			return 2;
		} else if(childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}
	
	@Override
	public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
		
		// Fills the pinned header, which uses the stair row's view IDs, with the same checkbox,
		// title, page range and arrow as getGroupView. Expansion is read from listView because no
		// isExpanded flag is passed here.
		if(stairs.get(groupPosition).isSelected()) {
			((ImageView) header.findViewById(R.id.iv_ck_stair_checkbox)).setBackgroundResource(R.drawable.cbx_listen_item_selected);
		} else {
			((ImageView) header.findViewById(R.id.iv_ck_stair_checkbox)).setBackgroundResource(R.drawable.cbx_listen_item_normal);
		}
		((TextView) header.findViewById(R.id.tv_ck_stair_title)).setText(stairs.get(groupPosition).getTitle());
		((TextView) header.findViewById(R.id.tv_ck_stair_page)).setText("P" + stairs.get(groupPosition).getStartPage() + "-" + stairs.get(groupPosition).getEndPage());
	
		if(listView.isGroupExpanded(groupPosition)) {
			((ImageView) header.findViewById(R.id.iv_ck_stair_arrows)).setImageResource(R.drawable.icon_listen_item_expand);
		} else {
			((ImageView) header.findViewById(R.id.iv_ck_stair_arrows)).setImageResource(R.drawable.icon_listen_item_normal);
		}
	}
	
	@Override
	public void setGroupClickStatus(int groupPosition, int status) { 
		groupStatusMap.put(groupPosition, status); 
	} 
	
	@Override
	public int getGroupClickStatus(int groupPosition) { 
		// indexOfKey tells a missing key apart from a stored value, so groups never tapped read 0.
		if(groupStatusMap.indexOfKey(groupPosition) >= 0) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}

	@Override
	public void headerViewClickCheck(int groupPosition, int childPosition) {
		// A click on the pinned header's checkbox toggles the group exactly as the row's own
		// checkbox listener does.
		stairs.get(groupPosition).setSelected(!stairs.get(groupPosition).isSelected());
		
		notifyDataSetChanged();
		handler.sendEmptyMessage(HandlerStrings.LISTEN_STOP_PLAY_SOUND);
		handler.sendEmptyMessage(HandlerStrings.LISTEN_GET_SELECTED);
	}
	
	/**
	 * Caches the stair row's sub-views so recycled group rows can be rebound without lookups.
	 */
	private class GroupViewHolder {
    	public View topLine;
    	public View bottomLine;
    	public ImageView check;
    	public TextView title;
    	public TextView page;
    	public ImageView arrows;
    }
    
    /**
     * Caches the secondary row's sub-views for the same reuse in getChildView.
     */
    private class ChildViewHolder {
    	public View topLine;
    	public View bottomLine;
    	public ImageView check;
    	public TextView title;
    	public TextView page;
    }

}
