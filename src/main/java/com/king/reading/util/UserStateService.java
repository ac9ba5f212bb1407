/*
 * Background service that polls the user's login state every 60 seconds while credentials are
 * stored. A Timer thread runs the task, which sends an AES-encrypted "usernum|userid|time" token
 * by GET to Configure.urlState and posts each response line to handler. The handler turns the hex
 * state code into a silent re-login through AppLogin or a broadcast asking the user to log in
 * again. The service works only when started, since onBind returns null.
 */
package com.king.reading.util;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class UserStateService extends Service{
	/**
	 * Poll period in seconds; onStartCommand multiplies it by 1000 for the Timer.
	 */
	private final int interval = 60;/*单位s*/
	private Timer timer;
	
	TimerTask task = new TimerTask() {
		
		@Override
		public void run() {
			/*登陆过*/
			if (Utils.sharePreGet(getApplicationContext(), "username")!=null
					&&Utils.sharePreGet(getApplicationContext(), "psw")!=null
					&&Utils.sharePreGet(getApplicationContext(), "usernum")!=null) {
				HttpURLConnection httpUrlConn = null;
				String aes_encode;
				Message msg = new Message();
				try {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String date = format.format(new Date());
					// The plain token is usernum, userid and the current local time joined by "|".
					String str_Request = Utils.sharePreGet(getApplicationContext(), "usernum")+"|"+
							Utils.sharePreGet(getApplicationContext(), "userid")+"|"+date;
					aes_encode = AESOperator.Encrypt(str_Request, "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BY");
					// The Base64 characters +, / and = are percent-escaped before the whole string
					// is URL-encoded and appended to urlState.
					aes_encode = aes_encode.replace("+", "%2B");
					aes_encode = aes_encode.replace("/", "%2F");
					aes_encode = aes_encode.replace("=", "%3D");
					if (Utils.isNetworkAvailable(getApplicationContext())) {
						String string = Configure.urlState+URLEncoder.encode(aes_encode,"UTF-8");
						httpUrlConn = (HttpURLConnection)new URL(string).openConnection();
						httpUrlConn.setRequestMethod("GET");
						httpUrlConn.setDoOutput(true);
						httpUrlConn.setDoInput(true);
						httpUrlConn.setUseCaches(false);
						httpUrlConn.setConnectTimeout(5000);
						String str_Response = new String();
						BufferedReader bufferReader = new BufferedReader(new InputStreamReader(httpUrlConn.getInputStream()));
						// Every line of the body becomes its own what=10 message, so a multi-line
						// reply is handled line by line.
						while ((str_Response = bufferReader.readLine())!=null) {
							
						    msg = new Message();
						    msg.what = 10;
						    msg.obj = str_Response;
						    handler.sendMessage(msg);
						}						
						httpUrlConn.getInputStream().close();						
					}
				} catch (Exception e) {
					// Only timeout or connect failures are posted to the handler; other errors are
					// just printed.
					if (e.toString().contains("Timeout")||e.toString().contains("Connect")) {
						msg = new Message();
						msg.what = -1;
						msg.obj = "连接服务器超时，请重试";
						handler.sendMessage(msg);
					}
					e.printStackTrace();
					if (httpUrlConn!=null) {
						try {
							if (httpUrlConn.getInputStream()!=null) {
								httpUrlConn.getInputStream().close();
							}
							if (httpUrlConn.getOutputStream()!=null) {
								httpUrlConn.getOutputStream().close();
							}
						} catch (IOException ioe) {
							ioe.printStackTrace();
						}
					}
				} finally {
					if (httpUrlConn!=null) {
						httpUrlConn.disconnect();
					}
				}
			}
		}
	};
	
	/**
	 * Created along with the service, so its callbacks run on that thread rather than the Timer
	 * thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case -1:
					// Either message clears the stored password, which also stops the polling
					// task, and broadcasts so a UI can react.
					if (msg.obj.toString().contains("密码错误")) {
						Utils.sharePreRemo(getApplicationContext(), "psw");
						sendBroadcast(new Intent("com.king.reading.wrongpsw"));
					}
					if (msg.obj.toString().contains("不存在或已被禁用")) {
						Utils.sharePreRemo(getApplicationContext(), "psw");
						sendBroadcast(new Intent("com.king.reading.nouser"));
					}
					break;
				
				case 0:
					JSONObject useInfo = new JSONObject(msg.obj.toString());
					Utils.sharePreSave(getApplicationContext(), "UseInfo", useInfo.getString("UseInfo"));
					Utils.sharePreSave(getApplicationContext(), "usernum", useInfo.getString("UserNum"));
					break;
					
				case 10:
					// The line is parsed as hex. "1000" gives 0x1000: bits 0xc000 are clear and
					// bits 0x3000 equal 0x1000, so AppLogin is posted with the stored credentials.
					// "5000" has 0x4000 set and is ignored, and a non-hex line throws and is
					// printed.
					Integer stateCode = Integer.valueOf(msg.obj.toString(),16);
					if ((stateCode&0x00c000)==0) {
						/*状态位(0x3000)为0x1000时，用户重新登陆*/
						if ((stateCode&0x003000)==0x1000) {
							String function = "AppLogin";
							String username = Utils.sharePreGet(getApplicationContext(), "username");
							String psw = Utils.sharePreGet(getApplicationContext(), "psw");
							if (username != null && psw != null) {
								JSONObject data = new JSONObject();
								data.put("UserName", username);
								data.put("PassWord", psw);
								data.put("MachineCode", "1234455");
								data.put("MachineModel", "Android");
								// The login request is given this same handler for its reply.
								new HttpPostThread(UserStateService.this, Configure.urlAccount, function, data, handler,false).start();
							}
						}
						
						/*状态位(0x3000)为0x2000时，清除密码并提示重新登陆*/
						if ((stateCode&0x003000)==0x2000) {
							// Removing psw ends polling until the user logs in again.
							Utils.sharePreRemo(getApplicationContext(), "psw");
							sendBroadcast(new Intent("com.king.reading.relogin"));
						}
					}
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeated start commands reuse the existing timer, so only one polling schedule runs, and
		// its first run is immediate.
		if (timer==null) {
			timer = new Timer();
			timer.schedule(task, 0, interval*1000);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
}
