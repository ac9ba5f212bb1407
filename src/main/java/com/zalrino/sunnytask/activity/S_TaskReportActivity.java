/*
 * Shows a student's report for one task. The task id comes from the launching intent's "id" extra
 * and is saved to shared preferences. loadData posts that id to the report endpoint, and a
 * successful JSON reply is passed through a Message to the handler, which parses its "Data" object
 * with Gson and fills the header texts and the question list. No connectivity, an HTTP failure, a
 * false "Success" flag or unparseable JSON each leave the loading panel hidden and the network
 * panel shown, and the reload icon then calls loadData again. The two buttons open
 * S_TaskDetailActivity with the same id and a type of "StuDetails" or "reDone".
 */
package com.zalrino.sunnytask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.king.syslearning.R;
import com.zalrino.sunnytask.adapter.S_WorkReportAdapter;
import com.zalrino.sunnytask.bean.S_WorkReportInfo;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class S_TaskReportActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout backImageView;
	private ImageView reload;
	private TextView stuname;
	private TextView sumSore;
	private TextView sumTime;
	private TextView tv_dieout;
	private TextView submitTime;
	private ListView workDetailListView;
	private Button btn_work_detail;
	private Button btn_work_dieout;
	private MyProgressDialog dialog;
	private S_WorkReportInfo workReportInfo;
	private Handler handler;
	/**
	 * Kept when the intent carries no "id" extra; otherwise initVariables replaces it, and the
	 * value is then sent as the StuTaskID body parameter and passed on to the detail screens.
	 */
	private String StuTaskID = "e41e18c1-15a1-4dbc-a184-545533a2f0d7";
	private final String TAG = "S_TaskReport";

	/**
	 * ll_loading is shown while a request is running and ll_net after any failed load.
	 */
	LinearLayout ll_loading,ll_net,ll_fail,ll_isnull;
	/**
	 * Lets the back handler call finish() at most once per instance; the first tap sets it false
	 * and nothing sets it back.
	 */
	private boolean finish=true;

	@Override
	protected void initVariables() {
		MobclickAgent.onEvent(getApplicationContext(), "student_check_workreport)");
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			if (bundle.containsKey("id")) {
				StuTaskID = bundle.getString("id");
				Log.e(TAG, "StuTaskID===============" + StuTaskID);
				// Preferences are initialised and written only when an id actually arrived, so the
				// stored id matches the one this screen requests.
				SharedPreferencesUtil.initPreferences(getApplicationContext());
				SharedPreferencesUtil.saveStuTaskID(StuTaskID);
			}
		}
		createHandler();
	}

	private void createHandler() {
		// Built without an explicit Looper, so messages are delivered on the looper of the thread
		// running initVariables; onSuccess sends the parsed reply here instead of binding views
		// itself.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// Only the code that onSuccess sets is handled; any other message falls through
				// and is ignored.
				case 17895699:
					ll_loading.setVisibility(View.INVISIBLE);
					JSONObject jsonObject = (JSONObject) msg.obj;
					try {
						Gson gson = new Gson();
						// Only the "Data" member is mapped onto S_WorkReportInfo; a JSONException
						// from get() is caught below and leaves the views as they were.
						workReportInfo = gson.fromJson(jsonObject.get("Data").toString(), S_WorkReportInfo.class);
						// A HasWrongQue of "0" shows the no-wrong drawable and disables the
						// button; any other value, for example "2", restores the normal drawable
						// and enables it.
						if (workReportInfo.getHasWrongQue().equals("0")) {
							btn_work_dieout.setBackgroundResource(R.drawable.bg_no_wrong);
							tv_dieout.setText("错题消灭了");
							btn_work_dieout.setEnabled(false);
						} else {
							btn_work_dieout.setBackgroundResource(R.drawable.s_dieout);
							tv_dieout.setText("消灭错题");
							btn_work_dieout.setEnabled(true);
						}
						stuname.setText(String.valueOf(workReportInfo.getTrueName()) + "的作业");
						sumSore.setText(workReportInfo.getStuScore());
						// SpendTime arrives as a string and is parsed to an int before
						// QuestionUtil formats it.
						sumTime.setText("用时：" + QuestionUtil.transfationTime(Integer.valueOf(workReportInfo.getSpendTime())));
						submitTime.setText("提交时间：" + workReportInfo.getSubmitDate());
						// A new adapter is built on every successful load, so a reload replaces
						// the question list instead of appending to it.
						S_WorkReportAdapter workReportAdapter = new S_WorkReportAdapter(getApplicationContext(),
								workReportInfo.getQuestionList());
						workDetailListView.setAdapter(workReportAdapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				// Returning false lets the Handler also run its own handleMessage after this
				// callback.
				return false;
			}
		});
	}


	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_activity_task_report);
		((TextView) findViewById(R.id.title_tv)).setText("系统设置");
		backImageView = (LinearLayout) findViewById(R.id.back_iv);
		backImageView.setOnClickListener(this);
		stuname = (TextView) findViewById(R.id.title_tv);
		sumSore = (TextView) findViewById(R.id.tv_sumsorce);
		sumTime = (TextView) findViewById(R.id.tv_sumtime);
		submitTime = (TextView) findViewById(R.id.tv_submit_time);
		tv_dieout = (TextView) findViewById(R.id.tv_dieout);
		btn_work_detail = (Button) findViewById(R.id.mywork_detail);
		btn_work_detail.setOnClickListener(this);
		btn_work_dieout = (Button) findViewById(R.id.dieout);
		btn_work_dieout.setOnClickListener(this);
		workDetailListView = (ListView) findViewById(R.id.work_detail);
		
		ll_loading=(LinearLayout) findViewById(R.id.ll_loading);
		ll_net=(LinearLayout) findViewById(R.id.ll_net);
		ll_fail=(LinearLayout) findViewById(R.id.ll_fail);
		ll_isnull=(LinearLayout) findViewById(R.id.ll_isnull);
		reload=(ImageView) findViewById(R.id.reload);
		reload.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		// When there is no connectivity, no request is made and only the network panel appears;
		// tapping reload retries.
		if(!NetWorkHelper.IsHaveInternet(getApplicationContext())){
			ll_net.setVisibility(View.VISIBLE);
		}else{
			ll_net.setVisibility(View.INVISIBLE);
			ll_loading.setVisibility(View.VISIBLE);
			HttpUtils httpUtils = MyHttpUtils.getInstence(getApplicationContext());
			RequestParams params = new RequestParams();
			params.addBodyParameter("StuTaskID", StuTaskID);
			// The host comes from the syslearning.host system property, with a default address as
			// fallback; the port and path are fixed.
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/StudentTask/GetStuTaskReport", params,
					new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					ll_loading.setVisibility(View.INVISIBLE);
					// A timeout is detected by comparing the message text with the exception class
					// name; both branches show the network panel and differ only in the toast.
					if (msg.equals("java.net.SocketTimeoutException")) {
						Toast_Util.ToastTisString(getApplicationContext(), "网络连接超时");
						ll_net.setVisibility(View.VISIBLE);
					} else {
						Toast_Util.ToastTisString(getApplicationContext(), "网络连接失败");
						ll_net.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.e(TAG, "作业报告数据:" + responseInfo.result);
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						// getBoolean throws when Success is missing or not a boolean, and that
						// ends in the catch below.
						boolean isSuccess = jsonObject.getBoolean("Success");
						if (isSuccess) {
							// Message.obtain takes a pooled message; the whole JSONObject travels
							// as obj and the handler unpacks it.
							Message msg = Message.obtain();
							msg.obj = jsonObject;
							msg.what = 17895699;
							handler.sendMessage(msg);
						} else {
							ll_loading.setVisibility(View.INVISIBLE);
							ll_net.setVisibility(View.VISIBLE);
							// Closes the progress dialog only if one exists and is showing.
							disMissDialog();
						}
					} catch (JSONException e) {
						ll_loading.setVisibility(View.INVISIBLE);
						ll_net.setVisibility(View.VISIBLE);
					}
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			if (finish) {		//防止重复点击返回
				finish=false;
				finish();
			}
			break;
		case R.id.mywork_detail:
			// Both buttons open the same activity with the task id; the "type" extra is
			// "StuDetails" here and "reDone" for the dieout button.
			Intent intent = new Intent(this, S_TaskDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", "StuDetails");
			bundle.putString("id", StuTaskID);
			intent.putExtras(bundle);
			startActivity(intent);
			MobclickAgent.onEvent(getApplicationContext(), "student_check_workdetail");
			break;
		case R.id.dieout:
			Intent intent2 = new Intent(this, S_TaskDetailActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putString("type", "reDone");
			bundle2.putString("id", StuTaskID);
			intent2.putExtras(bundle2);
			startActivity(intent2);
			MobclickAgent.onEvent(getApplicationContext(), "student_resolve_question");
			break;
		// Re-runs the whole load, which resets the network and loading panels.
		case R.id.reload:
			loadData();
			break;
		default:
			break;
		}

	}



	/**
	 * 创建框
	 * 
	 * @param title
	 */
	private void Loading(String title) {
		// Overwrites any earlier dialog reference without dismissing it, so disMissDialog can only
		// close the latest dialog; setting cancelable false after show stops the back key from
		// closing it.
		dialog = new MyProgressDialog(this, title);
		dialog.show();
		dialog.setCancelable(false);
	}

	/**
	 * dismiss dialog
	 */
	private void disMissDialog() {
		// Checking for null and for isShowing makes a call with no dialog, or with one already
		// closed, do nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
