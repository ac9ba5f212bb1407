/*
 * Shows the course catalogue as a checkbox list whose groups are always expanded, and plays the
 * audio entries of the checked sections one page at a time. The handler passed to the adapter runs
 * a message chain: LISTEN_GET_SELECTED rebuilds the selection, LISTEN_GET_SECONDARY picks a
 * section, LISTEN_GET_READING_CONFIG loads a page's entry list, and LISTEN_PLAY_SELECTED_SOUND
 * plays one entry and moves on when it completes. The play button's Integer tag holds the playback
 * state (0 stopped, 1 playing, 2 paused). Each chain step first checks that the tag is 1, so
 * setting the tag to any other value ends the chain at its next message. Position is kept in
 * currentSecondaryIndex, currentPage and currentSoundIndex, which every step reads and advances.
 */
package com.king.reading.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.reading.adapter.CheckBoxCatalogueExpandableListAdapter;
import com.king.reading.data.DialogButtonConfig;
import com.king.reading.data.Secondary;
import com.king.reading.data.Stair;
import com.king.reading.util.Configure;
import com.king.reading.util.HandlerStrings;
import com.king.reading.util.MediaPlayerUtil;
import com.king.reading.util.Utils;
import com.king.reading.util.XmlOperate;
import com.king.reading.widget.PinnedHeaderExpandableListView;
import com.king.syslearning.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 听力页的fragment
 * 
 */
