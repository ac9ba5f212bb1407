/*
 * Checks the server for a newer app version, lets the user confirm, downloads the APK into the
 * temp folder, verifies its MD5 and opens the installer. The constructor posts a version request
 * on a separate thread. Every later step, from the server reply and user choices to the xUtils
 * download callbacks, arrives as a message code on handlerVersion, which acts as a single state
 * machine. Code 100 copies URL, MD5, ID and version out of downloadData into fields, and the
 * download, MD5 check and install steps read those fields later, so 100 must come first. On mobile
 * data an AlertDialog asks before downloading, and this object is its click listener.
 */
package com.king.reading.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.king.reading.widget.DialogFragment_UpdateRes;
import com.king.reading.widget.DialogFragment_Updating_Res;
import com.king.reading.widget.MyProgressBar_Horizontal;
import com.king.syslearning.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Update_App implements DialogInterface.OnClickListener
{
	private Activity activity;
	/**
	 * Optional; when set, it gets what=0 with arg1 as the update type (or -1 for no update or
	 * cancel) and -100 on network failure; when null, toasts are shown instead.
	 */
	private Handler activityHandler;
	private boolean showDialog;
	private boolean showToast;
	public Update_App(Activity activity, boolean showDialog, boolean showToast, Handler handler)
	{
		this.activity = activity;
		this.showDialog = showDialog;
		this.showToast = showToast;
		this.activityHandler = handler;
		String function = "CheckAPPUpdate";
		JSONObject data = new JSONObject();
		try
		{
			data.put("Version", Utils.getVersion(activity));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		// handlerVersion is a field initializer, so it already exists when the constructor body
		// runs; the thread reports back to it with code 0 or -1.
		new HttpPostThread(activity, Configure.urlContent, function, data, handlerVersion, showDialog).start();
	}
	Handler handlerVersion = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			try
			{
				switch (msg.what)
				{
				// Server reply: UpdateType -1 means already up to date, and any other value opens
				// the update dialog using only the first CourseList entry.
				case 0:
					JSONObject data = new JSONObject(msg.obj.toString());
					Log.i("Update_App", data.toString());
					int updateType = data.getInt("UpdateType");
					if (activityHandler != null)
					{
						Message message = new Message();
						message.what = 0;
						message.arg1 = updateType;
						activityHandler.sendMessage(message);
					}
					if (updateType == -1)
					{
						if (showToast)
							Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
					} else
					{
						downloadData = data.getJSONArray("CourseList").getJSONObject(0);
						FragmentManager fragMaanager = activity.getFragmentManager();
						FragmentTransaction fragTrans = fragMaanager.beginTransaction();
						// The dialog gets handlerVersion so its buttons can post codes back to
						// this same switch.
						DialogFragment_UpdateRes dialog = new DialogFragment_UpdateRes(handlerVersion, downloadData.getBoolean("IsUpdate"), 0);
						dialog.setCancelable(false);
						fragTrans.add(dialog, "dialog").commit();
					}
					break;
				case -1:
					if (activityHandler != null)
						activityHandler.sendEmptyMessage(-100);
					else
						Toast.makeText(activity, R.string.str_network_inavailable, Toast.LENGTH_SHORT).show();
					break;
				// Cancelling is reported to the activity as update type -1, the same as having no
				// update.
				case -100:
					if (activityHandler != null)
					{
						Message message = new Message();
						message.what = 0;
						message.arg1 = -1;
						activityHandler.sendMessage(message);
					}
					break;
				case 1:
					// progressBar is bound in case 10, which onStart posts before any progress
					// message reaches this queue.
					progressBar.setProgress(msg.arg1);
					break;
				case 10:
					// tv_updating_title doubles as an "already bound" flag, so the views are
					// looked up only once.
					if (tv_updating_title == null)
					{
						progressBar = (MyProgressBar_Horizontal) dialog.getView().findViewById(R.id.pb_update_res);
						tv_updating_title = (TextView) dialog.getView().findViewById(R.id.tv_updating_title);
						tv_updating_title.setText("安装包下载中，请稍候…");
					}
					break;
				case 100:
					// 下载安装包
					updateUrl = downloadData.getString("UpdateURL");
					updateMD5 = downloadData.getString("UpdateMD5");
					name = downloadData.getString("ID");
					version = downloadData.getString("Version");
					// Rejects an ID whose APK path would resolve outside the temp folder, for
					// example one containing "../".
					if (!isInTempFolder(name))
					{
						Toast.makeText(activity, "该版本资源不存在，请联系客服或尝试其它版本", Toast.LENGTH_SHORT).show();
						break;
					}
					download(updateUrl, name, updateMD5, version);
					break;
				case 101:
					if (activityHandler != null)
					{
						activityHandler.sendEmptyMessage(-100);
					} else
						Toast.makeText(activity, R.string.str_network_inavailable, Toast.LENGTH_SHORT).show();
					break;
				case -10:
					// MD5校验
					String downloadMD5 = Utils.getFileMD5String(new File(Configure.folder_Temp + name + ".apk"));
					boolean resultMd5 = Utils.checkMd5(updateMD5, downloadMD5);
					if (resultMd5)
						installApk();
					else if (dialog != null)
					{
						new File(Configure.folder_Temp + name + ".apk").delete();
						dialog.dismiss();
						Toast.makeText(activity, "文件校验失败，请重新下载", Toast.LENGTH_SHORT).show();
						new Update_App(activity, showDialog, showToast, activityHandler);
					}
					break;
				// -12 means the file was not found on the server, and -11 means a connection
				// failure.
				case -12:
					if (dialog != null)
					{
						dialog.dismiss();
						Toast.makeText(activity, "该版本资源不存在，请联系客服或尝试其它版本", Toast.LENGTH_SHORT).show();
					}
					break;
				case -11:
					if (dialog != null)
					{
						dialog.dismiss();
					}
					Toast.makeText(activity, R.string.str_network_inavailable, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return false;
		}
	});;
	private JSONObject downloadData;
	private HttpHandler<File> downloadHandler;
	private String updateUrl, name, updateMD5, version;
	private Message dialogMsg;
	private TextView tv_updating_title;
	private MyProgressBar_Horizontal progressBar;
	private DialogFragment_Updating_Res dialog;
	//当前不是wifi，允许下载
	private boolean permissionNotWifi=false;
	private void download(String updateURL, String name, String updateMD5,
			String version)
	{
		// -1 means no active network, 0 is TYPE_MOBILE and 1 is TYPE_WIFI; any other network type
		// downloads without asking.
		switch (getNetworType())
		{
		case -1:
			Toast.makeText(activity, R.string.str_network_inavailable,
					Toast.LENGTH_SHORT).show();
			break;
		case 0:
			if(permissionNotWifi)
				downloading();
			else
				onMobile();
			break;
		case 1:
			downloading();
			break;
		default:
			downloading();
			break;
		}
	}

	private void downloading()
	{
		if (dialogMsg == null)
			dialogMsg = new Message();
		HttpUtils http = new HttpUtils();
		Utils.createFileDirectory(Configure.folder_Temp);
		final String target = Configure.folder_Temp + name + ".apk";
		// The true flag lets xUtils resume a partial file at target instead of starting over,
		// which is how a download cut off by the mobile prompt continues.
		downloadHandler = http.download(updateUrl, target, true, false,
				new RequestCallBack<File>(200)
				{

					@Override
					public void onStart()
					{
						//下载开始弹框
						if (dialog == null)
						{
							FragmentManager fragMaanager = activity
									.getFragmentManager();
							FragmentTransaction fragTrans = fragMaanager
									.beginTransaction();
							dialog = new DialogFragment_Updating_Res();
							dialog.setCancelable(false);
							fragTrans.add(dialog, "dialog").commit();
						}
						handlerVersion.sendEmptyMessage(10);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading)
					{
						//判断一下是否是wifi
						if (getNetworType() == ConnectivityManager.TYPE_WIFI||permissionNotWifi)//这里有可能是中断后，showdiallog主动点击更新的，所以还需要一个标记
						{
							dialogMsg = handlerVersion.obtainMessage();
							dialogMsg.what = 1;
							dialogMsg.arg1 = (int) (current * 100 / total);
							handlerVersion.sendMessage(dialogMsg);
						} else
							onMobile();
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo)
					{
						dialogMsg = handlerVersion.obtainMessage();
						dialogMsg.obj = target;
						dialogMsg.what = -10;
						handlerVersion.sendMessage(dialogMsg);
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						// The checks run in order: null or "refused" is a connection error, "Not
						// Found" is a missing file, and anything else without "completely" is a
						// connection error; only the remaining case is treated as finished.
						if (msg == null || msg.contains("refused"))
						{
							handlerVersion.sendEmptyMessage(-11);
						} else if(msg.contains("Not Found"))
						{
							handlerVersion.sendEmptyMessage(-12);
						} else if (!msg.contains("completely"))
						{
							handlerVersion.sendEmptyMessage(-11);
						} else
						{
							dialogMsg = handlerVersion.obtainMessage();
							dialogMsg.what = -10;
							Log.i("Update_App-->onFailure", "下载完成");
							handlerVersion.sendMessage(dialogMsg);
						}
					}

				});
	}

	private boolean isInTempFolder(String fileName)
	{
		try
		{
			String base = new File(Configure.folder_Temp).getCanonicalPath();
			String target = new File(Configure.folder_Temp + fileName + ".apk").getCanonicalPath();
			// The trailing separator stops a sibling such as /sd/Temp2/x.apk from passing a prefix
			// check against /sd/Temp.
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e)
		{
			return false;
		}
	}

	private void installApk()
	{
		File apkfile = new File(Configure.folder_Temp + name + ".apk");
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkfile),
				"application/vnd.android.package-archive");
		activity.startActivity(i);
		// The activity is closed once the system installer has been launched.
		activity.finish();
	}

	private int getNetworType()
	{
		int netType = -1;
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null)
			netType = networkInfo.getType();
		return netType;
	}
	private void onMobile()
	{
		// no download has been started yet when asked before the first download
		if (downloadHandler != null)
			downloadHandler.cancel();
		// This object handles both buttons through onClick.
		android.app.AlertDialog.Builder myDialog = new android.app.AlertDialog.Builder(
				activity);
		myDialog.setMessage("当前不是WIFI网络，确定下载？");
		myDialog.setPositiveButton("下载", Update_App.this);
		myDialog.setNegativeButton(R.string.str_cancel, Update_App.this);
		myDialog.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
		// -2 is BUTTON_NEGATIVE and tells the activity there is no update; -1 is BUTTON_POSITIVE.
		case -2:
			dialog.cancel();
			handlerVersion.sendEmptyMessage(-100);
			break;
		case -1:
			//只要连了移动网络想下载，哪怕中断后再激活，想取消下载，只能杀进程了
			//恢复下载状态标记
			permissionNotWifi=true;
			downloading();
			dialog.dismiss();
			break;
		default:
			break;
		}
	}
}
