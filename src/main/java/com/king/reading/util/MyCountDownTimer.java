/*
 * Counts down on a TextView, showing the whole seconds left with an S suffix. At the end it sends
 * message 0 to the given handler and shows the get-code-again text.
 */
package com.king.reading.util;

import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.TextView;

import com.king.syslearning.R;

public class MyCountDownTimer extends CountDownTimer{
	private TextView tv_timer;
	private Handler timerHandler;

	public MyCountDownTimer(TextView tv_timer,final long millisInFuture,
			final long countDownInterval,Handler timerHandler) {
		super(millisInFuture, countDownInterval);
		this.tv_timer=tv_timer;
		this.timerHandler=timerHandler;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division drops the fraction, so 59,900 ms left shows as 59S.
		tv_timer.setText(new StringBuilder(millisUntilFinished / 1000+"").append("S").toString());
	}

	@Override
	public void onFinish() {
		timerHandler.sendEmptyMessage(0);
		tv_timer.setText(R.string.str_getCode_again);
	}
}
