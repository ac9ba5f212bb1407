/*
 * Lists role-play lines as one text row per RoleAct, with at most one row highlighted.
 * setPositionColor records which row and which index to highlight and triggers a redraw. getView
 * then hands that row's text and coloring to Utils.setRoleActTextColor, while all other rows show
 * the plain "role: text" string.
 */
package com.king.reading.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.king.reading.data.RoleAct;
import com.king.reading.util.Utils;
import com.king.syslearning.R;

import java.util.ArrayList;
import java.util.List;

public class RoleActContentAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<RoleAct> roleActs = new ArrayList<RoleAct>();
	
	// 需要高亮色显示的item
	private int currentPosition = -1;
	/**
	 * Passed to Utils.setRoleActTextColor for the highlighted row. While currentPosition is -1, no
	 * row matches, so nothing is highlighted.
	 */
	private int index = -1;

	private class ViewHolder {
		private TextView text;
	}

	public RoleActContentAdapter(Context context, List<RoleAct> roleActs) {
		this.context = context;

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.roleActs = roleActs;
	}

	@Override
	public int getCount() {
		return roleActs.size();
	}

	public Object getItem(int position) {
		return roleActs.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setPositionColor(int position, int index){
		currentPosition = position;
		this.index = index;
		
		notifyDataSetChanged();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_list_roleact_content, null);
			holder.text = (TextView) convertView.findViewById(R.id.tv_ilrc_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The color is reset on every bind because a recycled row may still carry a highlight.
		holder.text.setTextColor(context.getResources().getColor(R.color.text_title_grey));
		if (currentPosition == position) {
			// 设置当前条目颜色
			Utils.setRoleActTextColor(holder.text, roleActs.get(position), index);
		} else {
			// 设置正常显示内容
			holder.text.setText(getRoleText(roleActs.get(position)));
		}

		return convertView;
	}

	/**
	 * 拼接为 "角色: 文本1 文本2 ..."
	 */
	private String getRoleText(RoleAct roleAct) {
		// Role "A" with elements "Hi" and "there" gives "A: Hi there"; a role with no elements
		// gives "A:".
		String text = roleAct.getRole() + ":";
		
		for (int i = 0; i < roleAct.getElements().size(); i++) {
			text = text + " " + roleAct.getElements().get(i).getText();
		}
		
		return text;
	}
}
