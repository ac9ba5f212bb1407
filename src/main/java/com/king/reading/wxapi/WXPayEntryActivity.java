/*
 * Receives the WeChat payment result and turns it into a screen. When launched with a "paySuccess"
 * extra it shows the success layout at once; otherwise it passes its intent to the SDK, which
 * calls back onResp. A cancel sends the user back to PurchaseDetailActivity. Any other result,
 * when an order id is stored, is reported to the pay server on a HttpPostThread whose reply
 * arrives in handler; with no stored order id, errCode 0 shows success. The success layout's back
 * and start controls close both purchase screens and open MainActivity2.
 */
package com.king.reading.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.reading.activity.BaseActivity;
import com.king.reading.activity.MainActivity2;
import com.king.reading.activity.PurchaseActivity;
import com.king.reading.activity.PurchaseDetailActivity;
import com.king.reading.application.SysApplication;
import com.king.reading.util.Configure;
import com.king.reading.util.DialogUtil;
import com.king.reading.util.HttpPostThread;
import com.king.reading.util.Utils;
import com.king.reading.widget.ProgressDialogLoading;
import com.king.syslearning.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements
		IWXAPIEventHandler,View.OnClickListener {
	private static final String TAG = ".WXPayEntryActivity";
	private IWXAPI api;
	private ImageView iv_back,iv_result;
	private TextView tv_result,tv_result_detail;
	private Button btn_start;
	/**
	 * 0 means the result must come from the SDK; 1 means the launching intent carried a
	 * "paySuccess" extra, and onCreate then shows the success layout whatever that extra's value
	 * is.
	 */
	private int type=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closes a loading dialog shown through ProgressDialogLoading, if one is still open.
		ProgressDialogLoading.dismissDialog();
		Log.i(TAG, "回调onCreate");
		Intent in=getIntent();
		Bundle bn=in.getExtras();
		if (bn!=null&&bn.containsKey("paySuccess")) {
			Log.e("Bundle", "接收activity发送的startPage");
			type=1;
			boolean paySuccess=bn.getBoolean("paySuccess");
		}
		if (type==0) {
			api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
			// handleIntent dispatches the result carried by the intent to onReq or onResp on this
			// activity.
			api.handleIntent(getIntent(), this);
		}else {
			showSuccessfulResult();
		}
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(TAG, "回调onNewIntent");
		setIntent(intent);
		// A result delivered to the already running instance goes through the same SDK dispatch as
		// in onCreate.
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e(TAG, "onPayFinish, errCode = " + resp.errCode);
		try {
			// -2 is the SDK's user-cancel code. The detail screen receives it as the errCode
			// extra, and this screen closes without contacting the server.
			if (resp.errCode == -2) {
				startActivity(new Intent(this, PurchaseDetailActivity.class)
						.putExtra("errCode", resp.errCode));
				finish();
			} else {
				// The order id is read from shared preferences under "OrderId"; when it is
				// present, the server reply decides which screen follows.
				String orderId = Utils.sharePreGet(getApplicationContext(),
						"OrderId");
				if (orderId != null) {
					String function = "PaySuccess";
					String state;
					// Any non-zero code other than -2 reports "0002". For example, errCode -1
					// posts {"OrderID": id, "State": "0002"}.
					if (resp.errCode == 0) {
						state = "0001";
					} else {
						state = "0002";
					}
					JSONObject data = new JSONObject();
					data.put("OrderID", orderId);
					data.put("State", state);
					// The reply arrives in handler: what 0 carries the response body, and 101 or
					// -1 signal a network failure.
					HttpPostThread thread = new HttpPostThread(this,
							Configure.urlPay, function, data, handler, true);
					thread.start();
				} else {
					if (resp.errCode == 0) {
						showSuccessfulResult();
					} else {
						startActivity(new Intent(this,
								PurchaseDetailActivity.class).putExtra("errCode",
								resp.errCode));
						finish();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on the main thread, so the layout changes and activity starts made for a reply run
	 * on the UI thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					JSONObject data = new JSONObject(msg.obj.toString());
					// On Success, the reply's "UseInfo" string is saved to preferences before the
					// success layout shows; otherwise the detail screen gets errCode -1.
					if (data.getBoolean("Success")) {
						Utils.sharePreSave(getApplicationContext(), "UseInfo",
								data.getString("UseInfo"));
						showSuccessfulResult();
					} else {
						// 支付失败
						startActivity(new Intent(WXPayEntryActivity.this,
								PurchaseDetailActivity.class).putExtra("errCode",
								-1));
						finish();
					}

					break;
				case 101:// 网络超时或出错
				case -1:
					DialogUtil.showNoNetworkDialog(WXPayEntryActivity.this);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returning false lets the Handler's own handleMessage run as well; it is not
			// overridden here.
			return false;
		}
	});

	/**
	 * 捕获返回键的方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a back-key press finishes the screen. Returning true marks every key event as
		// handled, so no default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		}
		return true;
	}
	
	/**
	 * 支付成功的布局
	 */
	private void showSuccessfulResult(){
		// Sets the whole content view, so it works as the first layout from onCreate or later from
		// a reply. The result views are made visible explicitly.
		setContentView(R.layout.pay_result);
		iv_back=(ImageView) this.findViewById(R.id.iv_back);
		iv_result=(ImageView) this.findViewById(R.id.iv_result_purchase);
		tv_result=(TextView) this.findViewById(R.id.tv_payResult);
		tv_result_detail=(TextView) this.findViewById(R.id.tv_payResult_detail);
		btn_start=(Button) this.findViewById(R.id.btn_start);
		iv_back.setOnClickListener(this);
		btn_start.setOnClickListener(this);
		btn_start.setVisibility(View.VISIBLE);
		iv_result.setVisibility(View.VISIBLE);
		tv_result.setVisibility(View.VISIBLE);
		tv_result_detail.setVisibility(View.VISIBLE);
	}
	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
			case R.id.btn_start:
				// Both purchase screens are removed through SysApplication before MainActivity2
				// opens with functionType 0, and then this screen finishes.
				SysApplication.getInstance().popOneActivity(PurchaseActivity.class);
				SysApplication.getInstance().popOneActivity(
						PurchaseDetailActivity.class);
				Intent intent = new Intent(WXPayEntryActivity.this,
						MainActivity2.class);
				Bundle bundle = new Bundle();
				bundle.putInt("functionType", 0);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				break;
			}
	}

}
