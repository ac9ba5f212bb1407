/*
 * Shows purchase records from a JSON array, one row each, with a state badge, start and end dates,
 * total amount and pay channel. Only freshly inflated rows are filled; a view passed back in for
 * reuse is returned as it is.
 */
package com.king.reading.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.king.syslearning.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_PurchaseHistory extends BaseAdapter {

	private LayoutInflater mInflater;
	private JSONArray listPurHistory;

	public Adapter_PurchaseHistory(Activity activity, JSONArray listPurHistory) {

		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listPurHistory = listPurHistory;
	}

	@Override
	public int getCount() {
		return listPurHistory.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			JSONObject orderInfo = listPurHistory.getJSONObject(position);

			Log.i("Adapter_PurchaseHistory--orderInfo", orderInfo.toString());

			ViewHolder holder;
			// A passed-in view is returned without binding orderInfo to it.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
				return convertView;
			}

			holder = new ViewHolder();

			// Read before inflating, so a missing "UseState" throws, is caught below, and null is
			// returned.
			int state = orderInfo.getInt("UseState");
			// 0-使用中，1-待使用，2-已过期，3-已退订

			convertView = mInflater.inflate(R.layout.item_list_purchase_history, parent, false);

			holder.tv_use_state = ((TextView) convertView.findViewById(R.id.tv_use_state));

			holder.tv_use_start = ((TextView) convertView.findViewById(R.id.tv_use_start));
			holder.tv_use_over = ((TextView) convertView.findViewById(R.id.tv_use_over));
			holder.tv_payment_sum = ((TextView) convertView.findViewById(R.id.tv_payment_sum));
			holder.tv_payment_channal = ((TextView) convertView.findViewById(R.id.tv_payment_channal));

			// Parse and format share one pattern. Input that does not match throws ParseException,
			// which leaves the rest of the row unset. Text after the date part is dropped, because
			// parse reads only a leading match.
			SimpleDateFormat daf = new SimpleDateFormat("yyyy/MM/dd");
			holder.tv_use_start.setText(daf.format(daf.parse(orderInfo.getString("StartDate"))));
			holder.tv_use_over.setText(daf.format(daf.parse(orderInfo.getString("EndDate"))));
			// getDouble makes a whole amount show with a decimal, e.g. 30 becomes "30.0元".
			holder.tv_payment_sum.setText(orderInfo.getDouble("TotalMoney") + "元");
			holder.tv_payment_channal.setText(orderInfo.getString("PayWay"));

			// States 0 and 1 turn the end date red. State 3 also recolours the badge text. Any
			// other value leaves the badge text as the layout defines it.
			switch (state) {
			case 0:
				holder.tv_use_state.setText("使用中");
				holder.tv_use_state.setBackgroundResource(R.drawable.bg_tv_green_circle);
				holder.tv_use_over.setTextColor(Color.RED);
				break;

			case 1:
				holder.tv_use_state.setText("待使用");
				holder.tv_use_state.setBackgroundResource(R.drawable.bg_tv_blue_circle);
				holder.tv_use_over.setTextColor(Color.RED);
				break;
			case 2:
				holder.tv_use_state.setText("已过期");
				holder.tv_use_state.setBackgroundResource(R.drawable.bg_tv_darkgrey_smallcircle);
				break;
			case 3:
				holder.tv_use_state.setText("  退订  ");
				holder.tv_use_state.setTextColor(convertView.getResources().getColor(R.color.bgCollor_green));
				holder.tv_use_state.setBackgroundResource(R.drawable.bg_tv_white_circle);
				break;
			}

			// The tag is set only after a full bind; if an exception is thrown earlier, the view
			// is returned untagged.
			convertView.setTag(holder);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static private class ViewHolder {
		private TextView tv_use_state;
		private TextView tv_use_start;
		private TextView tv_use_over;
		private TextView tv_payment_sum;
		private TextView tv_payment_channal;
	}

}
