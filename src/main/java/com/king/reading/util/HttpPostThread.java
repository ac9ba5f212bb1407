/*
 * Sends one form-encoded POST to a server and reports the outcome to a Handler as a Message. The
 * constructor stores the request parts and can show a progress dialog. When the thread runs, it
 * wraps the stored user id, the function name and the payload into a JSON envelope, posts it, and
 * turns each response line into a message. The message's what is 0 with the Data string on
 * success, -1 with an error text on failure, and 101 when no network is available; the dialog is
 * cancelled once a message has been queued.
 */
package com.king.reading.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.king.syslearning.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class HttpPostThread extends Thread {
	private Context ctx;
	private ProgressDialog proDialog;
	private URL url;
	private String function;
	private JSONObject data;
	private Handler handler;

	public HttpPostThread(Context ctx, String strUrl, String function,
			JSONObject data, Handler handler, boolean showDialog) {
		try {
			this.ctx = ctx;
			// If the string is not a valid URL, the exception is only printed and url stays null;
			// when the network is available, run then fails at openConnection and reports -1
			// through the catch block.
			url = new URL(strUrl);
			this.function = function;
			this.data = data;
			this.handler = handler;
			if(showDialog){
				// Because of the cast, ctx must be an Activity when showDialog is true; the dialog
				// is shown here, before the thread starts, and the user cannot cancel it.
				proDialog=new ProgressDialog((Activity)ctx,R.style.Theme_AppCompat_Light_Dialog);
				proDialog.setCancelable(false);
				proDialog.setMessage("请稍候……");
				proDialog.show();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		HttpURLConnection httpUrlConn = null;
		Message msg = new Message();
		try {
			if(Utils.isNetworkAvailable(ctx)){
				String ID = Utils.sharePreGet(ctx, "userid");
				
				httpUrlConn = (HttpURLConnection) url.openConnection();
				httpUrlConn.setRequestMethod("POST");
				httpUrlConn.setDoOutput(true);
				httpUrlConn.setDoInput(true);
				httpUrlConn.setUseCaches(false);
				httpUrlConn.setConnectTimeout(5000);// 设置连接超时5秒
				httpUrlConn.setReadTimeout(6000);// 读取超时时间6秒
				
				JSONObject jsObj = new JSONObject();
				// A missing stored user id is sent as an empty ID rather than leaving the key out.
				if (ID != null) {
					jsObj.put("ID", ID);
				} else {
					jsObj.put("ID", "");
				}
				jsObj.put("Function", function);
				// The payload travels as a JSON string nested inside the envelope, not as a nested
				// object.
				jsObj.put("data", data.toString());
				
				DataOutputStream dos = new DataOutputStream(
						httpUrlConn.getOutputStream());
				// The body is a single form field, Form, whose value is the URL-encoded JSON
				// envelope.
				dos.writeBytes("Form="+URLEncoder.encode(jsObj.toString(), "UTF-8"));
				httpUrlConn.getOutputStream().close();
				
				String str_Response = new String();
				BufferedReader bufferReader = new BufferedReader(
						new InputStreamReader(httpUrlConn.getInputStream()));
				while ((str_Response = bufferReader.readLine()) != null) {
					// Each response line is parsed as its own JSON object holding Success and then
					// Data or ErrorMsg; a line that is not JSON throws and ends up in the catch
					// block.
					JSONObject jsObj_response = new JSONObject(str_Response);
					if (jsObj_response.getBoolean("Success")) {
						msg.what = 0;
						Bundle bundle = new Bundle();
						bundle.putString("Function", function);
						msg.setData(bundle);
						msg.obj = jsObj_response.getString("Data");
					} else {
						msg.what = -1;
						msg.obj = jsObj_response.getString("ErrorMsg");
						Log.e("HttpPostThread--ErrorMsg--->"+function, jsObj_response.toString());
					}
					// The dialog is cancelled only when sendMessage reports that the message was
					// queued.
					if(handler.sendMessage(msg)){
						if(proDialog!=null&&proDialog.isShowing()){
							proDialog.cancel();
						}
					}
				}
				httpUrlConn.getInputStream().close();
			}else {
				msg.what=101;
				msg.obj=ctx.getResources().getString(R.string.str_network_inavailable);
				if(handler.sendMessage(msg)){
					if(proDialog!=null&&proDialog.isShowing()){
						proDialog.cancel();
					}
				}
			}
		} catch (Exception e) {
			// Every error reaches the handler as -1. Errors whose text mentions Timeout or
			// Connect get the timeout text; others, such as an unparsable response, carry the error.
			Message errMsg = new Message();
			errMsg.what=-1;
			if(e.toString().contains("Timeout")||e.toString().contains("Connect")){
				errMsg.obj="连接服务器超时，请重试";
			}else{
				errMsg.obj=e.toString();
			}
			handler.sendMessage(errMsg);
			e.printStackTrace();
			try {
				if(proDialog!=null&&proDialog.isShowing()){
					proDialog.cancel();
				}
				if(httpUrlConn!=null){
					try {
						if(httpUrlConn.getOutputStream()!=null){
							httpUrlConn.getOutputStream().close();
						}
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
					if(httpUrlConn.getInputStream()!=null){
						httpUrlConn.getInputStream().close();
					}
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} finally {
				if(httpUrlConn!=null){
					httpUrlConn.disconnect();
				}
			}
		}
	}
}
