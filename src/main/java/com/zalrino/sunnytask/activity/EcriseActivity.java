/*
 * Shows the units of the current grade and book reel as a tree of units and their questions,
 * fetched from the server, and lets the user switch to another grade and reel. onCreate reads the
 * intent extras and builds the handler before it inflates the views. onResume then calls loadData,
 * which posts the edition, grade, reel and title to GetUnitsByBookID; analysisJson stores the
 * reply in allUnitInfo and sends message 4099, whose handler fills the grade-and-reel label, the
 * PopMenu and the EcriseAdapter. Picking an entry from the PopMenu goes through a confirm dialog
 * to getUnitsByCondition, whose reply reaches analysisJson2 and then message 17895729, which
 * reloads the adapter's data. allUnitInfo doubles as the loaded flag: failure paths set it back to
 * null so the next resume or reload requests again.
 */
package com.zalrino.sunnytask.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.king.syslearning.R;
import com.zalrino.sunnytask.adapter.EcriseAdapter;
import com.zalrino.sunnytask.bean.AllUnitInfo;
import com.zalrino.sunnytask.bean.BookInfo;
import com.zalrino.sunnytask.bean.UnitInfoBean;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.utils.Session;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.widgets.PopMenu;
import com.zalrino.sunnytask.widgets.TreeBean;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择单元的界面
 */

public class EcriseActivity extends com.king.reading.activity.BaseActivity {
	private TextView tv_wait;
	@ViewInject(R.id.tv_fail)
	TextView tv_data_no;
	private RotateAnimation mAnimationDrawable;
	/**
	 * 年级和册的数据
	 */
	@ViewInject(R.id.grade_and_book)
	TextView gradeBook;
	@ViewInject(R.id.img_grade_and_book)
	ImageView img_grade_and_book;
	/**
	 * Filled by message 4099 with every grade name joined to every reel name, so 3 grades and 2
	 * reels give 6 entries; each 4099 appends to it and nothing clears it.
	 */
	ArrayList<String> gradeBooks = new ArrayList<String>();
	ArrayList<String> workTypeStrings = new ArrayList<String>();
	/**
	 * 单元和题目的树形列表
	 */
	@ViewInject(R.id.lv_unit_info)
	ListView mTree;
	private EcriseAdapter<TreeBean> mAdapter;
	private List<TreeBean> unitListInfoTree;
	@ViewInject(R.id.select)
	RelativeLayout selectRelativeLayout;
	/**
	 * 加载弹层
	 */
	@ViewInject(R.id.reload)
	RelativeLayout loading;
	private ImageView reload;
	LinearLayout ll_isnull;
	LinearLayout ll_net;
	LinearLayout ll_loading;
	@ViewInject(R.id.tv_news_busy)
	TextView tv_news_busy;
	/**
	 * 标题，由启动时的Intent传入
	 */
	private String titleString;
	/**
	 * 选择年级和册
	 */
	private String gradeId = SharedPreferencesUtil.getGradeID();
	private PopMenu BookpopMenu;
	private PopMenu WorkTypepopMenu;
	private String bookID;
	private String classID;
	private String editionID;
	private String defaultEditionID;
	private String currentTerm;
	private Handler handler;
	@ViewInject(R.id.edition_name)
	TextView editionName;
	@ViewInject(R.id.top_bg)
	RelativeLayout top_bg;
	@ViewInject(R.id.edition_name)
	TextView edition;
	private String mSysTime;
	/**
	 * 全部单元的所有信息
	 */
	private AllUnitInfo allUnitInfo;
	private Session session;
	@ViewInject(R.id.img_load)
	Button assign;

	private MyProgressDialog dialog;
	/**
	 * 任务标题
	 */
	private String taskTitle;
	/**
	 * 题型所有题目的信息集合
	 */
	private ArrayList<AllUnitInfo.QuestionInfo> questionInfos = new ArrayList<AllUnitInfo.QuestionInfo>();
	private final String TAG = "AssignWorkActivity";
	/**
	 * 最小单位单元的id集合
	 */
	private ArrayList<String> selectUnitStrings = new ArrayList<String>();
	QuestionUtil questionUtil = new QuestionUtil();
	JSONArray jsonArray = new JSONArray();
	/**
	 * 当前任务的时间：时间值，所有题的总量值
	 */
	private String TaskDate;
	private int sumNumForAllwork;
	private int timeForAllWork;

