/*
 * Checks a server for a newer app version, then downloads, verifies, unpacks and installs the
 * update. Check_APPVersion posts a JSON request, and analysis_json stores download_url,
 * apkupdateMD5, IsUpdate and Description from the reply. It then either hands off to the launch
 * handler with 0x1111116 or shows MyDialog, whose confirm button calls updatefd. updatefd
 * downloads into target and checks the MD5 once progress reaches 100. A good file goes to
 * ZipExtractorTask, whose 0x1111113 message to mhandler triggers installApk. Most failure or skip
 * paths send 0x1111114 to the launch handler, and the Session key "Progress" carries download
 * percent between dialog openings.
 */
package com.zalrino.sunnytask.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.king.syslearning.R;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.widgets.MyProgressBar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdataVersionDialog {
	private String TAG = "UpdataVersionDialog";
	
	/**
	 * Default URL whose host comes from a system property with a fallback. A successful
	 * analysis_json replaces it, so updatefd must run after the check to use the server's URL.
	 */
	public String download_url = "http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":8080/test2.zip";
	public String apkupdateMD5 = "";
	public String SDPATH = Environment.getExternalStorageDirectory().toString();
	/**
	 * Both the downloaded archive and its extracted contents go into this directory.
	 */
	String target = SDPATH + "/zalriNo_Lisspeaking/app/";
	private AlertDialog dlg2;
        
	private static UpdataVersionDialog updataVersionDialog = null;

	public static UpdataVersionDialog getUpdataVersionDialog(String mactivityname,
			Activity mactivity, Handler launchhandler2) {
		// A new instance is built only when the activity changes. A second call with the same
		// activity keeps the first call's name and handler.
		if (updataVersionDialog == null || updataVersionDialog.mactivity != mactivity) {
			updataVersionDialog = new UpdataVersionDialog(mactivityname,mactivity,
					launchhandler2);
		}
		return updataVersionDialog;
	}

	private MyProgressBar pb;
	private AlertDialog dlg = null;
	Activity mactivity;
	public String APK_Version;
	public String Description;
	private boolean IsUpdate;
	private Handler launchhandler;
	private String activityname;
	private ArrayList<NameValuePair> nameValuePair;
	private MyProgressDialog dialog;
	private String filename = "";
	private String zipfilename;
	Session se;

	public UpdataVersionDialog(String mactivityname,Activity activity,
			Handler handler) {
		mactivity = activity;
		// Created once per instance and reused by every updatefd call, so listeners and content
		// set there persist across calls.
		dlg = new AlertDialog.Builder(activity).create();
		launchhandler = handler;
		activityname = mactivityname;
		se = Session.getSession();
	}

	/**
	 * A field initializer with the no-argument Handler constructor, so it binds to the Looper of
	 * the thread running the constructor.
	 */
	public Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x1111113: { // 解压完成后安装
				// The extractor puts the name under the "filename" key. installApk resolves it
				// against target.
				zipfilename = msg.getData().getString("filename");
				Log.e(TAG, "-------------filename-" + zipfilename);
				installApk(zipfilename);
				if (dlg != null) {
					dlg.dismiss();
				}
			}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 版本更新 界面
	 */
	public void MyDialog(final String tag,String prompt_content,Activity activity) {
		// A forced update skips the confirmation dialog and starts downloading at once.
		if (IsUpdate) {
			updatefd(Description);
		} else {
			dlg2 = new AlertDialog.Builder(activity).create();
			dlg2.show();
			Window window = dlg2.getWindow();
			window.setContentView(R.layout.s_dialog_removebinding);
			TextView textView_tips = (TextView) window.findViewById(R.id.textView_tips);
			Button button_confirm = (Button) window.findViewById(R.id.button_confirm);
			button_confirm.setText("立即更新");
			Button button_cancel = (Button) window.findViewById(R.id.button_cancel);
			button_cancel.setText("稍后");
			if(prompt_content!=null){
				textView_tips.setText(prompt_content);
			}
			button_confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Only the "updateVersion" tag starts a download; any other tag just closes
					// the dialog.
					if (tag.equals("updateVersion")) {					
					    updatefd(Description);
					}
					dlg2.dismiss();
				}
			});
			button_cancel.setOnClickListener(new View.OnClickListener() {
 
				@Override
				public void onClick(View arg0) {
					if (dlg2 != null) {
						dlg2.dismiss();
					}
					// Only the LaunchActivity caller is told the user postponed, so it can
					// continue its flow.
					if ("LaunchActivity".equals(activityname)) {
						launchhandler.sendEmptyMessage(0x1111114);
					}
				}
			});
		}

	}

	/*
	 * 显示下载对话框
	 */
	public void updatefd(String content) {

		dlg.show();

		Window window = dlg.getWindow();
		// Both branches allow touch-outside cancel; only the back key differs, blocked for a
		// forced update.
		if (IsUpdate) {
			dlg.setCanceledOnTouchOutside(true); // 点击窗口外可取消
			dlg.setCancelable(false);// 按返回键无效
		} else {
			dlg.setCanceledOnTouchOutside(true); // 点击窗口外可取消
			dlg.setCancelable(true);// 按返回键可取消
		}
		window.setContentView(R.layout.s_dialog_updataversion);
		pb = (MyProgressBar) window.findViewById(R.id.progressbar2); // -------------------------------------自定义的占位计数的进度条控件

		pb.setBitMap(R.drawable.input_bg1);
		pb.settextSize(30);
		filename = download_url.substring(download_url.lastIndexOf("/") + 1,
				download_url.length());
		 HttpUtils httpUtils = MyHttpUtils.getInstence(mactivity
				.getApplicationContext());

		// The two true flags are xUtils' autoResume and autoRename, so an interrupted download
		// continues from the partial file.
		httpUtils.download(download_url, target + filename, true, true,
				new RequestCallBack<File>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

						// Integer percent computed in long, e.g. current 512 of total 2048 gives
						// 25.
						int p = (int) (100 * current / total);
						if (p > 0) 
						{
							pb.setProgress(p);
							// Stored as a string so a later updatefd call can restore the bar (see
							// the parse below).
							se.put("Progress", p + "");
						}
						// Completion is detected here rather than in the empty onSuccess.
						// Verification and extraction start when the percent reaches 100.
						if((int) (100 * current / total)==100){
							if (dlg != null) {
								dlg.dismiss();
							}	
							se.put("Progress", null);
							File file = new File(target +filename );
							String md5 = "";
							try {
								md5 = Util.getFileMD5String(file);
							} catch (IOException e) {
								e.printStackTrace();
							}
							Log.e(TAG, "============md5=" + md5);
							// Clears the downloading marker that onStart recorded.
							SharedPreferencesUtil.saveversiondata_isdownload(null);
							// The computed hash is checked against the MD5 from the server reply.
							// An empty hash from a read error takes the same path as a mismatch.
							boolean tt = Util.checkPassword(md5, apkupdateMD5);
							if(tt)
							{
								Toast_Util.ToastString(mactivity.getApplicationContext(), "下载完成");
								// Extracts into target. When done, mhandler receives 0x1111113
								// with the file name.
								ZipExtractorTask task = new ZipExtractorTask(target+filename,
										target, mactivity,mhandler);
								task.execute();
							}
							else
							{
								if (launchhandler != null) {
									Message msg1 = new Message();
									msg1.what = 0x1111114;
									launchhandler.sendMessage(msg1);
								}	
							// The bad file is removed so the next attempt downloads from scratch
							// instead of resuming it.
							file.delete();
							Toast_Util.ToastString(mactivity.getApplicationContext(), "资源包数据不全,请重新下载。");
							}
						}

					}

					@Override
					public void onStart() {
						// Shows at least 1 so the bar visibly starts before any bytes arrive.
						if (pb.getProgress() == 0) {
							pb.setProgress(1);
						}
						pb.setEnabled(false);
						// Records which activity owns the running download; completion and failure
						// both reset it to null.
						SharedPreferencesUtil.saveversiondata_isdownload(activityname);
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "=============" + msg);
						pb.setEnabled(true);
						SharedPreferencesUtil.saveversiondata_isdownload(null);
						// This message text is handled as a finished download: the file is
						// deleted, stored progress cleared and a completion toast shown.
						if (msg.equals("maybe the file has downloaded completely")) {
							File file = new File(target +filename );
							file.delete();
							se.put("Progress", null);
							Toast_Util.ToastString(
									mactivity.getApplicationContext(), "下载完成");
						}else if (msg.indexOf("timed out")>0) {
							if (launchhandler != null) {
									Message msg1 = new Message();
									msg1.what = 0x1111114;
									launchhandler.sendMessage(msg1);
								} else {
									Toast_Util.ToastString(
											mactivity.getApplicationContext(),
											"资源包数据不全,请重新下载");
								}		
						} else {
							Toast_Util.ToastString(
									mactivity.getApplicationContext(), "更新失败");
						}
						// Whatever the failure, the progress dialog closes before the launch
						// handler is signalled.
						if (dlg != null) {
							dlg.dismiss();
						}
						// A timeout has already sent it above.
						if (launchhandler != null && msg.indexOf("timed out") <= 0) {
							Message msg1 = new Message();
							msg1.what = 0x1111114;
							launchhandler.sendMessage(msg1);
						}

					}
				});
		// Restores progress for a download already running: null sets 0, while "40" sets 40 and
		// calls performClick on the bar.
		String progress2 = (String) se.get("Progress");
		Log.e(TAG,"==========progress2=="+progress2);
		if(progress2==null)
		{   pb.setProgress(0);
		   
		}else
		{
			pb.setProgress(Integer.parseInt(progress2));
			pb.performClick();
		}	
		
		// Cancelling a non-forced download tells the launch handler to proceed.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				if (launchhandler != null && !IsUpdate) {
					Message msg = new Message();
					msg.what = 0x1111114;
					launchhandler.sendMessage(msg);
				}
			}
		});



	}

	public void Check_APPVersion(boolean isshow) {
		// The offline check stops only the MainActivity caller; other callers send the request
		// anyway.
		if (!NetWorkHelper.IsHaveInternet(mactivity)&& "MainActivity".equals(activityname)) {
			Toast_Util.ToastTisString(mactivity, "请连接网络后再试！");
		}else {
		if (isshow) {
			Loading();
		}
		nameValuePair = new ArrayList<NameValuePair>();
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		
		try {

			// Produces a form field "Form" whose JSON holds ID, Function and a Data value that is
			// itself a JSON string containing AppID.
			jsonObject.put("ID", "");
			jsonObject.put("Function", "GetNewAppVersion");
			jsonObject2.put("AppID", Config.UPDATEVERSIONAPPID);
			jsonObject.put("Data", jsonObject2.toString());
		} catch (JSONException e1) {
			if (launchhandler != null) {
				Message msg2 = new Message();
				msg2.what = 0x1111114;
				launchhandler.sendMessage(msg2);
			}
		}
		nameValuePair
				.add(new BasicNameValuePair("Form", jsonObject.toString()));
		RequestParams params = new RequestParams();
		params.addBodyParameter(nameValuePair);
		// xUtils HttpUtils with a 15000 ms timeout.
		HttpUtils http = new HttpUtils(15000);

		http.send(HttpRequest.HttpMethod.POST, Config.AppUpdateUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, "result==" + responseInfo.result);
						// The loading dialog is closed before parsing, whatever the reply
						// contains.
						disMissDialog();
						analysis_json(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "版本更新error==" + msg);
						disMissDialog();
						if (launchhandler != null) {
							Message msg2 = new Message();
							msg2.what = 0x1111114;
							launchhandler.sendMessage(msg2);
							Log.e("update", "连接失败");
						} else {
							// Without a launch handler, only these two message shapes produce a
							// toast; other failures stay silent.
							if (msg.equals("java.net.SocketTimeoutException")) {
								Toast_Util.ToastString(mactivity
										.getApplicationContext(), "网络连接超时");
							} else if (msg.indexOf("ConnectTimeoutException")>0) {
								Toast_Util.ToastString(mactivity
										.getApplicationContext(), "连接服务器失败");
							}
						}
					}
				});
		}
	}

	

	private void analysis_json(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Success is compared as the string "true". Data is a nested JSON string and is parsed
			// again.
			if (jsonObject.getString("Success").equals("true")) {
				JSONObject jsonObject2 = new JSONObject(jsonObject
						.getString("Data"));
				download_url = jsonObject2.getString("UpdateURL");
				APK_Version = jsonObject2.getString("Version");
				apkupdateMD5 = jsonObject2.getString("UpdateMD5");
				IsUpdate = jsonObject2.getBoolean("IsUpdate");

				// Drops the first character of the server version, e.g. "V2.3" becomes 2.3. A
				// local "2.1" then parses to 2.1, and 2.1 < 2.3 offers the update.
				double version = Double.parseDouble(APK_Version.substring(1,
						APK_Version.length()));

				double version2 = Double.parseDouble(getVersion());
				Log.e("eeeeeeeee<<="+APK_Version.substring(1,
						APK_Version.length()-1)+"=>>", "<<="+(version2 < version)+"=>>eeeeeeeeeversion2="
						+ version2 + "====" + version);
				if (version2 < version) {
					Description = APK_Version + "\n"
							+ jsonObject2.getString("Description");
					// A caller with a launch handler decides itself via 0x1111116; otherwise the
					// confirmation dialog is shown here.
					if (launchhandler != null) {
						launchhandler.sendEmptyMessage(0x1111116);
					} else {
						MyDialog("updateVersion", "目前不是最新版本，是否更新", mactivity);
					}
				} else {
					// 其他界面是最新版本
					if (launchhandler != null) {
						Message msg = new Message();
						msg.what = 0x1111114;
						launchhandler.sendMessage(msg);
						Log.e("update", "更新版本低");
					} else {
						Toast_Util.ToastString(mactivity, "当前已是最新版本");
					}
				}

			} else {
				// 其他界面是最新版本
				if (launchhandler != null) {
					Message msg = new Message();
					msg.what = 0x1111114;
					launchhandler.sendMessage(msg);
				} else {
					Toast_Util.ToastString(mactivity, "当前已是最新版本");
				}
			}
		} catch (Exception e) {

			// Any exception, including a missing key or a version string that does not parse,
			// sends the proceed signal.
			if (launchhandler != null) {
				Message msg = new Message();
				msg.what = 0x1111114;
				launchhandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 获取当前的版本号
	 */
	public String getVersion() {
		// Returned when the package lookup throws.
		String versionName = "V1.0";
		try {
			PackageManager pm = mactivity.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mactivity.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionName;
	}

	// 安装下载后的apk
	private void installApk(String apk_name) {
		File file = new File(target + apk_name);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		mactivity.startActivity(intent);
		// The current activity finishes right after handing the file to the installer.
		mactivity.finish();
	}

	// 启动apk包对应的已安装应用
	private void openApk(Context context) {
		// Reads package info from the archive at this fixed path. It launches that package's
		// installed app only when the archive parses.
		String url = SDPATH + "/zalriNo_Lisspeaking/zalrino.apk";
		String path = url;
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(path,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			String packagename = info.applicationInfo.packageName;
			Intent intent = pm.getLaunchIntentForPackage(packagename);
			mactivity.startActivity(intent);
		}
	}

	private void Loading() {
		Log.e(TAG, "==============mactivity=" + mactivity);
		dialog = new MyProgressDialog(mactivity, "正在检测版本更新...");
		dialog.show();
		// Not cancelable by the user; both request callbacks close it through disMissDialog.
		dialog.setCancelable(false);
	}

	private void disMissDialog() {
		// The null check covers checks started with isshow false, where Loading never created the
		// dialog.
		if (dialog != null) {
			dialog.dismiss();

		}

	}

}
