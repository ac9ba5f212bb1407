/*
 * Shows the catalogue held by the parent MainFragment as an expandable list with a pinned header,
 * all groups expanded. The list is a copy of the parent's stairs taken in onCreateView and again
 * in refresh, which rebuilds the adapter. Clicking a child posts a sticky SecondEventMsg for that
 * stair, secondary entry and its tertiaries, then asks MainActivity2's handler to switch to the
 * tertiary catalogue.
 */
package com.king.reading.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.king.reading.activity.MainActivity2;
import com.king.reading.adapter.ImageCatalogueExpandableListAdapter;
import com.king.reading.data.Stair;
import com.king.reading.eventbus.SecondEventMsg;
import com.king.reading.util.HandlerStrings;
import com.king.reading.widget.PinnedHeaderExpandableListView;
import com.king.syslearning.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LearnFragment extends Fragment implements ExpandableListView.OnChildClickListener, MainFragment.RefreshChildFragment {

    private ImageCatalogueExpandableListAdapter adapter;
    private PinnedHeaderExpandableListView content;
    /**
     * Starts empty, so without a parent fragment the list shows no groups.
     */
    private List<Stair> stairs = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_catalogue, container, false);

        if (getParentFragment() != null){
            // Copying the parent's list means later changes to it show only after refresh.
            stairs = new ArrayList<>(((MainFragment)getParentFragment()).getStairs());
        }

        content = ((PinnedHeaderExpandableListView) view.findViewById(R.id.expandableListView_content));
        content.setGroupIndicator(null);
        content.setHeaderView(getActivity().getLayoutInflater().inflate(R.layout.item_image_catalogue_stair, content, false), 0);
        adapter = new ImageCatalogueExpandableListAdapter(getActivity(), stairs, content, 2);
        content.setAdapter(adapter);
        // Every group is expanded once the adapter is set, so all children are visible without
        // tapping headers.
        for (int i = 0; i < adapter.getGroupCount(); i++)
            content.expandGroup(i);

        content.setOnChildClickListener(this);

        return view;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        //发送事件
        SecondEventMsg event = new SecondEventMsg(stairs.get(groupPosition), stairs.get(groupPosition).getSecondaries().get(childPosition), stairs.get(groupPosition).getSecondaries().get(childPosition).getTertiaries());
        // Sticky, so a subscriber that registers after this post, such as the screen opened next,
        // still receives the event; it is posted before the switch message for that reason.
        EventBus.getDefault().postSticky(event);

        ((MainActivity2)getActivity()).getHandler().sendEmptyMessage(HandlerStrings.TURNTO_TERTIARY_CATALAGUE);
        return true;
    }

    @Override
    public void refresh() {
        if (getParentFragment() != null){
            stairs = new ArrayList<>(((MainFragment)getParentFragment()).getStairs());

            // A new adapter is built rather than updating the old one, and groups are expanded
            // again because setting an adapter resets the expansion state.
            adapter = new ImageCatalogueExpandableListAdapter(getActivity(), stairs, content, 2);
            content.setAdapter(adapter);
            for (int i = 0; i < adapter.getGroupCount(); i++)
                content.expandGroup(i);
        }
    }
}
