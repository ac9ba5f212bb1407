/*
 * Hosts three child pages (reading, listening, learning) in a ViewPager, with a bottom bar and
 * title that follow the selected page. It loads the course catalogue from catalogue.json, and the
 * children read it through getStairs. onCreateView creates the handler, loads the data, binds the
 * views, then attaches the children and the page listener. Every page change stops listening
 * playback through StopListenFragment. refresh reloads the catalogue and asks each child to
 * rebuild its list, which requires every child to implement RefreshChildFragment.
 */
package com.king.reading.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.percent.support.PercentRelativeLayout;
import com.king.reading.activity.MainActivity2;
import com.king.reading.activity.PurchaseActivity;
import com.king.reading.adapter.FragmentAdapter;
import com.king.reading.data.Stair;
import com.king.reading.util.Configure;
import com.king.reading.util.JsonOperate;
import com.king.reading.util.Utils;
import com.king.syslearning.R;
import com.zalrino.sunnytask.activity.S_MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment implements View.OnClickListener,
		MainActivity2.RefreshCatalagueList {

	private final String TAG = "MainFragment";

	/** 主界面菜单总布局layout */
	private ViewPager viewPager;

	/** 主界面菜单展示对应的fragment */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	private FragmentAdapter adapter;

	/** 主界面底部菜单总布局layout，有3个 */
	private RelativeLayout[] rlBottomBar = new PercentRelativeLayout[3];

	/** 主界面底部菜单的图表，有3个 */
	private ImageView[] imgBottomBar = new ImageView[3];

	/** 主界面底部菜单的文字，有3个 */
	private TextView[] tBottomBar = new TextView[3];

	/** 主界面底部菜单的点击图标，有3个 */
	private int[] pressedIcon = new int[3];

	/** 主界面底部菜单的正常图标，有3个 */
	private int[] normalIcon = new int[3];

	/** 底部菜单点击的状态 0:点击读字界面菜单 1:点击听力界面菜单 2:点击学习界面菜单 */
	public static final int TAB_READING = 0, TAB_LISTEN = 1, TAB_LEARN = 2;

	/** 菜单文字的值 */
	private String[] mainMenu;

	/** 跳转到主界面 */
	private ImageButton back;

	/** 显示当前菜单状态的功能名字 */
	private TextView functionName;

	/** 一级目录和二级目录 */
	private List<Stair> stairs = new ArrayList<Stair>();

	/**
	 * Exposed through getHandler. Only one message code does anything.
	 */
	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main, container,
				false);
		createHandler();
		// Loaded before the children are created, so getStairs already returns the catalogue when
		// their views are built.
		getData();
		initView(rootView);
		addChildFragment();
		addListener();
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// 通过反射获取私有的mChildFragmentManager变量
		try {
			// Clears the support library's private child manager field, so a later reattach builds
			// a new child manager. If the field does not exist, detaching throws a
			// RuntimeException.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			// 每次onDetach意味着mChildFragmentManager将要被销毁，这里手动改变这个变量的状态
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * 初始化各组件
	 * 
	 * @param view
	 *            rootView
	 */
	private void initView(View view) {
		back = (ImageButton) view.findViewById(R.id.ib_tc_back);

		functionName = (TextView) view.findViewById(R.id.tv_main_menu);

		// Indexed by tab state, so the array needs at least three entries.
		mainMenu = getResources().getStringArray(R.array.main_menu);

		viewPager = (ViewPager) view.findViewById(R.id.rl_main_catalogue);
		rlBottomBar[0] = (PercentRelativeLayout) view
				.findViewById(R.id.relativeLayout_reading);
		imgBottomBar[0] = (ImageView) view.findViewById(R.id.imageView_reading);
		tBottomBar[0] = (TextView) view.findViewById(R.id.textView_reading);
		rlBottomBar[1] = (PercentRelativeLayout) view
				.findViewById(R.id.relativeLayout_listen);
		imgBottomBar[1] = (ImageView) view.findViewById(R.id.imageView_listen);
		tBottomBar[1] = (TextView) view.findViewById(R.id.textView_listen);
		rlBottomBar[2] = (PercentRelativeLayout) view
				.findViewById(R.id.relativeLayout_learn);
		imgBottomBar[2] = (ImageView) view.findViewById(R.id.imageView_learn);
		tBottomBar[2] = (TextView) view.findViewById(R.id.textView_learn);

		pressedIcon[0] = R.drawable.btn_menu_reading_pressed;
		pressedIcon[1] = R.drawable.btn_menu_listen_pressed;
		pressedIcon[2] = R.drawable.btn_menu_learn_pressed;

		normalIcon[0] = R.drawable.btn_menu_reading_normal;
		normalIcon[1] = R.drawable.btn_menu_listen_normal;
		normalIcon[2] = R.drawable.btn_menu_learn_normal;

		// 底部菜单设置监听
		for (int i = 0; i < rlBottomBar.length; i++) {
			rlBottomBar[i].setOnClickListener(this);
		}

		back.setOnClickListener(this);
	}

	/**
	 * 得到所有目录列表
	 */
	public void getData() {
		// The catalogue path is the resource folder plus the current course path. The log line
		// below dereferences the result, so a null list would throw there.
		stairs = JsonOperate.getCatalogueList(Configure.folder_Res
				+ Utils.sharePreGet(getActivity(), "currCoursePath")
				+ "catalogue.json");
		Log.e(TAG, "stairs: " + stairs.toString());
	}

	/**
	 * 创建handler
	 */
	private void createHandler() {
		this.handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// This code opens the purchase screen. Every other code is ignored.
				case 1048617:
					Intent intent;
					intent = new Intent(getActivity(),
							PurchaseActivity.class);
					startActivity(intent);
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * 设置子的Fragment 因为在ViewPager+Fragment 加载子Fragment 需要使用getChildFragmentManager()
	 * 不能用原先的getSupportFragmentManager或getFragmentManager
	 */
	private void addChildFragment() {

		ReadingFragment readingFragment = new ReadingFragment();
		ListenFragment listenFragment = new ListenFragment();
		LearnFragment learnFragment = new LearnFragment();

		// Children are added only once. If the view is created again, the existing instances are
		// kept and the new ones are discarded.
		if (fragments.isEmpty()) {
			fragments.add(readingFragment);
			fragments.add(listenFragment);
			fragments.add(learnFragment);
		}

		adapter = new FragmentAdapter(getChildFragmentManager(), fragments);

		viewPager.setAdapter(adapter);
		// With three pages, a limit of 3 keeps every child alive. The listening child therefore
		// keeps its state while another tab is shown.
		viewPager.setOffscreenPageLimit(3);
		// 设置底部菜单为读字状态
		setBottomBarState(TAB_READING);
	}

	/**
	 * 设置底部菜单的状态
	 * 
	 * @param state
	 *            要切换到的状态
	 */
	private void setBottomBarState(int state) {
		// state must be 0 to 2. It selects the title text and highlights one bar item, and the
		// rest are reset to their normal look.
		functionName.setText(mainMenu[state]);
		int checkedColor = getResources().getColor(R.color.bgCollor_green);
		int unCheckedColor = getResources()
				.getColor(R.color.text_bottomBar_grey);
		for (int i = 0; i < rlBottomBar.length; i++) {
			if (i == state) {
				imgBottomBar[i].setBackgroundResource(pressedIcon[i]);
				tBottomBar[i].setTextColor(checkedColor);
			} else {
				imgBottomBar[i].setBackgroundResource(normalIcon[i]);
				tBottomBar[i].setTextColor(unCheckedColor);
			}
		}
	}

	private void addListener() {
		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// 切换页面时停止听力的播放
						if (fragments.get(TAB_LISTEN) != null) {
							((StopListenFragment) fragments.get(TAB_LISTEN)).stopPlaying();
						}
						
						switch (position) {
						case TAB_READING:
							setBottomBarState(TAB_READING);
							break;

						case TAB_LISTEN:
							setBottomBarState(TAB_LISTEN);
							break;

						case TAB_LEARN:
							setBottomBarState(TAB_LEARN);
							break;
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_tc_back:
			// The back button opens S_MainActivity instead of popping this fragment.
			Intent i = new Intent(getActivity(), S_MainActivity.class);
			startActivity(i);
			break;
		case R.id.relativeLayout_reading:
			setBottomBarState(TAB_READING);
			// Switching without animation still fires onPageSelected when the page changes, and
			// that stops playback.
			viewPager.setCurrentItem(TAB_READING, false);
			break;
		case R.id.relativeLayout_listen:
			setBottomBarState(TAB_LISTEN);
			viewPager.setCurrentItem(TAB_LISTEN, false);
			break;
		case R.id.relativeLayout_learn:
			setBottomBarState(TAB_LEARN);
			viewPager.setCurrentItem(TAB_LEARN, false);
			break;
		default:
			break;
		}
	}

	/**
	 * 提供ChildFragment得到目录列表的方法
	 * 
	 * @return 目录列表
	 */
	public List<Stair> getStairs() {
		// Returns the live list, not a copy.
		return this.stairs;
	}

	/**
	 * 提供得到handler的方法
	 * 
	 * @return 处理消息的handler
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * 刷新重新下载的目录列表
	 */
	@Override
	public void refresh() {
		// The cast requires every child to implement RefreshChildFragment. Afterwards the reading
		// tab is shown again.
		getData();
		for (Fragment fragment : fragments) {
			((RefreshChildFragment) fragment).refresh();
		}
		// 设置底部菜单为读字状态
		setBottomBarState(TAB_READING);
		viewPager.setCurrentItem(TAB_READING, false);
	}

	/**
	 * 子Fragment实现这个接口提供目录列表刷新的方法
	 * 
	 */
	public interface RefreshChildFragment {
		/**
		 * Called after the catalogue is reloaded, so a child can rebuild its list from getStairs.
		 */
		void refresh();
	}
	
	/**
	 * 如果离开了听力页面则需要停止播放
	 *
	 */
	public interface StopListenFragment{
		/**
		 * Called on every page change, and it may run before the child's view exists.
		 */
		void stopPlaying();
	}

}
