/*
 * Shows a range of book pages in a ReadingViewPager and can auto-play them page by page. Setup
 * waits for a sticky FirstEventMsg: onMessageEvent copies its chapters, page range and selection,
 * then builds handler and then the views, because the adapter receives handler. handler drives
 * auto-play: AUTO_READING_ALL_PAGE starts reading the current PageLayout, READING_TURN_PAGE moves
 * on or ends at the last page, and INTERRUPT_READING_ALL_PAGE switches it off. The play button's
 * tag holds the on/off state. Swipes, reaching the end and destruction call resetAutoPlay, while
 * the play button toggles the state itself.
 */
package com.king.reading.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.king.reading.adapter.ReadingPagerAdapter;
import com.king.reading.data.Secondary;
import com.king.reading.data.Stair;
import com.king.reading.eventbus.FirstEventMsg;
import com.king.reading.util.HandlerStrings;
import com.king.reading.util.MediaPlayerUtil;
import com.king.reading.util.Utils;
import com.king.reading.widget.PageLayout;
import com.king.reading.widget.ReadingViewPager;
import com.king.syslearning.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课文播放详情页面
 * 
 */
public class ReadingActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener,View.OnTouchListener {
	private final String TAG = "ReadingActivity";
	private ImageButton back;
	private TextView title;
	private ReadingViewPager readingPage;

	/**
	 * Chapter list that getTitle searches to name the page on screen.
	 */
	private List<Stair> stairs;
	private Secondary secondary;
	private Stair stair;

