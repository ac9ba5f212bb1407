/*
 * Shows the available payment methods from a JSON array, one row each, with the method name and a
 * matching icon. getView reuses rows through a ViewHolder stored in the view's tag and picks the
 * icon by substring match on PayWayName.
 */
package com.king.reading.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.syslearning.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter_PurchaseList extends BaseAdapter {

	private LayoutInflater mInflater;
	private JSONArray listPay;

	/**
	 * getView reads this icon table by fixed index.
	 */
	private int[] id_icon = new int[] { R.drawable.icon_cmcc, R.drawable.icon_wx, R.drawable.icon_alipay };

	public Adapter_PurchaseList(Activity activity, JSONArray listPay) {
		mInflater = activity.getLayoutInflater();
		this.listPay = listPay;
	}

	@Override
	public int getCount() {
		return listPay.length();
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
			JSONObject payMethod = (JSONObject) listPay.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_list_purchase, parent, false);
				holder.iv_icon_pay = ((ImageView) convertView.findViewById(R.id.iv_icon_lv_pay));
				holder.tv_pay = ((TextView) convertView.findViewById(R.id.tv_item_lv_pay));
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The two checks are independent, so a name containing both words ends with the Alipay
			// icon. A name with neither keeps the icon from the layout or from the recycled row.
			String payWayName = payMethod.getString("PayWayName");
			if (payWayName.contains("微信")) {
				holder.iv_icon_pay.setImageResource(id_icon[1]);
			}
			if (payWayName.contains("支付宝")) {
				holder.iv_icon_pay.setImageResource(id_icon[2]);
			}
			holder.tv_pay.setText(payWayName);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView iv_icon_pay;
		TextView tv_pay;
	}

}
