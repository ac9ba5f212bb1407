/*
 * Builds the page view for one picture-style question. It inflates the layout, shows the numbered
 * title and the question image, and lets a text label swap the picture between the question and
 * answer images. The constructor registers the holder with the task activity as its page listener,
 * and with the base holder as its result listener. That way a page change stops the voice
 * animation, and a media request streams the question's mp3. The stay flag set in onState decides,
 * once the stream is prepared, whether playback starts or is stopped.
 */
package com.zalrino.sunnytask.widgets;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.syslearning.R;
import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.application.S_MyApplication;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.myview.BorderImageView;
import com.zalrino.sunnytask.myview.FrameView;
import com.zalrino.sunnytask.utils.ImageUtil;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.Toast_Util;

public class QuesType20Holder extends QuesBaseHolder implements OnPublicBackResultListioner, OnViewPagerListioner {

	private LayoutInflater inflater = null;
	private BorderImageView picture;
	private TextView title;
	private ImageUtil utils;
	private Question pages;
	// 当前页位置
	private int position;
	private int maxPagesSize;
	// 语音播放按钮
	private RelativeLayout mp3Layout;
	private TextView iv;
	private String type;
	/**
	 * initialize must run before Logic, because Logic writes into the title, picture and audio
	 * views that initialize looks up.
	 */
	public QuesType20Holder(Context context, Question mPages, int mPosition, int mMaxPagessize, String mType) {
		S_TaskDetailActivity.setmViewPagerListioner(this);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContext(context);
		pages = mPages;
		utils = new ImageUtil(context);
		position = mPosition;
		maxPagesSize = mMaxPagessize;
		type = mType;
		initialize();
		Logic();
	}

	private void initialize() {
		setContainer(inflater.inflate(R.layout.item_homework_type20, null));
		picture = (BorderImageView) getContainer().findViewById(R.id.imageView_pic);
		picture.setVisibility(View.VISIBLE);
		title = (TextView) getContainer().findViewById(R.id.description_view);// 描述
		
		// 语音设置
		setPlayVoice((ImageView) getContainer().findViewById(R.id.imageButton_voice));
		mp3Layout = (RelativeLayout) getContainer().findViewById(R.id.relativeLayout_play_mp3);
		// The audio button starts hidden and is only revealed by Logic when the question has an
		// mp3 URL.
		mp3Layout.setVisibility(View.INVISIBLE);
		iv = (TextView) getContainer().findViewById(R.id.type_20_answer);
		// The tag records what the picture shows: 0 means the question image is shown and the
		// label offers the answer, and 1 means the reverse. Each click flips it.
		iv.setTag(0);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if( (Integer)(v.getTag()) == 0) {
					// 显示答案图片
					S_MyApplication.imageLoader.displayImage(pages.getQuestionAnswer(), picture, S_MyApplication.options);
					iv.setText("题目");
					iv.setTag(1);
				}else if( (Integer)(v.getTag()) == 1){
					// 显示题目图片
					S_MyApplication.imageLoader.displayImage(pages.getImgUrl(), picture, S_MyApplication.options);
					iv.setText("答案");
					iv.setTag(0);
				}
			}
		});
	}

	public void Logic() {
		setmOnPublicBackResultListioner(this);
		// For example, position 2 of 10 pages gives "3、" followed by the title, then "(3/10)".
		title.setText((position + 1) + "、" + pages.getQuestionTitle() + "(" + (position + 1) + "/" + maxPagesSize + ")");
		S_MyApplication.imageLoader.displayImage(pages.getImgUrl(), picture, S_MyApplication.options);
		// A null or empty mp3 URL leaves the audio layout invisible, so no playback can be
		// requested from it.
		if (pages.getMp3Url() != null && !"".equals(pages.getMp3Url())) {
			mp3Layout.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onMediaPlayer() {
		MediaPlayer();
	};

	@Override
	public void onPageChange() {
		FrameView.stop();
		getPlayVoice().setBackgroundResource(R.drawable.voice_img3);
	};

	public void MediaPlayer() {
		FrameView.getInstance(getPlayVoice(), getContext());
		MediaPlayerUtil.playFromIntenet(getContext(), pages.getMp3Url());
		// The listeners are set on the shared player after playback is requested from the URL. A
		// holder marked as staying stops the prepared player instead of starting it.
		MediaPlayerUtil.getInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				if(!isStay()){
					FrameView.start();
					mp.start();
				}else{
					mp.stop();
				}
			}
			});
		MediaPlayerUtil.getInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {
	        @Override
	        public boolean onError(MediaPlayer mp, int what, int extra) {
	        	mp.stop();
	        	FrameView.stop();
				getPlayVoice().setBackgroundResource(R.drawable.voice_img3);
				Toast_Util.ToastString(getContext(), "播放音频URL出错");
				// Returning false makes MediaPlayer also invoke the completion listener, which
				// resets the voice icon again.
				MediaPlayerUtil.getInstance().setOnErrorListener(null);
	            return false;
	        }
	    });
		MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	        @Override
	        public void onCompletion(MediaPlayer mp) {
	        	FrameView.stop();
				getPlayVoice().setBackgroundResource(R.drawable.voice_img3);
	        }
	    });
	}

	@Override
	public boolean onResult() {
		return true;
	}

	@Override
	public void onState(boolean isStay) {
		// reduction runs before the new stay value is stored.
		reduction();
		setStay(isStay);
	}

	@Override
	public void onBack() {
		
	}
}
