/*
 * Builds a fixed five-entry personal-centre menu, each row pairing an icon and title chosen by
 * position, and starts one screen per row when tapped. Row count, icons, titles and targets are
 * all decided by positions 0–4. Adding an entry therefore means changing getCount, the display
 * branch and the click branch together.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.syslearning.R;
import com.zalrino.dub.activity.DubMyDubActivity;
import com.zalrino.sunnytask.activity.S_CallWeActivity;
import com.zalrino.sunnytask.activity.S_FeedBackActivity;
import com.zalrino.sunnytask.activity.S_TeachersInfoActivity;
import com.zalrino.sunnytask.activity.S_UserManageActivity;

import java.util.List;

public class PersonalCenterAdapter extends BaseAdapter {

	Context context;
	List<String> titleList;

	PersonHold personHold;

	/**
	 * titleList is stored, but row titles come from getView's own strings.
	 */
	public PersonalCenterAdapter(Context context, List<String> titleList) {
		this.context = context;

		this.titleList = titleList;
	}

	@Override
	public int getCount() {
		// Fixed at 5 to match positions 0–4 handled in getView, independent of titleList's size.
		return 5;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not a title.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are inflated once and reused via the PersonHold tag; personHold is a field, so it
		// only refers to the holder of the row bound most recently.
		if (convertView == null) {
			convertView = View
					.inflate(context, R.layout.s_item_person_center, null);
			personHold = new PersonHold();
			// 获得item中的所有子控件
			personHold.img = (ImageView) convertView
					.findViewById(R.id.lvitem_img);
			personHold.title = (TextView) convertView
					.findViewById(R.id.lv_title);
			convertView.setTag(personHold);
		} else {
			personHold = (PersonHold) convertView.getTag();
		}
		// Every reused row is rebound here, so icon and title follow the current position, e.g.
		// position 2 shows the callwe icon with 联系客服.
		if (position == 0) {
			personHold.img.setBackgroundResource(R.drawable.usermanage);
			personHold.title.setText("账号管理");
		} else if (position == 1) {
			personHold.img.setBackgroundResource(R.drawable.tea_info);
			personHold.title.setText("教师信息");
		} else if (position == 2) {
			personHold.img.setBackgroundResource(R.drawable.callwe);
			personHold.title.setText("联系客服");
		} else if (position == 3) {
			personHold.img.setBackgroundResource(R.drawable.feedback);
			personHold.title.setText("建议反馈");
		} else if (position == 4) {
			personHold.img.setBackgroundResource(R.drawable.my_record);
			personHold.title.setText("我的配音");
		}

		// The listener captures the final position, so a reused row opens the screen for its
		// current position. Each Intent adds NEW_TASK so starting works from a non-Activity
		// context.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (position == 0) {
					Intent intent = new Intent(context,
							S_UserManageActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else if (position == 1) {
					Intent intent = new Intent(context,
							S_TeachersInfoActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else if (position == 2) {
					Intent intent = new Intent(context,
							S_CallWeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else if (position == 3) {
					Intent intent = new Intent(context,
							S_FeedBackActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else if (position == 4) {
					Intent intent = new Intent(context,
							DubMyDubActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * View references found once per inflated row and kept as its tag.
	 */
	public class PersonHold {
		public ImageView img;
		public TextView title;
		public TextView content;

	}

}
