/*
 * Builds one course item view and drives a download-then-install flow for it, keyed on the integer
 * downloading state held in the CourseInfo. A tap in state 0 posts a course query through
 * HttpPostThread. The reply arrives on the Handler, which stores the URL, MD5 and version and
 * hands the course to the CourseDownloadManager singleton. Install runs on a Check_UnZip thread
 * that reports back through the same Handler, which sets the new state and notifies the manager.
 * An installed course (state 8) is selected by saving its fields to shared preferences and
 * starting MainActivity2, or deleted after a long press.
 */
package com.king.reading.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.king.percent.support.PercentRelativeLayout;
import com.king.reading.activity.MainActivity2;
import com.king.reading.controler.CourseDownloadManager;
import com.king.reading.dao.CourseInforProcess;
import com.king.reading.data.CourseInfo;
import com.king.reading.util.Check_UnZip;
import com.king.reading.util.Configure;
import com.king.reading.util.HandlerStrings;
import com.king.reading.util.HttpPostThread;
import com.king.reading.util.Utils;
import com.king.reading.widget.ProgressDialogLoading;
import com.king.syslearning.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseListViewHolder {
	private final String TAG = "CourseListViewHolder";
	private PercentRelativeLayout parent_item;
	private SimpleDraweeView iv_icon_course;
	private ImageView iv_icon_course_cover;
	private TextView tv_courseName;
	private ImageView iv_downLoad_state;
	private TextView tv_downLoad_progress;
	/**
	 * The course whose downloading state picks every display and click branch; setData replaces
	 * it.
	 */
	private CourseInfo info;
	private Handler handler;
	private View rootView;
	/**
	 * Held as an Activity because dialogs and startActivity need one.
	 */
	private Activity context;
	private CourseInforProcess courseInforProcess;
			
	public CourseListViewHolder(CourseInfo info,Activity context) {
		super();
		this.info = info;
		this.context=context;
		courseInforProcess = new CourseInforProcess(context);
		// The handler is created before initView so it exists before any click can send it a
		// message.
		createHandler();
		// Views are inflated only when both arguments are non-null, but setDisplayContent is still
		// called afterwards.
		if (info != null&&context!=null) {
			initView();
		}
		setDisplayContent();
	}

	public void initView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent; the caller places it through getRootView.
		rootView = inflater.inflate(R.layout.item_grid_course, null);
		parent_item = (PercentRelativeLayout) rootView.findViewById(R.id.parent_download_state);
		tv_courseName = (TextView) rootView.findViewById(R.id.tv_courseName);
		iv_icon_course = (SimpleDraweeView) rootView.findViewById(R.id.iv_icon_course);
		iv_icon_course_cover = (ImageView) rootView.findViewById(R.id.iv_icon_course_cover);
		iv_downLoad_state = (ImageView) rootView.findViewById(R.id.iv_icon_downLoad_state);
		tv_downLoad_progress = (TextView) rootView.findViewById(R.id.tv_downLoad_progress);		
		// Listeners are attached after every view field is assigned, because their branches reach
		// those views through setProgress.
		setOnClick();
	}

	private void createHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				CourseInfo infoTemp=null;
				// Messages come back from HttpPostThread (what 0, a JSON string in obj; -1 or 101,
				// an error text in obj) and from the unzip thread (install codes, a CourseInfo in obj).
				switch (msg.what) {
				case 0:// 获取课程下载地址成功
					try {
						// Concatenating with "" turns a null obj into the text "null", which fails
						// to parse and lands in the catch.
						JSONObject jo = new JSONObject("" + msg.obj);
						// 获取课程下载地址
						info.setDownloadURL(jo.getString("UpdateURL"));
						info.setMD5(jo.getString("UpdateMD5"));
						info.setVersion(jo.getString("Version"));
						CourseDownloadManager.getInstance(context).download(info);
					} catch (JSONException e) {
						e.printStackTrace();
						// Re-enables the tile that onClick disabled, since no download will start.
						rootView.setEnabled(true);
					}

					break;
				// Both error codes re-enable the tile and show the error text carried in obj.
				case -1:
				case 101:
					rootView.setEnabled(true);
					Toast.makeText(context, "" + msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case HandlerStrings.DOWNLOAD_START_UNZIP:// 开始安装
					try {
						// The dialog stays up until an UNZIP_RESULT or UNZIP_NO_SPACE message
						// dismisses it.
						ProgressDialogLoading.showDialog(context, "正在安装课程");
						infoTemp = (CourseInfo) msg.obj;
						// This handler is passed in so the unzip thread reports its outcome back
						// here.
						new Check_UnZip(
								infoTemp, handler,
								null).start();	
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case HandlerStrings.DOWNLOAD_UNZIP_RESULT://安装完成
					infoTemp = (CourseInfo) msg.obj;
					ProgressDialogLoading.dismissDialog();
					// arg1 == 1 marks success and moves the course to state 8; any other value
					// deletes the zip and resets to state 0, so the next tap starts a fresh
					// download.
					if(msg.arg1==1){
						infoTemp.setDownloadingState(8);
						CourseDownloadManager.getInstance(context).notifyDownloadStateChanged(infoTemp);
						Toast.makeText(context, "安装成功", Toast.LENGTH_SHORT)
								.show();
					}else{ 
						courseInforProcess.deleteDownload(infoTemp.getZipPath(),false);//下载目录
						infoTemp.clearDownInfo();//下载信息清空
						infoTemp.setDownloadingState(0);
						CourseDownloadManager.getInstance(context).notifyDownloadStateChanged(infoTemp);
						Toast.makeText(context, "安装失败，请重新下载", Toast.LENGTH_SHORT)
								.show();
					}					
					break;
				case HandlerStrings.UNZIP_NO_SPACE://空间不足
					ProgressDialogLoading.dismissDialog();
					infoTemp = (CourseInfo) msg.obj;
					// State 4 lets a later tap retry the install without downloading again,
					// because click case 4 falls into case 6 and restarts the unzip.
					infoTemp.setDownloadingState(4);
					CourseDownloadManager.getInstance(context).notifyDownloadStateChanged(infoTemp);
					Toast.makeText(context, "剩余空间不足，安装失败", Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
			}

		};
	}

	/**
	 * Posts QueryCourseData with the course ID; the reply comes back to the handler as what 0, or
	 * as -1 or 101 on error.
	 */
	private void getCourseInfo() {

		try {

			String function = "QueryCourseData";
			JSONObject data = new JSONObject();
			data.put("CourseID", info.getID());

			// 发送http信息
			new HttpPostThread(context, Configure.urlContent,
					function, data, handler, true).start();
		} catch (Exception e) {
			Toast.makeText(context,R.string.str_network_inavailable, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	private void setOnClick() {	
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled on each tap to block repeats; setProgress, the handler's error
				// branches, the no-network branches and the state 8 branch enable it again.
				v.setEnabled(false);
				switch (info.getDownloadingState()) {
				case 0:
					Log.d(TAG, "onClick--->0");
					if (Utils.isNetworkAvailable(context)){
						getCourseInfo();
					}else{
						v.setEnabled(true);
						Toast.makeText(context,R.string.str_network_inavailable, Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					Log.d(TAG, "onClick--->1");
					CourseDownloadManager.getInstance(context).cancelDownload(
							info);
					// A queued download with bytes already fetched goes to paused (3) so it can
					// resume; with currSize 0 it goes back to 0, where the next tap queries the
					// server again.
					if (info.getCurrSize() > 0)
						info.setDownloadingState(3);
					else
						info.setDownloadingState(0);
					setProgress();
					break;
				case 2:
					Log.d(TAG, "onClick--->2");
					CourseDownloadManager.getInstance(context).cancelDownload(
							info);
					// An active download always becomes paused, whatever has been fetched.
					info.setDownloadingState(3);
					setProgress();
					break;
				case 3:
				// States 3 and 5 resume through the manager without a new server query.
				case 5:
					Log.d(TAG, "onClick--->5");
					if (Utils.isNetworkAvailable(context)){
						CourseDownloadManager.getInstance(context).download(info);
					}else{
						v.setEnabled(true);
						Toast.makeText(context,R.string.str_network_inavailable, Toast.LENGTH_SHORT).show();
					}
					break;
				case 4:
					Log.d(TAG, "onClick--->4");
				// Case 4 has no break, so it runs this install path too: the message is queued on
				// this thread, state becomes 6 and is drawn, then the handler starts the unzip.
				case 6:
					Message message = new Message();
					message.what =HandlerStrings.DOWNLOAD_START_UNZIP;
					message.obj =info;
					handler.sendMessage(message);
					info.setDownloadingState(6);
					setProgress();
					break;
				case 8:
					Log.d(TAG, "onClick--->8");
					//弹出框更换课程选择
					final String courseId = Utils.sharePreGet(context,"CourseID");
					//避免同一课程多次选择
					if(courseId!=null&&(!courseId.equals(info.getID()))){
						AlertDialog.Builder myDialog =new AlertDialog.Builder(context);					
						myDialog.setMessage("确定要更换课本吗？");
						myDialog.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which){
								changeCourse();
							}
						});
						myDialog.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which){
								dialog.cancel();
							}
						});
						myDialog.show();
					}else{
						changeCourse();
					}
					// Enabled at once because this branch starts no background work.
					v.setEnabled(true);
					break;
				default:
					break;
				}
			}
		});
		
		rootView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Only state 8 consumes the long press; returning false for any other state leaves
				// the event unconsumed.
				switch (info.getDownloadingState()) {
				case 8:
					//弹出框确认删除课程
					AlertDialog.Builder myDialog =new AlertDialog.Builder(context);					
					myDialog.setMessage("确定删除本课程资源？");
					myDialog.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which){
							// Files and the saved selection are touched only when an unzip name
							// exists; the state is reset to 0 either way.
							if(info.getUnzipFileName()!=null){
								//删除当前课程记录
								if (info.getID().equals(
										Utils.sharePreGet(context, "CourseID"))) {
									Utils.sharePreRemo(context,"CourseName");
									Utils.sharePreRemo(context,"CourseID");
								}
								//删除下载文件
								courseInforProcess.deleteDownload(info.getZipPath(), true);
								//下载信息清空
								info.clearDownInfo();
							}
							info.setDownloadingState(0);
							// The tile redraws itself here because this path does not notify the
							// download manager.
							setDisplayContent();
						}
					});
					myDialog.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which){
							dialog.cancel();
						}
					});
					myDialog.show();
					return true;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Stores the course fields under fixed preference keys, with numbers turned into strings by
	 * concatenating "", then opens MainActivity2 on its main tab.
	 */
	private void changeCourse() {
		Utils.sharePreSave(context,"currCoursePath", info
				.getUnzipFileName());
		Utils.sharePreSave(context,"EditionID", info
				.getEditionID()
				+ "");
		Utils.sharePreSave(context,"EditionName", info
				.getEditionName());
		Utils.sharePreSave(context,"CourseID", info.getID());
		Utils.sharePreSave(context,"CourseName", info
				.getCourseName());
		Utils.sharePreSave(context,"Version", info.getVersion());
		// Grade and term are joined with no separator, the same text setName shows.
		Utils.sharePreSave(context,"Grade_Term",
				info.getGradeName() + info.getTermName());
		Utils.sharePreSave(context,"GradeID",
				info.getGradeID() + "");
		Utils.sharePreSave(context,"TermID", info.getTermID()
				+ "");
		Intent intent = new Intent(context, MainActivity2.class);
		Bundle bundle = new Bundle();
		// 默认选择首页
		bundle.putString("FragmentPage", MainActivity2.mainTag);
		intent.putExtras(bundle);
		context.startActivity(intent);		
	}

	/**
	 * Redraws cover, name and state from the current info.
	 */
	public void setDisplayContent() {
		setCover();
		setName();
		setProgress();
	}

	// 设置封面图片
	public void setCover() {
		// The image URL from the course is appended directly to the configured server address.
		Uri imageUri = Uri.parse(Configure.ipAddress
				+ info.getImageURL());
		iv_icon_course.setImageURI(imageUri);								 
	}

	public void setName() {
		tv_courseName.setText(info.getGradeName() + info.getTermName());
	}

	/**
	 * Maps the state to an icon and a label; states 0, 5 and 8 leave the label null, which clears
	 * it, and state 8 hides the overlay views.
	 */
	public void setProgress() {

		String state = null;
		parent_item.setVisibility(View.VISIBLE);
		iv_icon_course_cover.setVisibility(View.VISIBLE);
		switch (info.getDownloadingState()) {
		case 0:
			iv_downLoad_state.setImageResource(R.drawable.icon_download_new);
			break;
		case 1:
			state = "等待下载...";
			iv_downLoad_state.setImageResource(R.drawable.icon_downloading);
			break;

		case 2:
			// Fraction fetched: for example currSize 512 and fileSize 2048 give 0.25, which
			// getPercentString formats.
			double downloadedPercent = (double) info.getCurrSize()
					/ info.getFileSize();
			state = Utils.getPercentString(downloadedPercent);
			iv_downLoad_state.setImageResource(R.drawable.icon_downloading);
			break;

		case 3:
			downloadedPercent = (double) info.getCurrSize()
					/ info.getFileSize();
			state = Utils.getPercentString(downloadedPercent);
			iv_downLoad_state.setImageResource(R.drawable.icon_download_pause);
			break;

		case 5:
			state = null;
			iv_downLoad_state.setImageResource(R.drawable.icon_download_new);
			break;

		case 4:
			iv_downLoad_state.setImageResource(R.drawable.icon_download_pause);
			state = "下载完成";
			break;

		case 6:
			iv_downLoad_state.setImageResource(R.drawable.icon_download_pause);
			state = "开始安装...";
			break;
		case 7:
			state = "安装中...";
			iv_downLoad_state.setImageResource(R.drawable.icon_downloading);
			break;
		case 8:
			parent_item.setVisibility(View.GONE);
			iv_icon_course_cover.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		tv_downLoad_progress.setText(state);
		// Every redraw re-enables the tile, which is why the click branches call setProgress after
		// changing state.
		rootView.setEnabled(true);
	}

	/**
	 * A null argument keeps the current course but still redraws it.
	 */
	public void setData(CourseInfo info) {
		if (info != null) {
			this.info = info;
		}
		setDisplayContent();
	}

	public CourseInfo getData() {
		return info;
	}

	public View getRootView() {
		return rootView;
	}

}