	private ImageButton playAll;
	private ReadingPagerAdapter adapter;
	private Handler handler;
	private PageLayout currentPage;
	/**
	 * Page range of the pager. initialize selects item "section start page minus startPage", so
	 * item 0 stands for startPage.
	 */
	int startPage,endPage;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reading);
		// Keeps the screen on while this activity is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Registering delivers an already posted sticky FirstEventMsg at once on the main thread.
		// The views are set up only through onMessageEvent, not here.
		EventBus.getDefault().register(this);
	}

	@Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
	public void onMessageEvent(FirstEventMsg event) {
		getData(event);
		// handler has to exist before initialize, which passes it to ReadingPagerAdapter.
		createHandler();
		initialize();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

		// Stops audio and drops pending auto-play messages so none run after the activity is gone.
		resetAutoPlay();
	}

	private void initialize() {
		back = (ImageButton) findViewById(R.id.ib_reading_back);
		title = (TextView) findViewById(R.id.tv_reading_title);
		readingPage = (ReadingViewPager) findViewById(R.id.rvp_reading_page);
		adapter = new ReadingPagerAdapter(this, readingPage,startPage,endPage, handler);
		readingPage.setAdapter(adapter);

		// Example: startPage 3 and a section starting on page 7 open item 4, without animation.
		readingPage.setCurrentItem(secondary.getStartPage()-startPage, false);
		playAll = (ImageButton) findViewById(R.id.ib_reading_play);

		back.setOnClickListener(this);

		// The tag is the auto-play flag; it starts as false and is cast to boolean wherever it is
		// read.
		playAll.setTag(false);
		playAll.setOnClickListener(this);

		readingPage.setOnPageChangeListener(this);

		title.setText(Utils.organizeTitle(stair, secondary));
		readingPage.setOnTouchListener(this);
	}

	private void createHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case HandlerStrings.AUTO_READING_ALL_PAGE: // start auto play on the current page

					// The current page is the pager child whose view id equals the current item
					// index; its PageLayout comes from that view's tag.
					View currentView = readingPage.findViewById(readingPage
							.getCurrentItem());
					currentPage = (PageLayout) currentView.getTag();
					currentPage.autoReading();
					break;
				case HandlerStrings.READING_TURN_PAGE: // turn to the next page

					// Example: with 10 items, items 0 to 8 advance with animation and item 9 ends
					// auto-play. The page change calls onPageSelected, which queues the next
					// AUTO_READING_ALL_PAGE.
					if (readingPage.getCurrentItem() < adapter.getCount() - 1) {
						readingPage.setCurrentItem(
								readingPage.getCurrentItem() + 1, true);
					} else {
						resetAutoPlay();
					}
					break;
				case HandlerStrings.INTERRUPT_READING_ALL_PAGE: // reset auto play
					// Acts only while auto-play is on. Unlike resetAutoPlay, it leaves the audio
					// and the page frame as they are.
					if((boolean) playAll.getTag()){
						playAll.setTag(false);
						playAll.setBackgroundResource(R.drawable.icon_download_pause);
						handler.removeMessages(HandlerStrings.AUTO_READING_ALL_PAGE);
						handler.removeMessages(HandlerStrings.READING_TURN_PAGE);
					}
					break;
				default:
					break;
				}
			}

		};

	}

	private void getData(FirstEventMsg event) {
		stairs=event.getStairs();
		stair=event.getStair();
		secondary=event.getSecondary();
		startPage = event.getsPage();
		endPage = event.getePage();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ib_reading_back:
			intent = new Intent(this, MainActivity2.class);
			startActivity(intent);
			finish();
			break;
		case R.id.ib_reading_play:
			// Off: mark it on and start reading the current page at once. On: mark it off, drop
			// pending messages, stop the audio and clear the current page's frame.
			if (((boolean) v.getTag()) == false) {
				v.setBackgroundResource(R.drawable.icon_downloading);
				v.setTag(true);
				handler.sendEmptyMessage(HandlerStrings.AUTO_READING_ALL_PAGE);
			} else {
				v.setTag(false);
				v.setBackgroundResource(R.drawable.icon_download_pause);
				handler.removeMessages(HandlerStrings.AUTO_READING_ALL_PAGE);
				handler.removeMessages(HandlerStrings.READING_TURN_PAGE);
				MediaPlayerUtil.stop();
				currentPage.removeFrame();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// 1 is ViewPager.SCROLL_STATE_DRAGGING. The play button is disabled while the user drags
		// and enabled again when the pager is idle or settling.
		if (state == 1) {
			playAll.setEnabled(false);
		} else {
			playAll.setEnabled(true);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		getTitle(readingPage.getCurrentItem());
		View currentView = readingPage.findViewById(readingPage
				.getCurrentItem());
		currentPage = (PageLayout) currentView.getTag();
		// During auto-play the newly selected page starts reading after 1000 ms.
		if ((boolean) playAll.getTag()) {
			handler.sendEmptyMessageDelayed(HandlerStrings.AUTO_READING_ALL_PAGE, 1000);
		}
	}

	/**
	 * 获取课文title以及副标题
	 */
	private void getTitle(int position) {
		title.setText("");
		// A pager position becomes a book page by adding the first chapter's start page: with the
		// first chapter at page 1, position 4 gives page 5. A matching chapter sets its clipped
		// title plus a space, and the first matching section in that chapter is appended. A later
		// matching chapter overwrites the title through setText. With no chapters the title stays
		// empty.
		for (int i = 0; i < stairs.size(); i++) {
			if (position+stairs.get(0).getStartPage() >= stairs.get(i).getStartPage()
					&& position+stairs.get(0).getStartPage() <= stairs.get(i).getEndPage()) {
				String[] stairTitle=Utils.clipTitleString(stairs.get(i).getTitle());
				title.setText(stairTitle[0] + " ");
			}
			for (int j = 0; j < stairs.get(i).getSecondaries().size(); j++) {
				if (position+stairs.get(0).getStartPage() >= stairs.get(i).getSecondaries().get(j)
						.getStartPage()
						&& position+stairs.get(0).getStartPage() <= stairs.get(i)
								.getSecondaries().get(j).getEndPage()) {
					String[] secondaryTitle=Utils.clipTitleString(stairs.get(i)
							.getSecondaries().get(j).getTitle());
					title.setText(title.getText().toString() + secondaryTitle[0]);
					break;
				}
			}
		}
	}

	/**
	 * 重置自动播放状态
	 */
	private void resetAutoPlay() {
		MediaPlayerUtil.stop();
		// Audio is stopped even when auto-play is off; the rest runs only while it is on.
		if ((boolean) playAll.getTag()) {
			playAll.setTag(false);
			playAll.setBackgroundResource(R.drawable.icon_download_pause);
			handler.removeMessages(HandlerStrings.AUTO_READING_ALL_PAGE);
			handler.removeMessages(HandlerStrings.READING_TURN_PAGE);
			currentPage.removeFrame();
		}
	}

	/**
	 * 监听物理按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the back button's click and so reaches MainActivity2; the key action
		// is not checked. Other keys return false and are reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back.performClick();
			return true;
		}
		return false;
	}

	/**
	 * Start point of the current touch, kept from ACTION_DOWN until ACTION_UP.
	 */
	float downX = 0, downY = 0;
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = motionEvent.getX();
				downY = motionEvent.getY();
				Log.d(TAG, "downX:" + downX);
				break;
			case MotionEvent.ACTION_UP:
				Log.d(TAG, "event.getX():" + motionEvent.getX());
				Log.d(TAG, "event.getX()-downX=" + (motionEvent.getX() - downX));
				// A horizontal move of more than 10 pixels counts as a swipe and ends auto-play;
				// for example, down at x 100 and up at 112 gives 12. Returning false still lets
				// the pager handle the touch.
				if (Math.abs(motionEvent.getX() - downX) > 10) {
					resetAutoPlay();
				}
				break;
		}
		return false;
	}
}
