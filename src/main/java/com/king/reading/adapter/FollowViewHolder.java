/*
 * Builds and refreshes one follow-reading row from a single Follow object. The row has a line of
 * text, an original-sound button, a record button, a playback button and a score area. The
 * constructor inflates the row and wires the click handlers, then setDisplayContent copies the
 * Follow's states, progress values, counts and score into the widgets. setData swaps in a new
 * Follow and repeats that refresh. The click handlers do not redraw the row themselves: each one
 * calls setAuto(false) on the shared FollowManager and asks it to play, pause, record or stop
 * according to the Follow's state field, and the displayed state changes only when a refresh
 * method runs again.
 */
package com.king.reading.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.king.percent.support.PercentLinearLayout;
import com.king.reading.controler.FollowManager;
import com.king.reading.data.Follow;
import com.king.reading.util.Utils;
import com.king.reading.widget.CustomRatingBar;
import com.king.reading.widget.ProgressButton;
import com.king.reading.widget.ProgressDialogLoading;
import com.king.syslearning.R;

public class FollowViewHolder {

	/**
	 * Current row model. The click handlers read this field at click time, so after setData they
	 * act on the new Follow.
	 */
	private Follow follow;
	private Context context;
	private View rootView;
	
	//文本
	private TextView text;

	// 原音
	private ProgressButton pSound;
	private TextView tSound;

	// 录音
	private ProgressButton pRecord;
	private TextView tRecord;

	// 录音回放
	private ProgressButton playBack;

	// 评分
	private LinearLayout scoreLayout;
	private TextView score;
	private TextView scoreTitle;
	private CustomRatingBar scoreBar;
	
	/**
	 * Selects the score display: false shows the star bar, true shows the numeric score or the
	 * encouragement icon. It is reloaded from the followMode preference on every
	 * setDisplayContent.
	 */
	private boolean mode = false;
	
	/**
	 * Shared-preference key whose value is read into mode.
	 */
	private final String followMode = "followMode";

	/**
	 * Views are inflated and listeners attached only when both arguments are non-null; the first
	 * refresh runs right after.
	 */
	public FollowViewHolder(Follow follow, Context context) {
		super();
		this.follow = follow;
		this.context = context;

		if (follow != null && context != null) {
			initView();
		}
		setDisplayContent();
	}

