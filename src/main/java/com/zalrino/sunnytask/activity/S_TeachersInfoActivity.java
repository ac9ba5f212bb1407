/*
 * Lists the teachers linked to the logged-in student. initVariables inflates the layout, binds the
 * views and calls Loading at once. Loading posts the app id and the stored user id to the teachers
 * endpoint, and the reload icon repeats that call. On a successful reply the "Data" array is
 * parsed with Gson into Teachers beans and shown through the inner ListAdapter. Each reply sets
 * all four status panels so that at most one is visible: net on failure or bad JSON, fail on an
 * empty list, isnull when Success is false.
 */
package com.zalrino.sunnytask.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.king.syslearning.R;
import com.zalrino.sunnytask.adapter.S_ListItemAdapter;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.S_StringUtils;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class S_TeachersInfoActivity extends BaseActivity {
	private TextView tv_title;
	private LinearLayout rl_left;
	private ListView s_t_listview;
	private LinearLayout ll_loading, ll_net, ll_fail, ll_isnull;
	private ImageView reload;
	
	/**
	 * Each successful parse replaces this list rather than refilling it, and the adapter receives
	 * the new list through setList.
	 */
	private List<Teachers> list = new ArrayList<Teachers>();

	private ListAdapter adapter;

	@Override
	protected void initVariables() {
		// Layout setup happens here because initViews is empty, so the views exist before Loading
		// runs at the end of this method.
		setContentView(R.layout.s_teachers_info);
		tv_title = (TextView) findViewById(R.id.title_tv);
		tv_title.setText("教师信息");
		s_t_listview = (ListView) findViewById(R.id.s_t_listview);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_isnull = (LinearLayout) findViewById(R.id.ll_isnull);
		ll_net = (LinearLayout) findViewById(R.id.ll_net);
		ll_fail = (LinearLayout) findViewById(R.id.ll_fail);
		rl_left = (LinearLayout) findViewById(R.id.back_iv);
		reload = (ImageView) findViewById(R.id.reload);
		reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Loading();
			}
		});

		rl_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		adapter = new ListAdapter(this);
		Loading();

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
	}

	/*
	 * 调用接口
	 */
	private void Loading() {
		HttpUtils httpUtils = MyHttpUtils.getInstence(getApplicationContext());
		RequestParams params = new RequestParams();
		params.addBodyParameter("AppID", "YOUR_APP_ID");
		// UserID is read through SharedPreferencesUtil; this class never calls initPreferences
		// itself.
		params.addBodyParameter("UserID", SharedPreferencesUtil.getUserID());
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":5050/SunnyTask/Api/Account/GetTeachersByStuID", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// Both branches end with the same panel state; the timeout branch differs
						// only in its toast text.
						if (msg.equals("java.net.SocketTimeoutException")) {
							Toast_Util.ToastTisString(getApplicationContext(),
									"网络连接超时");
							ll_net.setVisibility(View.VISIBLE);
							ll_loading.setVisibility(View.GONE);
							ll_fail.setVisibility(View.GONE);
							ll_isnull.setVisibility(View.GONE);
						} else {
							Toast_Util.ToastTisString(getApplicationContext(),
									"网络连接失败");

						}
						ll_net.setVisibility(View.VISIBLE);
						ll_loading.setVisibility(View.GONE);
						ll_fail.setVisibility(View.GONE);
						ll_isnull.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("S_TaskReport", "获取老师信息:" + responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							boolean isSuccess = jsonObject
									.getBoolean("Success");
							if (isSuccess) {
								Gson gson = new Gson();
								// Empties the previous list, which the adapter may still hold,
								// before the field is pointed at the new list from Gson.
								list.clear();
								list = gson.fromJson(
										jsonObject.getString("Data"),
										new TypeToken<List<Teachers>>() {
										}.getType());
								// Gson returns null when Data is a JSON null, so a null or an
								// empty result both show the ll_fail panel.
								if (list == null || list.size() == 0) {
									ll_net.setVisibility(View.GONE);
									ll_loading.setVisibility(View.GONE);
									ll_fail.setVisibility(View.VISIBLE);
									ll_isnull.setVisibility(View.GONE);
								} else {
									// The adapter is attached before setList, and the list view is
									// then made visible with every status panel hidden.
									s_t_listview.setAdapter(adapter);
									adapter.setList(list);
									s_t_listview.setVisibility(View.VISIBLE);
									ll_net.setVisibility(View.GONE);
									ll_loading.setVisibility(View.GONE);
									ll_fail.setVisibility(View.GONE);
									ll_isnull.setVisibility(View.GONE);
								}
							} else {
								ll_net.setVisibility(View.GONE);
								ll_loading.setVisibility(View.GONE);
								ll_fail.setVisibility(View.GONE);
								ll_isnull.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							// Unparseable JSON or a missing Success is treated like a network
							// failure.
							ll_net.setVisibility(View.VISIBLE);
							ll_loading.setVisibility(View.GONE);
							ll_fail.setVisibility(View.GONE);
							ll_isnull.setVisibility(View.GONE);
						}

					}
				});
	}

	@Override
	protected void loadData() {
	}

	/**
	 * Binds the Teachers beans in myList, inherited from S_ListItemAdapter, to rows of
	 * s_teachers_info_item.
	 */
	class ListAdapter extends S_ListItemAdapter<Teachers> {
		public ListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			// A new row is inflated once and its three text views are cached in the tag; a
			// recycled row gets them back from the tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(context,
						R.layout.s_teachers_info_item, null);
				holder.t_name = (TextView) convertView
						.findViewById(R.id.s_t_name);
				holder.t_type = (TextView) convertView
						.findViewById(R.id.s_t_type);
				holder.t_id = (TextView) convertView.findViewById(R.id.s_t_id);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			Teachers bean = myList.get(position);
			// When S_StringUtils reports the name as empty, the text is cleared explicitly so a
			// recycled row does not keep the previous teacher's value.
			if (!S_StringUtils.isEmpty(bean.getTrueName())) {
				holder.t_name.setText("姓名 ："+bean.getTrueName());// 老师姓名
			} else {
				holder.t_name.setText("");
			}
			// The subject label is the same fixed text for every row; the bean's Stage is not used
			// here.
			holder.t_type.setText("英语老师");// 老师学科
			if (!S_StringUtils.isEmpty(bean.getUserName())) {
				holder.t_id.setText("ID ："+bean.getUserName());// 老师ID
			} else {
				holder.t_id.setText("");
			}
			return convertView;
		}

		class Holder {
			private TextView t_name;
			private TextView t_type;
			private TextView t_id;
		}
	}

	/**
	 * Gson fills these by field name, so UserName, TrueName and Stage have to match the JSON keys
	 * exactly.
	 */
	public class Teachers { // 教师信息
		private String UserName;
		private String TrueName;
		private String Stage;

		public String getUserName() {
			return UserName;
		}

		public void setUserName(String userName) {
			UserName = userName;
		}

		public String getTrueName() {
			return TrueName;
		}

		public void setTrueName(String trueName) {
			TrueName = trueName;
		}

		public String getStage() {
			return Stage;
		}

		public void setStage(String stage) {
			Stage = stage;
		}

	}
}
