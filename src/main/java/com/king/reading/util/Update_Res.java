/*
 * Checks the server for course resource updates and, once the user agrees, downloads and unzips
 * each package in turn behind a progress dialog. The constructor posts a CheckUpdate request, and
 * every later step arrives on handlerVersion. The reply fills type, list and length, and message
 * 100 then calls startDownload, which sets up courseInfo and hands off to download and
 * downloading. Download callbacks post progress and completion codes back to the handler, which
 * starts Check_UnZip and, after each successful unzip, either advances currNum or closes the
 * dialog. Downloads on mobile data pause until the user confirms through onClick.
 */
package com.king.reading.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.king.reading.application.DataCleanManager;
import com.king.reading.controler.CourseDownloadManager;
import com.king.reading.dao.CourseInforProcess;
import com.king.reading.data.CourseInfo;
import com.king.reading.widget.DialogFragment_Updating_Res;
import com.king.reading.widget.MyProgressBar_Horizontal;
import com.king.reading.widget.ProgressDialogLoading;
import com.king.syslearning.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新
 */
public class Update_Res implements DialogInterface.OnClickListener{
	
	private CourseInfo courseInfo;
	private Activity activity;
	private Handler refreshHandler;
	
	private int type;/*更新方式：0=增量包，1=完整包*/
	/**
	 * CourseList from the CheckUpdate reply; packages are taken from its last element backwards.
	 */
	private JSONArray list;
	private int currNum;/*当前执行开始到结束队列中的第几个*/
	private int length;/*需要更新的次数*/
	
	private DialogFragment_Updating_Res dialog;
	private TextView tv_update_res;
	private MyProgressBar_Horizontal progressBar;
	
	private int currBaseProgress;/*记录当前执行的队列项的进度基准点*/
	
	private Message dialogMsg;
	private CourseInforProcess processer;
	/**
	 * Set once the user accepts mobile download and never reset, so later packages and progress
	 * ticks skip the prompt.
	 */
	private boolean permissionNotWifi = false;
	/**
	 * Handle of the running xUtils download, kept so onMobile can cancel it.
	 */
	private HttpHandler<File> downloadHandler;
	
