/*
 * Shows the course outline from the parent MainFragment as a pinned-header expandable list, with
 * Stair groups and their secondary children, and opens ReadingActivity when a child row is tapped.
 * onCreateView and refresh each take a new copy of the parent's stairs and set a new adapter with
 * every group expanded. A tap first posts a sticky FirstEventMsg on the default EventBus and then
 * starts the activity, so the activity can read the selection after it registers.
 */
package com.king.reading.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.king.reading.activity.ReadingActivity;
import com.king.reading.adapter.ImageCatalogueExpandableListAdapter;
import com.king.reading.data.Stair;
import com.king.reading.eventbus.FirstEventMsg;
import com.king.reading.util.Configure;
import com.king.reading.util.Utils;
import com.king.reading.widget.PinnedHeaderExpandableListView;
import com.king.syslearning.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ReadingFragment extends Fragment implements ExpandableListView.OnChildClickListener,MainFragment.RefreshChildFragment {
	/**
	 * Replaced rather than changed in place on each create and refresh; stays empty when there is
	 * no parent fragment.
	 */
	private List<Stair> stairs=new ArrayList<>();
	private ImageCatalogueExpandableListAdapter adapter;
	private PinnedHeaderExpandableListView content;
	private int endPage = 0;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_image_catalogue, container, false);
		// The parent fragment is cast to MainFragment, so this fragment must be nested in one.
		if (getParentFragment() != null) {
			stairs = new ArrayList<>(((MainFragment) getParentFragment()).getStairs());
		}

		content = (PinnedHeaderExpandableListView) view.findViewById(R.id.expandableListView_content);
		content.setGroupIndicator(null);
		 content.setHeaderView(getActivity().getLayoutInflater().inflate(R.layout.item_image_catalogue_stair, content, false),0);
		adapter = new ImageCatalogueExpandableListAdapter(getActivity(), stairs,content,0);
		content.setAdapter(adapter);
		// Every group is expanded up front, so all children show without a tap.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			content.expandGroup(i);
		}
		content.setOnChildClickListener(this);
		return view;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Always uses the first group's start page, not the tapped group's; for example, start
		// page 5 with 12 page folders gives 5 + 12 - 1 = 16.
		endPage = stairs.get(0).getStartPage() + getPageNum() - 1;
		FirstEventMsg eventMsg = new FirstEventMsg();
		eventMsg.setsPage(stairs.get(0).getStartPage());
		eventMsg.setePage(endPage);
		eventMsg.setStair(stairs.get(groupPosition));
		eventMsg.setSecondary(stairs.get(groupPosition).getSecondaries().get(childPosition));
		eventMsg.setStairs(stairs);
		// Sticky, so ReadingActivity still gets it even though it subscribes after startActivity.
		EventBus.getDefault().postSticky(eventMsg);
		Intent intent = new Intent(getActivity(), ReadingActivity.class);
		getActivity().startActivity(intent);
		return true;
	}

	/**
	 * Counts direct subfolders whose name contains "page" in folder_Res plus the stored
	 * currCoursePath; for example, page1, page2 and audio give 2, and a missing folder gives 0.
	 */
	public int getPageNum() {
		int pageNum = 0;
		File file = new File(Configure.folder_Res + Utils.sharePreGet(getActivity(), "currCoursePath"));
		if (file.exists()) {
			File[] files = file.listFiles();
			for (File f : files) {
				if (f.exists() && f.isDirectory() && f.getName().contains("page")) {
					pageNum++;
				}
			}
		}
		return pageNum;
	}

	@Override
	public void refresh() {
		if (getParentFragment() != null) {
			// A new adapter is set instead of notifying the old one, because stairs now points at
			// a new list.
			stairs = new ArrayList<>(((MainFragment) getParentFragment()).getStairs());
			adapter = new ImageCatalogueExpandableListAdapter(getActivity(), stairs, content,0);
			content.setAdapter(adapter);
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				content.expandGroup(i);
			}
		}
	}

}
