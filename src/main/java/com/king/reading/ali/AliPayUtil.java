package com.king.reading.ali;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.king.reading.data.AliOrderInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AliPayUtil {
	
	private Activity activity;
	
	public AliPayUtil(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void pay(final Handler handler, AliOrderInfo info) {
		
		// 订单
		String orderInfo = getOrderInfo(info);
		
		// 对订单做RSA 签名
		String sign = sign(orderInfo, info.getAppPrivateSecert());
		try {
			// 对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = 1048613;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		// 在子线程中调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public String getOrderInfo(AliOrderInfo info) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + info.getPartnerID() + "\"";
		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + info.getAccountID() + "\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + info.getOrderid() + "\"";
		// 商品名称
		orderInfo += "&subject=" + "\"" + info.getProductName() + "\"";
		// 商品详情
		orderInfo += "&body=" + "\"" + info.getProductName() + "\"";
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + info.getTotalMoney() + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + info.getNotifyUrl() + "\"";
		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";
		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";
		// 设置未付款交易的超时时间：30分钟
		orderInfo += "&it_b_pay=\"30m\"";
		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}
	
	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content, String appPrivateSecert) {
		return SignUtils.sign(content, appPrivateSecert);
	}
	

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

}