	/**
	 * Inflates item_list_follow_content without a parent and caches each child widget. setOnClick
	 * must run after these lookups because the listeners are attached to the fields filled here.
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.item_list_follow_content, null);

		text = (TextView) rootView.findViewById(R.id.tv_ilfc_text);

		pSound = (ProgressButton) rootView.findViewById(R.id.pb_ilfc_sound);

		tSound = (TextView) rootView.findViewById(R.id.tv_ilfc_sound);

		pRecord = (ProgressButton) rootView.findViewById(R.id.pb_ilfc_record);

		tRecord = (TextView) rootView.findViewById(R.id.tv_ilfc_record);

		playBack = (ProgressButton) rootView
				.findViewById(R.id.pb_ilfc_playback);

		scoreLayout = (PercentLinearLayout) rootView
				.findViewById(R.id.ll_ilfc_score);
		score = (TextView) rootView.findViewById(R.id.tv_ilfc_score);
		scoreTitle = (TextView) rootView.findViewById(R.id.tv_ilfc_scoreTitle);
		
		scoreBar = (CustomRatingBar) rootView.findViewById(R.id.crb_ilfc_score);
		setOnClick();
	}

	/**
	 * 状态 0、1、2 分别对应 未播放、播放中、暂停
	 */
	private void setOnClick() {

		pSound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button stays disabled while the FollowManager call runs and is re-enabled at
				// the end of the handler.
				v.setEnabled(false);

				FollowManager.getInstance(context).setAuto(false);
				// Sound state 0 starts playback, 1 pauses it and 2 resumes through startSound; any
				// other value does nothing.
				if (follow.getsState() == 0) {
					Log.e("pSound--->State", "0");
					FollowManager.getInstance(context).playSound(follow);

				} else if (follow.getsState() == 1) {
					Log.e("pSound--->State", "1");
					FollowManager.getInstance(context).pauseSound(follow);
				} else if (follow.getsState() == 2) {
					Log.e("pSound--->State", "2");
					FollowManager.getInstance(context).startSound(follow);
				}

				v.setEnabled(true);
			}
		});

		pRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				
				FollowManager.getInstance(context).setAuto(false);
				// Record state 0 starts recording. State 1 stops it, first showing the evaluating
				// dialog when the manager reports an evaluation in progress. Other states are
				// ignored.
				if (follow.getrState() == 0) {
					Log.e("pRecord--->State", "0");
					FollowManager.getInstance(context).recording(follow);

				} else if (follow.getrState() == 1) {
					Log.e("pRecord--->State", "1");
					if(FollowManager.getInstance(context).isEvaluateing()){
						ProgressDialogLoading.showDialog(context, "正在评测");
					}
					
					FollowManager.getInstance(context).stop(false);
				}

				v.setEnabled(true);
			}
		});

		playBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				
				FollowManager.getInstance(context).setAuto(false);
				// Playback state 0 plays the recording back and 1 stops it. Here stop receives
				// true, while the record button passes false.
				if (follow.getpState() == 0) {
					Log.e("playBack--->State", "0");
					FollowManager.getInstance(context).playBack(follow);

				} else if (follow.getpState() == 1) {
					Log.e("playBack--->State", "1");
					FollowManager.getInstance(context).stop(true);
					
				}

				v.setEnabled(true);
				
			}
		});

	}

	/**
	 * A null argument keeps the current Follow but still refreshes the widgets.
	 */
	public void setData(Follow follow) {
		if (follow != null) {
			this.follow = follow;
		}

		setDisplayContent();
	}

	public Follow getData() {
		return follow;
	}

	public View getRootView() {
		return rootView;
	}

	public void setDisplayContent() {
		// The stored preference overrides any value given earlier through setMode.
		mode = Utils.sharePreGetBoolean(context, followMode);
		
		setText();

		setSoundProgress();
		setSoundCount();

		setRecordProgress();
		setRecordCount();
		setPlayBackProgress();

		setScoreDisplay();
	}
	
	/**
	 * This value lasts only until the next setDisplayContent, which reloads mode from preferences.
	 */
	public void setMode(boolean mode) {
		this.mode = mode;
	}

	public void setText() {

		text.setText(follow.getText());

		// Word data, when present, is applied as coloring on top of the plain text set above.
		if(follow.getWords() != null){
		Utils.setViewTextColor(text, follow.getWords());
		}

	}

	public void setSoundProgress() {
		// The max is reset only when it differs from the model's value.
		if (pSound.getMax() != follow.getsMaxProgress()) {
			pSound.setMax(follow.getsMaxProgress());
		}
		// State 0 also writes 0 back into the Follow's current sound progress, so an idle button
		// shows an empty bar.
		if (follow.getsState() == 0) {
			follow.setsCurProgress(0);
			pSound.setBackgroundResource(R.drawable.btn_follow_voice_normal);
		} else if (follow.getsState() == 1) {
			pSound.setBackgroundResource(R.drawable.btn_follow_voice_playing);

		} else if (follow.getsState() == 2) {
			pSound.setBackgroundResource(R.drawable.btn_follow_voice_pause);

		}
		pSound.setProgress(follow.getsCurProgress());
	}

	public void setSoundCount() {
		tSound.setVisibility(View.VISIBLE);
		// A play count of 0 hides the counter but keeps its space, because INVISIBLE is used
		// rather than GONE.
		if (follow.getPlayCount() == 0) {
			tSound.setVisibility(View.INVISIBLE);
		}

		tSound.setText(follow.getPlayCount() + "");
	}

	public void setRecordProgress() {
		if (pRecord.getMax() != follow.getrMaxProgress()) {
			pRecord.setMax(follow.getrMaxProgress());
		}
		if (follow.getrState() == 0) {
			follow.setrCurProgress(0);

			pRecord.setBackgroundResource(R.drawable.btn_follow_record_normal);

		} else if (follow.getrState() == 1) {
			pRecord.setBackgroundResource(R.drawable.btn_follow_record_playing);

		}
		pRecord.setProgress(follow.getrCurProgress());
	}

	public void setRecordCount() {
		tRecord.setVisibility(View.VISIBLE);
		playBack.setVisibility(View.VISIBLE);
		// With no recordings, the playback button is hidden together with the counter, so there is
		// nothing to replay from this row.
		if (follow.getRecordCount() == 0) {
			tRecord.setVisibility(View.INVISIBLE);
			playBack.setVisibility(View.INVISIBLE);
		}

		tRecord.setText(follow.getRecordCount() + "");
	}

	public void setPlayBackProgress() {
		if (playBack.getMax() != follow.getpMaxProgress()) {
			playBack.setMax(follow.getpMaxProgress());
		}
		// As with the other buttons, idle state 0 resets the stored progress to 0. State 1 reuses
		// the sound pause drawable.
		if (follow.getpState() == 0) {
			follow.setpCurProgress(0);
			playBack.setBackgroundResource(R.drawable.btn_follow_playback_normal);

		} else if (follow.getpState() == 1) {
			playBack.setBackgroundResource(R.drawable.btn_follow_voice_pause);
		}
		playBack.setProgress(follow.getpCurProgress());
	}
	
	public void setScoreDisplay() {
		// A negative score hides both score views. In mode true, a score of 85.7 shows "85" (the
		// int cast truncates) with the score title. A score of 59.9 shows no number, the
		// encouragement icon and the keep-trying title.
		if (follow.getScore() >= 0) {
			if (!mode) {
				//模式一----> 星星评分模式
				scoreLayout.setVisibility(View.GONE);
				scoreBar.setVisibility(View.VISIBLE);
				scoreBar.setRating2(follow.getScore());
			} else {
				//模式二----> 文字分数模式
				scoreBar.setVisibility(View.GONE);
				scoreLayout.setVisibility(View.VISIBLE);
				if (follow.getScore() >= 60) {
					score.setText(((int) follow.getScore()) + "");
					score.setBackgroundResource(R.drawable.tv_follow_score);
					scoreTitle.setText("分数");
				} else {
					score.setText("");
					score.setBackgroundResource(R.drawable.icon_follow_encourage);
					scoreTitle.setText("继续努力");
				}
			}
			
		} else {
			scoreLayout.setVisibility(View.GONE);
			scoreBar.setVisibility(View.GONE);
		}
	}

}