	public Update_Res(Activity activity, Handler refreshHandler){
		this.activity = activity;
		this.refreshHandler = refreshHandler;
		String function = "CheckUpdate";
		String version = Utils.sharePreGet(activity,"Version");
		String courseID = Utils.sharePreGet(activity,"CourseID");
		// Without a stored CourseID no request is sent, and the instance stays idle.
		if (courseID != null) {
			JSONObject data = new JSONObject();
			try {
				data.put("Version", version);
				data.put("CourseID", courseID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new HttpPostThread(activity,Configure.urlContent, function, data, handlerVersion,true).start();
		} 
	}
	
	/**
	 * Runs every update step on the thread that created this object. Any exception, such as
	 * malformed reply JSON, is caught and printed, so that step simply stops.
	 */
	Handler handlerVersion = new Handler(new Handler.Callback() {
		
		@SuppressWarnings("deprecation")
		@Override
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					//版本比对
					JSONObject data = new JSONObject(msg.obj.toString());
					type = data.getInt("UpdateType");
					list = data.getJSONArray("CourseList");
					// Incremental updates apply every listed package in order. A complete update
					// downloads only one, so the progress math divides by 1.
					if (type==0) {
						length = list.length();
					}else{
						length = 1;
					}
					// TryUpdate equal to 1 makes the prompt forced.
					doByType(data.getInt("TryUpdate"));
					break;
					
				case -1:
					Toast.makeText(activity, R.string.str_network_inavailable, Toast.LENGTH_SHORT).show();
					break;
				case -10:
					// After a download, progress jumps to (currNum+1)*90/length, e.g. the second
					// of three packages gives 2*90/3 = 60. Unzipping then runs on a Check_UnZip
					// thread that is handed this handler.
					currBaseProgress = (int) ((currNum+1)*90.0/length);
					progressBar.setProgress(currBaseProgress);
					tv_update_res.setText("（第"+(currNum+1)+"个下载完成，正在解压，共"+length+"个）");
					new Check_UnZip(courseInfo, handlerVersion, courseInfo.getUnzipFileName()).start();
					break;
				case -11:
					if (dialog!=null) {
						dialog.dismiss();
						Toast.makeText(activity, R.string.str_network_inavailable, Toast.LENGTH_SHORT).show();
					}
					break;
				case -12:
					if (dialog!=null) {
						dialog.dismiss();
						Toast.makeText(activity, "该版本资源不存在，请联系客服或尝试其它版本", Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					// Adds the share reported by onLoading to the base set in case 10.
					progressBar.setProgress(currBaseProgress+msg.arg1);
					break;
					
				case 100:
					/*开始下载*/
					processer = new CourseInforProcess(activity);
					// courseInfo is loaded here, so startDownload must not run before message 100.
					courseInfo = processer.get(Utils.sharePreGet(activity, "CourseID"));
					startDownload(0);
					break;
					
				case 10:
					// The views are fetched once from the dialog added in onStart and reused for
					// later packages.
					if (tv_update_res==null) {
						progressBar = (MyProgressBar_Horizontal) dialog.getView().findViewById(R.id.pb_update_res);
						tv_update_res = (TextView) dialog.getView().findViewById(R.id.tv_update_res);
					}
					// Base progress for the package now starting, e.g. currNum 1 of length 3 gives
					// 1*100/3 = 33.
					currBaseProgress = (int) (currNum*100.0/length);
					progressBar.setProgress(currBaseProgress);
					tv_update_res.setText("（正在下载第"+(currNum+1)+"个，共"+length+"个）");
					break;
					
				case HandlerStrings.DOWNLOAD_UNZIP_RESULT:
					/*解压结果*/
					final CourseInfo temp = (CourseInfo) msg.obj;
					ProgressDialogLoading.dismissDialog();
					if (msg.arg1==1) {
						/*存储版本号到本地*/
						Utils.sharePreSave(activity,"Version", temp.getVersion());
						/*持久化到数据库*/
						processer.update(courseInfo);
						
						// More packages remain, so currNum advances and the next download starts
						// while the dialog stays open.
						if (currNum<length-1) {
							startDownload(++currNum);
						}else{
							if (dialog != null) {
								dialog.dismiss();
								// Once the final package is in, cached images are dropped and
								// refreshHandler is told to reload.
								DataCleanManager.cleanFrescoImageCache();
								refreshHandler.sendEmptyMessage(HandlerStrings.REFRESH_AFTER_RES_UPDATE);
								Toast.makeText(activity, "更新成功", Toast.LENGTH_SHORT).show();
							}
						}
					}else{
						if (dialog != null) {
							dialog.dismiss();
						}
						// On unzip failure the downloaded zip is deleted and the course's download
						// state is reset, so watchers of CourseDownloadManager stop showing
						// progress.
						processer.deleteDownload(temp.getZipPath(),false);
						temp.clearDownInfo();
						temp.setDownloadingState(0);
						/*通知控件停止更新*/
						CourseDownloadManager.getInstance(activity).notifyDownloadStateChanged(temp);
						Toast.makeText(activity, "更新失败，请稍后重新下载", Toast.LENGTH_SHORT).show();
					}
					break;
					
				case HandlerStrings.UNZIP_NO_SPACE:
					if (dialog!=null) {
						dialog.dismiss();
					}
					/*提示*/
					Toast.makeText(activity, "剩余空间不足", Toast.LENGTH_SHORT).show();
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
	
	/**
	 * 检查更新方式
	 * @param allow_MobileDown 1 表示强制更新
	 */
	private void doByType(int allow_MobileDown){
		try {
			switch (type) {
			// Both update types show the same prompt; only TryUpdate decides whether it is forced.
			case 0:
			case 1:
				boolean isForced;
				if (allow_MobileDown==1) {
					isForced = true;
				}else{
					isForced = false;
				}
				DialogUtil.showUpdateDialog(activity, handlerVersion, isForced, 1);
				break;
				
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 开始下载
	 * @param index 队列中的序号
	 */
	private void startDownload(int index){
		
		/*从列表末尾开始依次取出*/
		try {
			// Index 0 maps to the last list element, so for three packages the order is list[2],
			// list[1], list[0].
			JSONObject jsOb = list.getJSONObject(length-1-index);
			/*下载文件地址*/
			if (type==0) {
				courseInfo.setDownloadURL(jsOb.getString("UpdateURL"));
				courseInfo.setMD5(jsOb.getString("UpdateMD5"));
				System.out.println("增量包更新的版本号："+jsOb.getString("Version"));
			}else{
				courseInfo.setDownloadURL(jsOb.getString("CompleteURL"));
				courseInfo.setMD5(jsOb.getString("CompleteMD5"));
				System.out.println("完整包更新的版本号："+jsOb.getString("Version"));
			}
			/*当前版本号*/
			courseInfo.setVersion(jsOb.getString("Version"));
			download();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void download(){
		// Mobile data needs the user's consent unless it was already given. No network shows a
		// toast and stops, and WiFi or other types download directly.
		switch (getNetworType()) {
		case ConnectivityManager.TYPE_MOBILE:
			if (permissionNotWifi) {
				downloading();				
			}else{
				onMobile();
			}
			break;
			
		case ConnectivityManager.TYPE_WIFI:
			downloading();
			
			break;
			
		case -1:
			Toast.makeText(activity, R.string.str_network_inavailable, Toast.LENGTH_SHORT).show();
			break;
			
		default:
			downloading();
			break;
		}
	}
	
	private void downloading(){
		if (dialogMsg==null) {
			dialogMsg = new Message();
		}
		HttpUtils http = new HttpUtils();
		Utils.createFileDirectory(Configure.folder_Temp);
		final String targetFile = courseInfo.getZipPath();
		// xUtils download to the course's zip path with resume on and renaming off, so a restart
		// after onMobile continues the same file.
		downloadHandler = http.download(courseInfo.getDownloadURL(), targetFile, true, false, new RequestCallBack<File>() {
			
			@Override
			public void onStart() {
				// The dialog is created once and reused for every package. It cannot be cancelled
				// by the user, so it closes through the handler or the mobile prompt's cancel
				// button.
				if (dialog==null) {
					FragmentManager fragMaanager = activity.getFragmentManager();
					FragmentTransaction fragTrans = fragMaanager.beginTransaction();
					dialog = new DialogFragment_Updating_Res();
					dialog.setCancelable(false);
					fragTrans.add(dialog,"dialog").commit();
				}
				handlerVersion.sendEmptyMessage(10);
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				/*非WiFi情况，确认是否继续下载*/
				if (getNetworType()==ConnectivityManager.TYPE_WIFI || permissionNotWifi) {
					dialogMsg = handlerVersion.obtainMessage();
					dialogMsg.what = 1;
					// Scales progress to this package's share of 98, e.g. halfway through the
					// second of three gives 0.5*98/3 = 16, added to a base of 33.
					dialogMsg.arg1 = (int) (current*98.0/(length*total));
					handlerVersion.sendMessage(dialogMsg);
				} else {
					onMobile();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				dialogMsg = handlerVersion.obtainMessage();
				dialogMsg.obj = targetFile;
				dialogMsg.what = -10;
				handlerVersion.sendMessage(dialogMsg);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A null or refused message, or one not mentioning "completely", counts as a
				// network error. "Not Found" means the package is missing on the server. A message
				// containing "completely" is treated like success and goes on to unzip.
				if (msg == null || msg.contains("refused")) {
					handlerVersion.sendEmptyMessage(-11);
				} else if (msg.contains("Not Found")) {
					handlerVersion.sendEmptyMessage(-12);
				} else if (!msg.contains("completely")) {
					handlerVersion.sendEmptyMessage(-11);
				} else {
					dialogMsg = handlerVersion.obtainMessage();
					dialogMsg.obj = targetFile;
					dialogMsg.what = -10;
					handlerVersion.sendMessage(dialogMsg);
				}
			}
		});
	}
	
	/**
	 * 网络类型
	 * @return 网络类型
	 */
	private int getNetworType(){
		int result = -1;
		// Returns the active network's ConnectivityManager type, or -1 when there is none.
		ConnectivityManager connMana = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfor = connMana.getActiveNetworkInfo();
		if (mobNetInfor!=null) {
			result = mobNetInfor.getType();
		}
		return result;
	}
	
	private void onMobile(){
		// The running download is cancelled first; it continues from the partial file only if the
		// user picks download in onClick.
		if (downloadHandler != null) {
			downloadHandler.cancel();
		}
		AlertDialog.Builder myDialog = new AlertDialog.Builder(activity);
		myDialog.setMessage("当前不是WIFI网络，确定下载？");
		myDialog.setPositiveButton("下载", Update_Res.this);
		myDialog.setNegativeButton(R.string.str_cancel, Update_Res.this);

		myDialog.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// Consent is remembered and the current courseInfo download restarts. Declining closes
			// the progress dialog and leaves the update unfinished.
			permissionNotWifi = true;
			downloading();
			dialog.dismiss();
			break;
			
		case DialogInterface.BUTTON_NEGATIVE:
			if (Update_Res.this.dialog != null) {
				Update_Res.this.dialog.dismiss();
			}
			dialog.cancel();
			break;

		default:
			break;
		}
	}
}
