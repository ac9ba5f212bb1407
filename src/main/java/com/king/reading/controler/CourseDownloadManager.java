/*
 * Downloads one course zip into the temp folder through a single-thread HttpUtils, records each
 * step as a state code on the CourseInfo, tells registered observers, and persists every change
 * through CourseInforProcess. A call to download sets WAITING, the callbacks then move it to
 * DOWNLOADING with progress, and finally to UNZIPING, or to DOWNLOADED on HTTP 416. In both of
 * those last cases they post DOWNLOAD_START_UNZIP to the Handler. setHandler must run before
 * download, because the callbacks send messages to that handler. When the network is not WiFi, a
 * running download is cancelled and a confirmation dialog is shown, unless
 * setPermissionNotWifi(true) was called.
 */
package com.king.reading.controler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.king.reading.dao.CourseInforProcess;
import com.king.reading.data.CourseInfo;
import com.king.reading.util.Configure;
import com.king.reading.util.DialogUtil;
import com.king.reading.util.HandlerStrings;
import com.king.reading.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CourseDownloadManager {

	public interface CourseDownloadObserver {
		void onDownloadStateChanged(CourseInfo info);

		void onDownloadProgressed(CourseInfo info);
	}

	/**
	 * Written only by download; holds the most recently started course.
	 */
	private CourseInfo info;
	/**
	 * Static and set only when the singleton is first built, so the context passed to later
	 * getInstance calls is ignored.
	 */
	private static Context context;
	private static CourseDownloadManager instance;
	private CourseInforProcess courseInforProcess;
	private List<CourseDownloadObserver> observers = new ArrayList<CourseDownloadObserver>();
	private HttpUtils httpUtils;
	private Handler handler;
	/**
	 * While false, every progress callback made off WiFi cancels the download.
	 */
	private boolean permissionNotWifi = false;

	// 最大线程数
	private static final int MAXNUM_THREAD = 1;
	
	/**
	 * State codes stored through CourseInfo.setDownloadingState and reported to observers.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_WAITING = 1;
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_DOWNLOADED = 4;
	public static final int STATE_ERROR = 5;
	public static final int STATE_START_UNZIP = 6;
	public static final int STATE_UNZIPING = 7;
	public static final int STATE_UNZIPED = 8;
	
	private CourseDownloadManager(Context paramContext) {
		context = paramContext;
		httpUtils = new HttpUtils();
		// A pool size of 1 makes queued downloads run one after another.
		httpUtils.configRequestThreadPoolSize(MAXNUM_THREAD);
		courseInforProcess = new CourseInforProcess(context);
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized CourseDownloadManager getInstance(Context paramContext) {
		if (instance == null) {
			instance = new CourseDownloadManager(paramContext);
		}
		return instance;
	}
	
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void registerObserver(CourseDownloadObserver paramAppDownloadObserver) {
		synchronized (observers) {
			// The contains check keeps the same observer from being notified twice.
			if (!observers.contains(paramAppDownloadObserver)) {
				observers.add(paramAppDownloadObserver);
			}
		}
	}

	public void unRegisterObserver(CourseDownloadObserver paramAppDownloadObserver) {
		synchronized (observers) {
			if (observers.contains(paramAppDownloadObserver)) {
				observers.remove(paramAppDownloadObserver);
			}
		}
	}

	/**
	 * Observers run while the list is locked, then the changed info is saved, so each state change
	 * is persisted.
	 */
	public void notifyDownloadStateChanged(CourseInfo info) {
		synchronized (observers) {
			for (CourseDownloadObserver observer : observers) {
				observer.onDownloadStateChanged(info);
			}
		}
		
		courseInforProcess.update(info);
	}

	public void notifyDownloadProgressed(CourseInfo info) {
		synchronized (observers) {
			for (CourseDownloadObserver observer : observers) {
				observer.onDownloadProgressed(info);
			}
		}
		
		courseInforProcess.update(info);
	}

	public synchronized void download(final CourseInfo info) {
		this.info = info;
		info.setDownloadingState(STATE_WAITING);
		notifyDownloadStateChanged(info);
		
		Utils.createFileDirectory(Configure.folder_Temp);
		// A course with ID 42 is saved as folder_Temp + "42.zip".
		final String targetName = Configure.folder_Temp + info.getID() + ".zip";
		info.setZipPath(targetName);
		
		Log.d("download", "targetName: " + targetName);
		Log.d("download", "URL: " + info.getDownloadURL());
		// The true flag lets an existing partial file resume, which is why a finished file later
		// comes back as HTTP 416.
		HttpHandler<File> downloadHandler = httpUtils.download(
				info.getDownloadURL(), targetName, true, false,
				new RequestCallBack<File>(200) {
					@Override
					public void onCancelled() {
						info.setDownloadingState(STATE_PAUSED);
						notifyDownloadStateChanged(info);
					}

					@Override
					public void onLoading(long count, long current,
							boolean isUploading) {
						// getNetworType returns -2 when there is no active network, so having no
						// network also counts as not WiFi here.
						if (getNetworType() != ConnectivityManager.TYPE_WIFI && !permissionNotWifi) {
							cancelDownload(info);
							onMobile(info);
						} else {
							// With current 512 and count 1024, the ratio passed is 0.5.
							Log.d("download",
									"正在下载" + Utils.getPercentString((double) current / count));
							info.setDownloadingState(STATE_DOWNLOADING);
							info.setCurrSize(current);
							info.setFileSize(count);
							notifyDownloadProgressed(info);
						}
					}

					@Override
					public void onStart() {
						Log.d("download", "开始下载...");
						info.setDownloadingState(STATE_DOWNLOADING);
						notifyDownloadStateChanged(info);
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						Log.d("download", "下载完成开始解压");
						// Unzipping itself is left to whatever handles DOWNLOAD_START_UNZIP on the
						// handler.
						info.setDownloadingState(STATE_UNZIPING);
						notifyDownloadStateChanged(info);
						
						Message message = new Message();
						message.what = HandlerStrings.DOWNLOAD_START_UNZIP;
						message.obj = info;
						
						//解压
						handler.sendMessage(message);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Message message = new Message();
						// 416：文件已下载完整，直接解压
						if (error.getExceptionCode() == 416) {
							// A resumed range request past the end of the file fails with 416, so
							// the zip is treated as complete and sent on to unzip.
							info.setDownloadingState(STATE_DOWNLOADED);
							notifyDownloadStateChanged(info);
							
							message.what = HandlerStrings.DOWNLOAD_START_UNZIP;
							message.obj = info;
						} else {
							// Any other failure pauses the course and posts a network error text
							// for display.
							info.setDownloadingState(STATE_PAUSED);
							notifyDownloadStateChanged(info);
							
							//弹出提示
							message.what = HandlerStrings.DOWNLOAD_NOT_NETWORK;
							message.obj = "网络异常,请检查您的网络";
						}
						
						handler.sendMessage(message);
					}
				});

		// Kept on the info so that cancelDownload can stop this transfer.
		info.setDownloadHandler(downloadHandler);
	}
	
	public void setPermissionNotWifi(boolean permissionNotWifi) {
		this.permissionNotWifi = permissionNotWifi;
	}
	
	private void onMobile(CourseInfo courseInfo) {
		// The dialog receives the course and the handler so it can act on the user's choice.
		DialogUtil.createSimpleDialog(context, courseInfo, "当前不是WIFI网络，确定下载？", handler);
	}

	public synchronized void cancelDownload(CourseInfo info) {
		// Returns without doing anything for a null course, a course with no transfer, or one
		// already cancelled.
		if (info == null || info.getDownloadHandler() == null 
				|| info.getDownloadHandler().isCancelled()) {
			return;
		}

		info.getDownloadHandler().cancel();
		// Clearing the handler makes a repeated cancel return early.
		info.setDownloadHandler(null);
	}
	
	private int getNetworType() {
		// -2 marks "no active network"; it matches no ConnectivityManager type, including
		// TYPE_WIFI.
		int result = -2;
		ConnectivityManager connMana = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo info = connMana.getActiveNetworkInfo();
		if (info != null) {
		   result = info.getType();
		}
		return result;
	}
}
