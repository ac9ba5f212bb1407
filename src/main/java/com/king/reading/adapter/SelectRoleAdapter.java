/*
 * Shows selectable roles as grid cells, each with a checkbox image and a name. Tapping a cell
 * flips the RoleSelect's selected flag, mirrors the change in a separate selected list and redraws
 * the grid. getSelected exposes that list.
 */
package com.king.reading.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.reading.data.RoleSelect;
import com.king.syslearning.R;

import java.util.ArrayList;
import java.util.List;

public class SelectRoleAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<RoleSelect> roles = new ArrayList<RoleSelect>();
	/**
	 * Roles added or removed by taps, kept in tap order.
	 */
	private List<RoleSelect> selected = new ArrayList<RoleSelect>();

	private class ViewHolder {
		private ImageView checkbox;
		private TextView text;
	}

	public SelectRoleAdapter(Context context, List<RoleSelect> roles) {
		this.context = context;

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.roles = roles;
	}

	@Override
	public int getCount() {
		return roles.size();
	}

	public Object getItem(int position) {
		return roles.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_dialog_grid_roles, null);
			holder.checkbox = (ImageView) convertView.findViewById(R.id.iv_idgr_checkbox);
			holder.text = (TextView) convertView.findViewById(R.id.tv_idgr_title);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reset to the unchecked image first so a recycled cell does not keep the checked one.
		holder.checkbox.setBackgroundResource(R.drawable.ckx_role_choose_normal);
		if (roles.get(position).isSelected()) {
			holder.checkbox.setBackgroundResource(R.drawable.ckx_role_choose_selected);
		}
		holder.text.setText(roles.get(position).getName());

		// A new listener is attached on each bind, so it targets this position and not the one the
		// recycled view was first made for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is updated from the old flag before the flag is flipped: a selected
				// role is removed, and an unselected one is added.
				if (roles.get(position).isSelected()) {
					selected.remove(roles.get(position));
				} else {
					selected.add(roles.get(position));
				}
					
				roles.get(position).setSelected(!roles.get(position).isSelected());
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}

	/**
	 * Returns the live list that the tap handler keeps changing.
	 */
	public List<RoleSelect> getSelected() {
		return selected;
	}
	
}
