/*
 * Feeds Follow items into a list through FollowViewHolder objects and keeps them current as a
 * FollowManager observer. getView records each shown holder, and onMovedToScrapHeap removes it, so
 * callbacks reach holders that are still on screen. Callbacks match holders to the changed Follow
 * by identity and post the update to the holder's view, so it runs on the UI thread.
 */
package com.king.reading.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.king.reading.controler.FollowManager;
import com.king.reading.data.Follow;

import java.util.ArrayList;
import java.util.List;

/**
 * 多条声音的适配器，当FollowManager发生变化时，注册观察者对多条声音进行更改
 *
 */
public class FollowContentAdapter extends BaseAdapter implements
		FollowManager.FollowObserver, AbsListView.RecyclerListener {

	private List<Follow> follows = new ArrayList<Follow>();

	private LayoutInflater inflater;

	private Context context;

	private List<FollowViewHolder> displayedHolders = new ArrayList<FollowViewHolder>();

	public FollowContentAdapter(Context context, List<Follow> follows) {
		super();

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The caller's list is held, not copied, so getCount and getView follow changes the caller
		// makes to it.
		this.follows = follows;
		this.context = context;
	}

	@Override
	public int getCount() {
		return follows.size();
	}

	@Override
	public Object getItem(int position) {
		return follows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			FollowViewHolder viewHolder = new FollowViewHolder(
					follows.get(position),context);
			convertView = viewHolder.getRootView();
			convertView.setTag(viewHolder);
		} else {
			// A recycled view keeps its holder in the tag; it is rebound to the new position's
			// Follow.
			FollowViewHolder viewHolder = (FollowViewHolder) convertView
					.getTag();
			viewHolder.setData(follows.get(position));
		}

		FollowViewHolder holder = (FollowViewHolder) convertView.getTag();
		// Added on every call, so the same holder can appear more than once; onMovedToScrapHeap
		// removes one entry each time.
		displayedHolders.add(holder);

		return convertView;
	}

	public List<FollowViewHolder> getDisplayedHolders() {
		// Callbacks loop over this copy, so getView or scrap events that change the live list
		// mid-loop do not disturb the iteration.
		return new ArrayList<FollowViewHolder>(displayedHolders);
	}

	@Override
	public void onStateChanged(final Follow follow) {
		List<FollowViewHolder> displayItems = getDisplayedHolders();
		for (int i = 0; i < displayItems.size(); i++) {
			final FollowViewHolder holder = displayItems.get(i);
			// Matches by reference, so a different Follow object with equal content is not
			// updated.
			if (follow == holder.getData()) {
				holder.getRootView().post(new Runnable() {

					@Override
					public void run() {
						holder.setData(follow);
					}
				});
			}
		}
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		if (view != null) {
			FollowViewHolder holder = (FollowViewHolder) view.getTag();
			displayedHolders.remove(holder);

		}

	}

	@Override
	public void onProgressed(Follow follow) {
		List<FollowViewHolder> displayItems = getDisplayedHolders();
		for (final FollowViewHolder holder : displayItems) {
			if (follow == holder.getData()) {
				holder.getRootView().post(new Runnable() {

					@Override
					public void run() {
						// Redraws all three progress indicators, since the callback does not say
						// which one changed.
						holder.setRecordProgress();
						holder.setSoundProgress();
						holder.setPlayBackProgress();
					}
				});
			}
		}

	}

}