	/**
	 * initVariables must run first, because initViews calls titleString.equals and so needs the
	 * "title" extra already read.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initVariables();
		initViews();
	}

	private void initViews() {
		// The layout must be set before ViewUtils.inject, which resolves the @ViewInject fields
		// and @OnClick methods against the content view.
		setContentView(R.layout.activity_assign_work);
		ViewUtils.inject(this);

		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(titleString);
		editionName.setText(SharedPreferencesUtil.getModEditionName());
		// Only these two handbook titles recolour the header; any other title keeps the layout's
		// own colours.
		if (titleString.equals("活动手册")) {
			editionName.setTextColor(Color.rgb(57, 190, 163));
			gradeBook.setTextColor(Color.rgb(57, 190, 163));
			img_grade_and_book.setImageResource(R.drawable.huodong_spinner);
			top_bg.setBackgroundResource(R.color.s_green_94d125);
		} else if (titleString.equals("评价手册")) {
			top_bg.setBackgroundResource(R.color.s_yellow_94d125);
			editionName.setTextColor(Color.rgb(248, 195, 1));
			gradeBook.setTextColor(Color.rgb(248, 195, 1));
			img_grade_and_book.setImageResource(R.drawable.pingjia_spinner);
		}
		// These panels are looked up by hand and toggled by the request and handler paths:
		// ll_loading while a request runs, ll_net with tv_news_busy text on network errors,
		// ll_isnull with the server's message when no data comes back.
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_isnull = (LinearLayout) findViewById(R.id.ll_isnull);
		ll_net = (LinearLayout) findViewById(R.id.ll_net);
		reload = (ImageView) findViewById(R.id.reload);

	}

	private void initVariables() {

		titleString = getIntent().getStringExtra("title");
		bookID = getIntent().getStringExtra("bookID");
		/**
		 * 初始化handler
		 */
		initHandler();
		session = Session.getSession();
	}

	/**
	 * Every UI update after a request goes through this one switch on msg.what: 4099 when the
	 * first load succeeds, 4100 when the server refuses it, 17895729 when data for a new grade and
	 * reel arrives, 17895730 to clear after a failed load.
	 */
	private void initHandler() {
		handler = new Handler(new Handler.Callback() {

			@Override
			@SuppressLint("ResourceAsColor")
			public boolean handleMessage(Message msg) {
				switch (msg.what) {

				case 4099:
					/**
					 * 获取成功：默认的教材
					 */
					if (allUnitInfo != null) {
						selectRelativeLayout.setVisibility(View.VISIBLE);
						/**
						 * 获取册和年级信息
						 */
						for (int i = 0; i < allUnitInfo.getGradeList().size(); i++) {

							// Cross product of grades and reels; for example, grades A and B with
							// reels X and Y give AX, AY, BX and BY.
							for (int j = 0; j < allUnitInfo.getBookReelList().size(); j++) {
								gradeBooks.add(allUnitInfo.getGradeList().get(i).getGradeName()
										+ allUnitInfo.getBookReelList().get(j).getBookReelName());
							}
						}
						/**
						 * 按照GradeID 和 bookReelID返回年级和学期
						 */
						String bookName = questionUtil.appendBookNameByGradeIdAndbookReelID(gradeId, bookReelID,
								allUnitInfo);
						// The label is built from the gradeId and bookReelID fields, so it matches
						// what loadData just requested.
						gradeBook.setText(bookName);
						/**
						 * popupmenu教材
						 */
						if (BookpopMenu == null) {
							// The menu is made only once; later 4099 messages keep the existing
							// menu and its current selection.
							BookpopMenu = new PopMenu(titleString, getApplicationContext(), allUnitInfo);// 初始化内容数据
							BookpopMenu.setCurrentGrade(bookName);
							BookpopMenu.setPopMenuClickListener3(BookpopMenuClickListener3);
						}
					}
					/**
					 * 适配器
					 */
					try {
						// The adapter is rebuilt on each 4099. The catch and the line after it
						// both hide the loading panel, so it is hidden whether or not construction
						// throws.
						mAdapter = new EcriseAdapter<TreeBean>(titleString, mTree, EcriseActivity.this,
								initDatas(allUnitInfo.getUnitList()), 0, handler, editionID);
						mTree.setAdapter(mAdapter);
					} catch (IllegalAccessException e) {
						ll_loading.setVisibility(View.INVISIBLE);
					}
					ll_loading.setVisibility(View.INVISIBLE);
					break;
				case 4100:
					/**
					 * 获取失败
					 */
					ll_loading.setVisibility(View.INVISIBLE);
					// Clearing allUnitInfo lets the next onResume or reload send the first request
					// again.
					allUnitInfo = null;
					break;
				case 17895729:
					/***
					 * 更换Popupmenu的内容变化
					 */
					try {
						// An existing adapter is reused, so the ListView keeps its adapter and
						// only the data is swapped; otherwise one is created as in 4099.
						if (mAdapter != null) {
							mAdapter.setInitData(initDatas(allUnitInfo.getUnitList()), 0, editionID);

						} else {
							mAdapter = new EcriseAdapter<TreeBean>(titleString, mTree, EcriseActivity.this,
									initDatas(allUnitInfo.getUnitList()), 0, handler, editionID);
							mTree.setAdapter(mAdapter);

						}
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					break;
				case 17895730:
					/**
					 * 加载数据失败
					 */
					ll_loading.setVisibility(View.INVISIBLE);
					allUnitInfo = null;
					mAdapter.notifyDataSetChanged();
					break;
				}
				// Returning false also lets Handler.handleMessage run, which does nothing for a
				// plain Handler.
				return false;
			}

			// Flattens the units into one list in display order: each unit node, labelled keyword
			// plus a space plus unit name, is followed by its question nodes. Unit nodes carry
			// null in the second TreeBean slot and question nodes carry their unit's id there, so
			// a unit with 2 questions adds 3 entries, unit first.
			private List<TreeBean> initDatas(ArrayList<AllUnitInfo.UnitInfo> UnitInfos) {
				List<TreeBean> unitListInfoTree = new ArrayList<TreeBean>();
				QuestionUtil questionUtil = new QuestionUtil();
				for (int i = 0; i < UnitInfos.size(); i++) {
					UnitInfoBean unitInfoBean = new UnitInfoBean(
							(UnitInfos.get(i).getKeyWord() + " " + UnitInfos.get(i).getUnitName()),
							String.valueOf(UnitInfos.get(i).getUnitID()), 0);
					TreeBean bean2 = new TreeBean(unitInfoBean.getUnitId(), null, null, unitInfoBean, null);
					unitListInfoTree.add(bean2);
					/**
					 * 当前单元下的题目挂在单元节点下
					 */
					ArrayList<AllUnitInfo.QuestionInfo> SortQuestionInUnit = UnitInfos.get(i).getQuestionList();
					for (int k = 0; k < SortQuestionInUnit.size(); k++) {
						TreeBean QuetionBean = new TreeBean(SortQuestionInUnit.get(k).getQuestionID(),
								unitInfoBean.getUnitId(), null, null, SortQuestionInUnit.get(k));
						unitListInfoTree.add(QuetionBean);
					}
				}
				return unitListInfoTree;

			}
		});
	}

	/**
	 * Runs on every resume, but loadData sends no request once allUnitInfo is set, so coming back
	 * to the screen keeps the data already shown.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	private void loadData() {
		/**
		 * 网络是否存在的判断:如果不存在网络就显示网络异常
		 */
		if (!NetWorkHelper.IsHaveInternet(getApplicationContext())) {
			// Offline, only the network-error panel shows and nothing is requested.
			selectRelativeLayout.setVisibility(View.GONE);
			ll_isnull.setVisibility(View.GONE);
			ll_net.setVisibility(View.VISIBLE);
		} else {
			/**
			 * 尚未加载过数据时才请求
			 */
			if (allUnitInfo == null && gradeId != null) {
				// Reached only when no data is held yet and a grade is stored.
				ll_isnull.setVisibility(View.INVISIBLE);
				ll_net.setVisibility(View.INVISIBLE);
				ll_loading.setVisibility(View.VISIBLE);
				HttpUtils httpUtils = MyHttpUtils.getInstence(getApplicationContext());
				RequestParams params = new RequestParams();
				// getUnitsByCondition sends the same four parameters, only to a different
				// endpoint.
				params.addBodyParameter("MOD_ED", SharedPreferencesUtil.getMOD_ED_ID());
				params.addBodyParameter("GradeID", gradeId);
				params.addBodyParameter("BookReel", bookReelID);
				params.addBodyParameter("EBName", titleString);
				Log.e(TAG, "版本号===========" + SharedPreferencesUtil.getEditionID());
				/** 获取全部的数据信息 */
				httpUtils.send(HttpRequest.HttpMethod.POST, Config.GetUnitsByBookID, params, new RequestCallBack<String>() {

					// A message equal to the SocketTimeoutException class name and an exception
					// code of 0 both show the timeout text; every other failure shows the
					// connection-failure text. allUnitInfo stays null, so reload retries.
					@Override
					public void onFailure(HttpException exception, String message) {
						ll_loading.setVisibility(View.INVISIBLE);
						if (message.equals("java.net.SocketTimeoutException")) {
							ll_net.setVisibility(View.VISIBLE);
							tv_news_busy.setText("网络连接超时");
						} else if (exception.getExceptionCode() == 0) {
							ll_net.setVisibility(View.VISIBLE);
							tv_news_busy.setText("网络连接超时");
						} else {
							ll_net.setVisibility(View.VISIBLE);
							tv_news_busy.setText("网络连接失败");
						}
					}

					// A JSONException from a malformed reply shows the network-error panel and
					// leaves allUnitInfo null for a retry.
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.e(TAG, "===========请求成功:" + response.result);
						try {
							analysisJson(response.result);
						} catch (JSONException e) {
							ll_loading.setVisibility(View.INVISIBLE);
							ll_net.setVisibility(View.VISIBLE);
						}
					}

				});
			}
		}
	}

	/**
	 * json解析:第一次加载返回的json
	 * 
	 * @param result
	 * @throws JSONException
	 */
	private void analysisJson(String result) throws JSONException {
		// Expects an object with a boolean "Success" and, when it is true, a "Data" object that
		// Gson maps onto AllUnitInfo. allUnitInfo is assigned before the message is sent because
		// the 4099 branch reads it; a missing "Success" key throws JSONException to onSuccess.
		JSONObject jsonObject = new JSONObject(result);
		if (jsonObject.getBoolean("Success")) {
			Gson gson = new Gson();
			allUnitInfo = gson.fromJson(jsonObject.get("Data").toString(), AllUnitInfo.class);
			Log.e(TAG, allUnitInfo.getUnitList().toString());
			handler.sendEmptyMessage(4099);
		} else {
			handler.sendEmptyMessage(4100);
		}

	}

	/**
	 * json解析:除第一次加载外，返回的json
	 * 
	 * @param result
	 * @throws JSONException
	 */
	private void analysisJson2(String result, int type) throws JSONException {
		// The loading panel is hidden before Success is checked, so both outcomes leave it gone.
		// On success, message 17895729 carries arg1 1 when type is 1 and the Message default of 0
		// otherwise. On failure the empty panel shows the server's "Message" text and the adapter
		// is told to clear its data.
		JSONObject jsonObject = new JSONObject(result);
		ll_loading.setVisibility(View.GONE);
		if (jsonObject.getBoolean("Success")) {
			Gson gson = new Gson();
			allUnitInfo = gson.fromJson(jsonObject.get("Data").toString(), AllUnitInfo.class);
			Log.e(TAG, allUnitInfo.getUnitList().toString());
			Message msg = new Message();
			msg.what = 17895729;
			if (type == 1) {
				msg.arg1 = type;
			}
			// 发送消息 修改UI线程中的内容
			handler.sendMessage(msg);

		} else {
			ll_isnull.setVisibility(View.VISIBLE);
			tv_data_no.setText(jsonObject.get("Message").toString());
			mAdapter.setDataForNull();

		}
	}

	/**
	 * 当前选中册的id
	 */
	private String bookReelID = SharedPreferencesUtil.getBookReelID();

	/**
	 * Drops the grade-and-reel menu below the gradeBook label; the menu is built by the first
	 * 4099.
	 */
	@OnClick(R.id.select)
	private void selectGradeBook(View v) {
		BookpopMenu.showAsDropDown(gradeBook);

	}

	/**
	 * 返回按钮
	 * 
	 * @param v
	 */
	@OnClick(R.id.back)
	private void back(View v) {
		// Goes to S_MainActivity with the "selectClass" extra, closes this screen and then clears
		// the shared session.
		Intent intent = new Intent(this, S_MainActivity.class);
		intent.putExtra("selectClass", "selectClass");
		startActivity(intent);
		finish();
		session.cleanUpSession();

	}

	/**
	 * 重新加载
	 * 
	 * @param v
	 */
	@OnClick(R.id.reload)
	private void relaod(View v) {
		// Same path as onResume, so it requests only when no data is held.
		loadData();
	}

	/**
	 * 选择学期后弹出更换提示框
	 */
	private PopMenu.PopMenuClickListener3 BookpopMenuClickListener3 = new PopMenu.PopMenuClickListener3() {

		// Registered on BookpopMenu in the 4099 branch; a pick does not switch at once but opens a
		// dialog asking the user to confirm the term change.
		@Override
		public void onPopMenuClick(BookInfo bookInfo, int postion) {
			MyDialog(bookInfo, "您确定要更换学期吗？当前选择的题目将会被清空！", postion);

		}
	};

	public void MyDialog(final BookInfo bookInfo, String prompt_content, int postion) {
		// show() comes before setContentView so the custom layout replaces the content the dialog
		// sets up when first shown; a null prompt keeps the layout's own tip text.
		final AlertDialog dlg = new AlertDialog.Builder(EcriseActivity.this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.s_dialog_removebinding);
		TextView textView_tips = (TextView) window.findViewById(R.id.textView_tips);
		Button button_confirm = (Button) window.findViewById(R.id.button_confirm);
		Button button_cancel = (Button) window.findViewById(R.id.button_cancel);
		if (prompt_content != null) {
			textView_tips.setText(prompt_content);
		}
		button_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The fields are set before the request because getUnitsByCondition reads gradeId
				// and bookReelID. The label becomes grade name followed by reel name, and the menu
				// gets the same string as its current grade.
				gradeId = bookInfo.getGradeID();
				bookReelID = String.valueOf(bookInfo.getBookReelID());
				String book = bookInfo.getGradeName() + bookInfo.getBookReelName();// 年级加册
				gradeBook.setText(book);
				BookpopMenu.setCurrentGrade(book);
				/**
				 * 切换后向服务器重新请求数据
				 */
				dlg.dismiss();
				getUnitsByCondition(1);
			}
		});
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dlg != null) {
					dlg.dismiss();
				}
			}
		});
	}

	/**
	 * 更换教材
	 * 
	 * @param type
	 */
	private void getUnitsByCondition(final int type) {
		// Posts the current grade and reel to GetUnitsByWhere and passes type through to
		// analysisJson2; the confirm dialog passes 1. Any failure sets allUnitInfo to null, so the
		// next resume or reload fetches again through loadData's GetUnitsByBookID request with the
		// new grade and reel.
		ll_loading.setVisibility(View.VISIBLE);
		ll_net.setVisibility(View.INVISIBLE);
		ll_isnull.setVisibility(View.INVISIBLE);
		HttpUtils httpUtils = MyHttpUtils.getInstence(getApplicationContext());
		RequestParams params = new RequestParams();
		params.addBodyParameter("MOD_ED", SharedPreferencesUtil.getMOD_ED_ID());
		params.addBodyParameter("GradeID", gradeId);
		params.addBodyParameter("BookReel", bookReelID);
		params.addBodyParameter("EBName", titleString);
		/** 获取全部的数据信息 */
		httpUtils.send(HttpRequest.HttpMethod.POST, Config.GetUnitsByWhere, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				Log.e(TAG, "请求失败" + message);
				ll_loading.setVisibility(View.INVISIBLE);
				ll_net.setVisibility(View.VISIBLE);
				if (message.equals("java.net.SocketTimeoutException")) {
					tv_news_busy.setText("网络连接超时");
				} else {
					tv_news_busy.setText("网络连接失败");
				}
				allUnitInfo = null;
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.e(TAG, "请求成功" + response.result);
				try {
					analysisJson2(response.result, type);
				} catch (JSONException e) {
					e.printStackTrace();
					ll_loading.setVisibility(View.INVISIBLE);
					ll_net.setVisibility(View.VISIBLE);
					allUnitInfo = null;
				}
			}

		});
	}

	/**
	 * 给出一个loading
	 * 
	 * @param content
	 */
	private void Loading(String content) {
		// Opens a progress dialog the user cannot cancel and keeps it in dialog so disMissDialog
		// can close it.
		Log.e(TAG, "======发送中。。。。============" + content);
		dialog = new MyProgressDialog(this, content);
		dialog.show();
		dialog.setCancelable(false);

	}

	/**
	 * dialog消失
	 */
	private void disMissDialog() {
		// Does nothing when no dialog was created or it is already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

	}
}
