/*
 * Holds the shared views and state of a question screen, which its owner supplies through setters
 * before the other methods use them. setResult, setScore and setEvaluate must be called before
 * ResultVisible, ResultGone or setScoreTextivewContent, which touch those views. setPlayVoice
 * registers this object as the view's click handler, and onClick forwards a tap on the view with
 * ID imageButton_voice to the listener's onMediaPlayer. reduction stops FrameView through its
 * static stop method.
 */
package com.zalrino.sunnytask.widgets;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.syslearning.R;
import com.zalrino.sunnytask.myview.FrameView;

public class QuesBaseHolder implements View.OnClickListener {

	private View container;
	/** 类型，组件名 */
	private String type;
	private Context context;
	private OnPublicBackResultListioner mOnPublicBackResultListioner;
	private ImageView backImg, evaluate, playVoice, rightJudge;
	private TextView score;
	private RelativeLayout result;

	/* 是否完成一个题 */
	private boolean isStay = false;

	public boolean isStay() {
		return isStay;
	}

	public void setStay(boolean isStay) {
		this.isStay = isStay;
	}

	public View getContainer() {
		return container;
	}

	public void setContainer(View container) {
		this.container = container;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public RelativeLayout getResult() {
		return result;
	}

	public void setResult(RelativeLayout result) {
		this.result = result;
	}

	public TextView getScore() {
		return score;
	}

	public void setScore(TextView score) {
		this.score = score;
	}

	public ImageView getRightJudge() {
		return rightJudge;
	}

	public void setRightJudge(ImageView rightJudge) {
		this.rightJudge = rightJudge;
	}

	public ImageView getEvaluate() {
		return evaluate;
	}

	public void setEvaluate(ImageView evaluate) {
		this.evaluate = evaluate;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public ImageView getBackImg() {
		return backImg;
	}

	public void setBackImg(ImageView backImg) {
		this.backImg = backImg;
	}

	public ImageView getPlayVoice() {
		return playVoice;
	}

	public void setPlayVoice(ImageView playVoice) {
		this.playVoice = playVoice;
		// Only a view whose ID is imageButton_voice reaches the media callback in onClick; a view
		// with any other ID is ignored.
		this.playVoice.setOnClickListener(this);
	}

	/**
	 * 答案选择
	 * 
	 */
	public  class selectAnswer {
		/**
		 * A non-static inner class, so each instance needs an enclosing QuesBaseHolder, as in
		 * holder.new selectAnswer(1, 2).
		 */
		int isAnswer;
		int selectAnswer;// <!--选择答案-->

		public int getIsAnswer() {
			return isAnswer;
		}

		public void setIsAnswer(int x) {
			this.isAnswer = x;
		}

		public int getSelectAnswer() {
			return selectAnswer;
		}

		public void setSelectAnswer(int x) {
			this.selectAnswer = x;
		}

		@Override
		public String toString() {
			return "selectAnswer [isAnswer=" + isAnswer + ", selectAnswer="
					+ selectAnswer + "]";
		}

		public selectAnswer() {
			super();
		}

		public selectAnswer(int isAnswer, int selectAnswer) {
			super();
			this.isAnswer = isAnswer;
			this.selectAnswer = selectAnswer;
		}

	}

	

	/**
	 * 答对或答错显示
	 */
	public void ResultVisible() {
		result.setVisibility(View.VISIBLE);
	}

	/**
	 * 答对或答错隐藏
	 */
	public void ResultGone() {
		// INVISIBLE hides the result area but keeps its layout space, so the surrounding views do
		// not shift.
		result.setVisibility(View.INVISIBLE);
	}

	/**
	 * 返回
	 * 
	 * @return
	 */
	public OnPublicBackResultListioner getmOnPublicBackResultListioner() {
		return mOnPublicBackResultListioner;
	}

	public void setmOnPublicBackResultListioner(
			OnPublicBackResultListioner mOnPublicBackResultListioner) {
		this.mOnPublicBackResultListioner = mOnPublicBackResultListioner;
	}

	/**
	 * 判断对错之后设置分数的显示和对错表情的显示
	 * @param str  传入要显示的分数字符串
	 * @param isOff 传入判断是否答对的判断值
	 */
	public void setScoreTextivewContent(String str,boolean isOff){
		
		score.setText(str);
		// True shows the smiling image and false the crying one; the score text is set either way.
		if (isOff) {// 答对
			evaluate.setBackgroundResource(R.drawable.exercise_result_smile);
		} else {
			evaluate.setBackgroundResource(R.drawable.exercise_result_cry);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton_voice: // 音频播放
			// A voice tap does nothing until a listener has been set.
			if(mOnPublicBackResultListioner!=null){
				mOnPublicBackResultListioner.onMediaPlayer();
			}
			
			break;
		default:
			break;
		}
	}

	/** 还原数据 */
	protected void reduction() {
		// Protected so that subclasses can call it when they reset a question.
		FrameView.stop();
	}
}
