/*
 * Shows each fee combo from a JSON array as a row with its name and an open button, and runs the
 * payment for the tapped combo. A tap shows a loading dialog and checks WeChat support when the
 * pay way mentions WeChat. It then posts a GetOrderID request to Configure.urlPay through
 * HttpPostThread, passing the shared handler. The handler takes the order reply (what 0) and
 * launches WeChat or Alipay based on payWayName. It then handles the Alipay result (1048613) and
 * the server's payment outcome (1048614). The click must come first, because it sets the api field
 * that the order reply uses; orderId is set in the Alipay branch and read when the Alipay result
 * is reported.
 */
package com.king.reading.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.king.reading.ali.AliPayUtil;
import com.king.reading.ali.PayResult;
import com.king.reading.data.AliOrderInfo;
import com.king.reading.util.Configure;
import com.king.reading.util.DialogUtil;
import com.king.reading.util.HttpPostThread;
import com.king.reading.util.Utils;
import com.king.reading.widget.ProgressDialogLoading;
import com.king.reading.wxapi.WXPayEntryActivity;
import com.king.syslearning.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_PurchaseDetailList extends BaseAdapter {

	private LayoutInflater mInflater;
	private JSONArray comboList;
	private int payWayId;
	private String payWayName;
	private Activity activity;
	private IWXAPI api;
	/**
	 * Set only in the Alipay branch of the order reply and read by the Utils.paySuccess calls in
	 * the Alipay result case, so for WeChat it keeps whatever value it had before.
	 */
	private String orderId;

	/**
	 * Receives every network and payment message for this adapter; any JSONException from a branch
	 * is printed and the message is otherwise dropped.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			try {
				switch (msg.what) {
				case 0:

					JSONObject object = new JSONObject(msg.obj.toString());
					// Stored for both pay ways before branching, so the order id is saved even if
					// neither pay way name matches below.
					Utils.sharePreSave(activity, "OrderId", object.getString("orderid"));

					// The pay way is chosen by substring match on the localized resource text; if
					// neither matches, no payment is launched but the dialog is still dismissed.
					if (payWayName.contains(activity.getResources().getString(R.string.wchat_pay))) {
						PayReq req = new PayReq();
						req.appId = "YOUR_WECHAT_APP_ID";
						req.partnerId = object.getString("partnerid");
						req.prepayId = object.getString("prepayid");
						req.nonceStr = object.getString("noncestr");
						req.timeStamp = object.getString("timestamp");
						req.packageValue = object.getString("package");
						req.sign = object.getString("sign");

						// The app is registered with the api created in the last click before the
						// request is sent.
						api.registerApp("YOUR_WECHAT_APP_ID");
						api.sendReq(req);

					} else if (payWayName.contains(activity.getResources().getString(R.string.ali_pay))) {
						// 支付宝下单

						AliOrderInfo aliOrderInfo = new Gson().fromJson(object.toString(), AliOrderInfo.class);
						Log.e("aliOrderInfo: ", aliOrderInfo.toString());

						// Kept so the later result message can report this order to the server.
						orderId = aliOrderInfo.getOrderid();

						AliPayUtil util = new AliPayUtil(activity);
						// Passes this handler to AliPayUtil; case 1048613 below parses a PayResult
						// from a message's obj.
						util.pay(handler, aliOrderInfo);

					}
					// Closes the dialog opened on tap, after either payment client has been
					// started.
					ProgressDialogLoading.dismissDialog();

					break;

				case 1048613:
					// 支付宝支付结果回调

					PayResult payResult = new PayResult((String) msg.obj);

					String resultStatus = payResult.getResultStatus();

					// 判断resultStatus 为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {

						// Only "9000" reports success code "0001"; "4000" reports "0002", while
						// "8000", "6001" and "6002" report nothing for orderId.
						ProgressDialogLoading.showDialog(activity, "");
						Utils.paySuccess(handler, orderId, "0001");

					} else {
						// "8000"代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();

						} else if (TextUtils.equals(resultStatus, "4000")) {
							// 4000代表支付失败
							Utils.paySuccess(handler, orderId, "0002");
							Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();

						} else if (TextUtils.equals(resultStatus, "6001")) {
							// 6001代表用户中途取消
							DialogUtil.showPurchaseFailedDia(activity, -2);
						} else if (TextUtils.equals(resultStatus, "6002")) {
							// 6002代表网络异常

							Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();

						}
					}

					break;

				case 1048614:
					// 服务端支付完成结果

					if (msg.obj != null) {

						// A null obj is ignored; otherwise a missing "Success" key throws and is
						// caught below.
						JSONObject object2 = new JSONObject((String) msg.obj);
						boolean paySuccess = object2.getBoolean("Success");
						if (paySuccess) { // 支付成功

							// UseInfo is saved before the success screen opens, so that screen can
							// read it from preferences.
							Utils.sharePreSave(activity, "UseInfo", object2.getString("UseInfo"));

							// 支付成功页面
							Intent intent = new Intent(activity, WXPayEntryActivity.class);
							intent.putExtra("paySuccess", paySuccess);
							activity.startActivity(intent);

						} else { // 支付失败

							// Uses -1 for a server-side failure, unlike -2 for a user cancel in
							// the Alipay result case.
							DialogUtil.showPurchaseFailedDia(activity, -1);

						}

					}

					break;

				// Both codes are treated as no network and show the same dialog.
				case -1:
				case 101:
					DialogUtil.showNoNetworkDialog(activity);
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Returning false lets the Handler also run its own handleMessage for each message.
			return false;
		}
	});

	public Adapter_PurchaseDetailList(Activity activity, JSONArray comboList, int payWayId, String payWayName) {
		mInflater = activity.getLayoutInflater();
		this.comboList = comboList;
		this.payWayId = payWayId;
		this.payWayName = payWayName;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return comboList.length();
	}

	@Override
	public Object getItem(int position) {
		// Rows are read straight from comboList by position, so getItem and getItemId carry no
		// data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			final JSONObject comboInfo = (JSONObject) comboList.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_list_purchase_detail, parent, false);
				holder.tv_combo_name = ((TextView) convertView.findViewById(R.id.tv_item_pay_detail));
				holder.tv_open = ((TextView) convertView.findViewById(R.id.tv_open));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_combo_name.setText(comboInfo.getString("FeeName"));

			// The listener is set again on every bind so a recycled row always pays for its
			// current combo, captured as the final comboInfo.
			holder.tv_open.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ProgressDialogLoading.showDialog(activity, "正在发起支付，请稍候…");
					// A new api is made on each tap; the handler later uses this latest instance.
					api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");

					// 微信支付需要已安装支持支付功能的微信版本
					if (payWayName.contains("微信") && api.getWXAppSupportAPI() < 570425345) {
						ProgressDialogLoading.dismissDialog();
						Toast.makeText(activity, "请确保已安装具有支付功能的微信版本", Toast.LENGTH_SHORT).show();
					} else {
						String function = "GetOrderID";
						JSONObject params = new JSONObject();
						try {
							params.put("ProductName", comboInfo.getString("FeeName"));
							// The count is fixed at 1, so FeePrice is sent as both unit price and
							// total.
							params.put("ProductCount", 1);
							params.put("ProductMoney", comboInfo.getString("FeePrice"));
							params.put("TotalMoney", comboInfo.getString("FeePrice"));
							params.put("FeeComboID", comboInfo.getString("ID"));

							params.put("PayWay", payWayName);
							params.put("PayWayID", payWayId);
							// User fields come from shared preferences saved elsewhere under these
							// keys.
							params.put("UserName", Utils.sharePreGet(activity, "username"));
							params.put("UserID", Utils.sharePreGet(activity, "userid"));
							params.put("UserNum", Utils.sharePreGet(activity, "usernum"));
							params.put("ByEditionName", Utils.sharePreGet(activity, "EditionName"));
							new HttpPostThread(activity, Configure.urlPay, function, params, handler, false).start();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private class ViewHolder {
		TextView tv_combo_name;
		TextView tv_open;
	}

}