public class ListenFragment extends Fragment implements View.OnClickListener,
		MainFragment.RefreshChildFragment, MainFragment.StopListenFragment {
	/** 一级目录和二级目录 */
	private List<Stair> stairs = new ArrayList<Stair>();

	/** 显示目录内容 */
	private PinnedHeaderExpandableListView content;

	/** 展开和收起目录的adapter */
	private CheckBoxCatalogueExpandableListAdapter adapter;

	/**
	 * Its tag is the playback state read by the handler and by onClick: 0 stopped, 1 playing, 2
	 * paused.
	 */
	private ImageButton play;

	private TextView tMode;

	private ImageView iMode;

	/**
	 * Preference key, read again each time the end of the selection is reached, so a mode change
	 * takes effect at the next wrap.
	 */
	private final String Mode = "listenMode";// 播放听力的模式 true:全部循环播放模式 false:单次播放模式

	private Handler handler;

	/** 选中的二级目录列表 */
	private List<Secondary> selectedSecondaries = new ArrayList<Secondary>();

	/** 正在播放的页 */
	private int currentPage;

	/** 正在播放的二级目录 */
	private Secondary currentSecondary;

	/**
	 * Entries of the page now playing; cleared and refilled each time a page is loaded.
	 */
	private List<DialogButtonConfig> configs = new ArrayList<DialogButtonConfig>();// 某一页下的词条配置文件

	/**
	 * selectedSecondaries的下标，表明当前播放到哪一个二级目录
	 * */
	private int currentSecondaryIndex = 0;

	/** 配置文件的下标，表明播放该页的哪一个词条 */
	private int currentSoundIndex = 1;

	/**
	 * The handler must be created before the adapter, because the adapter is built with it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_checkbox_catalogue,
				container, false);
		// This is a new list holding the parent's Stair objects, so their selection flags are
		// shared with the parent. With no parent, the list stays empty.
		if (this.getParentFragment() != null) {
			stairs = new ArrayList<Stair>(
					((MainFragment) this.getParentFragment()).getStairs());
		}
		createHandler();
		content = (PinnedHeaderExpandableListView) rootView
				.findViewById(R.id.el_listen_content);
		content.setGroupIndicator(null);
		content.setHeaderView(getActivity().getLayoutInflater().inflate(
				R.layout.item_checkbox_catalogue_stair, content, false), 1);
		adapter = new CheckBoxCatalogueExpandableListAdapter(getActivity(),
				content, stairs, handler);
		content.setAdapter(adapter);
		// 展开所有group
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			content.expandGroup(i);
		}

		// 屏蔽group的点击，保持目录展开
		content.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Consuming every group click keeps the groups from collapsing.
				return true;
			}
		});

		play = (ImageButton) rootView.findViewById(R.id.ib_listen_play);
		tMode = (TextView) rootView.findViewById(R.id.tv_listen_tips);
		iMode = (ImageView) rootView.findViewById(R.id.iv_listen_tips);
		// Hidden and stopped (tag 0) until a selection message reports at least one checked
		// section.
		play.setVisibility(View.INVISIBLE);
		play.setTag(0);

		// 初始化播放听力的模式
		if (Utils.sharePreGetBoolean(getActivity(), Mode)) {
			tMode.setText(R.string.listen_mode_recycle);
			iMode.setBackgroundResource(R.drawable.icon_listen_recycle);
		} else {
			tMode.setText(R.string.listen_mode_single);
			iMode.setBackgroundResource(R.drawable.icon_listen_single);
		}

		play.setOnClickListener(this);
		tMode.setOnClickListener(this);
		iMode.setOnClickListener(this);
		return rootView;
	}

	/**
	 * 创建handler
	 */
	private void createHandler() {
		// Playback runs as a chain of messages. LISTEN_GET_SECONDARY picks the secondary entry, LISTEN_GET_READING_CONFIG loads a
		// page's config, LISTEN_PLAY_SELECTED_SOUND plays one entry, and LISTEN_STOP_PLAY_SOUND stops.
		this.handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case HandlerStrings.LISTEN_GET_SELECTED:
					// 选中二级目录更新，刷新播放按钮
					play.setEnabled(false);
					// The position is reset so the next play starts at the first page of the first
					// selected section.
					getSelectedSecondaries();
					currentPage = 0;
					currentSecondaryIndex = 0;
					if (selectedSecondaries.size() > 0) {
						play.setEnabled(true);
						play.setVisibility(View.VISIBLE);
					} else {
						play.setVisibility(View.INVISIBLE);
					}
					break;
				case HandlerStrings.LISTEN_GET_SECONDARY:
					// 播放二级目录
					if ((Integer) play.getTag() == 1) {
						if (currentSecondaryIndex < selectedSecondaries.size()) {
							currentSecondary = selectedSecondaries
									.get(currentSecondaryIndex);
							// 当前要播放页不在该二级目录起始页之后
							if (currentPage <= currentSecondary.getStartPage()) {
								currentPage = currentSecondary.getStartPage();
								// 跳转到该二级目录的起始页
								handler.sendEmptyMessage(HandlerStrings.LISTEN_GET_READING_CONFIG);
							} else if (currentPage <= currentSecondary
									.getEndPage()) {

								// 二级目录当前页码区间
								handler.sendEmptyMessage(HandlerStrings.LISTEN_GET_READING_CONFIG);

							} else {
								// 开始下一个二级目录的播放
								currentSecondaryIndex++;
								handler.sendEmptyMessage(HandlerStrings.LISTEN_GET_SECONDARY);
							}
						}
					}
					break;
				case HandlerStrings.LISTEN_GET_READING_CONFIG:
					// 播放页，并初始化第一个词条
					if ((Integer) play.getTag() == 1) {
						// The page number is zero-padded to three digits, so page 7 looks for
						// "page007" with ".xml" under the current course folder. A null result is
						// treated as no page.
						String filePath = Utils.getFilePathBySuffix(
								Configure.folder_Res
										+ Utils.sharePreGet(
												ListenFragment.this
														.getActivity(),
												"currCoursePath")
										+ "page"
										+ String.format("%03d", currentPage),
								".xml");
						if (filePath != null) {
							try {
								configs.clear();
								configs.addAll(XmlOperate.getDialogButtonConfigs(
										getActivity(), filePath));
								// The index restarts at the first entry of every loaded page.
								currentSoundIndex = 0;// 初始化配置文件
								if (configs.isEmpty()) {
									filePath = null;
								} else {
									// The first entry starts one second after the page loads. If
									// the tag has changed by then, the message is ignored.
									handler.sendEmptyMessageDelayed(
											HandlerStrings.LISTEN_PLAY_SELECTED_SOUND, 1000);
								}
							} catch (IOException e) {
								e.printStackTrace();
								filePath = null;
							}
						}
						// A null path here covers three cases: no file, an unreadable file, or a
						// file with no entries.
						if (filePath == null) {
							// A page without a readable config file or without entries is skipped,
							// and the same end-of-range rules apply as when a page finishes playing.
							currentPage++;
							if (currentPage <= currentSecondary.getEndPage()) {
								// 该二级目录当前页码小于该该二级目录的结束页码，就跳转到下一页播放
								handler.sendEmptyMessage(HandlerStrings.LISTEN_GET_READING_CONFIG);
							}else {
								currentSecondaryIndex++;
								if (currentSecondaryIndex < selectedSecondaries.size()) {
									// 开始下一个二级目录的播放
									handler.sendEmptyMessage(HandlerStrings.LISTEN_GET_SECONDARY);
								}else {
									// In loop mode, the chain restarts at the first selected
									// section. Otherwise it stops and the button shows its paused
									// icon.
									if (Utils.sharePreGetBoolean(getActivity(), Mode)) {
										// 如果是循环播放件列表
										currentPage = 0;
										currentSecondaryIndex = 0;
										handler.sendEmptyMessage(HandlerStrings.LISTEN_GET_SECONDARY);
									}else {
										currentPage = 0;
										currentSecondaryIndex = 0;
										play.setTag(0);
										play.setBackgroundResource(R.drawable.icon_download_pause);
									}
								}
							}
						}
					}
					break;
				case HandlerStrings.LISTEN_PLAY_SELECTED_SOUND:
					// 播放词条，如果没有播完就播放下一个词条，播完就跳转到下一页
					if ((Integer) play.getTag() == 1) {
						// The sound path in each entry is relative to the current course folder.
						MediaPlayerUtil
								.playFromSdCard(
										getActivity(),
										Configure.folder_Res
												+ Utils.sharePreGet(getActivity(),
														"currCoursePath")
												+ configs.get(currentSoundIndex)
														.getSoundFilePath());
						// The completion listener is attached to the shared player after each new
						// sound starts, and it drives the rest of the chain.
						MediaPlayerUtil.getInstance().setOnCompletionListener(
								new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										// Example: with 3 entries, indexes 0 and 1 each lead to
										// the next entry after a one-second delay. When index 2
										// completes, playback moves to the next page.
										if (currentSoundIndex < configs.size() - 1) {
											currentSoundIndex++;
											handler.sendEmptyMessageDelayed(
													HandlerStrings.LISTEN_PLAY_SELECTED_SOUND, 1000);
										} else {
											currentPage++;
											if (currentPage <= currentSecondary
													.getEndPage()) {
												// 该二级目录当前页码小于该二级目录的结束页码，就跳转到下一页播放
												handler.sendEmptyMessage(HandlerStrings.LISTEN_GET_READING_CONFIG);
											} else {
												currentSecondaryIndex++;
												if (currentSecondaryIndex < selectedSecondaries
														.size()) {
													// 开始下一个二级目录的播放
													handler.sendEmptyMessage(HandlerStrings.LISTEN_GET_SECONDARY);
												} else {
													// The position is reset before the mode check, so
													// both loop mode and single mode start again from
													// the beginning.
													currentPage = 0;
													currentSecondaryIndex = 0;
													if (Utils.sharePreGetBoolean(
															getActivity(), Mode)) {
														// 如果是循环播放件列表
														handler.sendEmptyMessage(HandlerStrings.LISTEN_GET_SECONDARY);
													} else {
														play.setTag(0);
														play.setBackgroundResource(R.drawable.icon_download_pause);
													}
												}
											}
										}
									}
								});
					}
					break;
				// Setting the tag to 0 also drops any chain message still pending.
				case HandlerStrings.LISTEN_STOP_PLAY_SOUND:
					play.setTag(0);
					play.setBackgroundResource(R.drawable.icon_download_pause);
					MediaPlayerUtil.stop();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 得到选中二级目录
	 */
	private void getSelectedSecondaries() {
		// If a top-level item is checked, all its sections are added whatever their own flags.
		// Otherwise only the checked sections are added, in catalogue order.
		selectedSecondaries.clear();
		for (int i = 0; i < stairs.size(); i++) {
			if (stairs.get(i).isSelected()) {
				selectedSecondaries.addAll(stairs.get(i).getSecondaries());
			} else {
				for (int j = 0; j < stairs.get(i).getSecondaries().size(); j++) {
					if (stairs.get(i).getSecondaries().get(j).isSelected()) {
						selectedSecondaries.add(stairs.get(i).getSecondaries()
								.get(j));
					}
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_listen_play:
			// 播放按钮点击事件，根据tag设置
			if ((Integer) v.getTag() == 0) {
				// 当前暂停
				v.setTag(1);
				v.setBackgroundResource(R.drawable.icon_downloading);

				// 开始播放
				handler.sendEmptyMessage(HandlerStrings.LISTEN_GET_SECONDARY);
			} else if ((Integer) v.getTag() == 1) {
				// 当前开始
				v.setTag(2);
				v.setBackgroundResource(R.drawable.icon_download_pause);

				// 暂停播放
				MediaPlayerUtil.pause();
			} else {
				// 当前暂停
				v.setTag(1);
				v.setBackgroundResource(R.drawable.icon_downloading);

				// 继续播放
				if (MediaPlayerUtil.getInstance().getCurrentPosition() > 0) {
					MediaPlayerUtil.start();
				} else {
					handler.sendEmptyMessage(HandlerStrings.LISTEN_GET_SECONDARY);
				}
			}
			break;
		case R.id.tv_listen_tips:
		case R.id.iv_listen_tips:
			// 修改图标和字体
			if (!Utils.sharePreGetBoolean(getActivity(), Mode)) {
				// 如果是单个循环播放，就切换到全部循环播放
				Utils.sharePreSaveBoolean(getActivity(), Mode, true);
				tMode.setText(R.string.listen_mode_recycle);
				iMode.setBackgroundResource(R.drawable.icon_listen_recycle);
			} else {
				// 如果是全部循环播放，就切换到单个播放
				Utils.sharePreSaveBoolean(getActivity(), Mode, false);
				tMode.setText(R.string.listen_mode_single);
				iMode.setBackgroundResource(R.drawable.icon_listen_single);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Takes the parent's list itself, not a copy, and rebuilds the adapter. The play button stays
	 * hidden until the adapter reports a selection again.
	 */
	@Override
	public void refresh() {
		play.setVisibility(View.INVISIBLE);

		stairs = ((MainFragment) this.getParentFragment()).getStairs();
		adapter = new CheckBoxCatalogueExpandableListAdapter(getActivity(),
				content, stairs, handler);
		content.setAdapter(adapter);
		// 展开所有group
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			content.expandGroup(i);
		}
	}

	/**
	 * play is null until onCreateView has run, so a call that comes before the view exists does
	 * nothing.
	 */
	@Override
	public void stopPlaying() {
		if (play!=null) {
			play.setTag(0);
			play.setBackgroundResource(R.drawable.icon_download_pause);
			MediaPlayerUtil.stop();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen stops playback the same way an explicit stop does.
		if (play!=null) {
			play.setTag(0);
			play.setBackgroundResource(R.drawable.icon_download_pause);
			MediaPlayerUtil.stop();
		}
	}

}
