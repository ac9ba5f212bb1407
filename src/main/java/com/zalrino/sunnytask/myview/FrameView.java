/*
 * Keeps one frame animation in static fields. getInstance binds an ImageView, sets the
 * frameanimation resource as its background and keeps the resulting AnimationDrawable. start and
 * stop then drive that drawable, and they do nothing until getInstance has run.
 */
package com.zalrino.sunnytask.myview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.king.syslearning.R;

public class FrameView extends View {

	static Context mContext;
	static ImageView mImageView;
	static AnimationDrawable mAnimationDrawable;
	public FrameView(Context context) {
		super(context);
	}
	public static void getInstance(ImageView imageView,Context context){
		mContext=context;
		mImageView=imageView;
		mImageView.setBackgroundResource(R.anim.frameanimation);
		mAnimationDrawable = (AnimationDrawable)mImageView.getBackground();
	}
	public static void start(){
		if(mAnimationDrawable!=null)
			mAnimationDrawable.start();
	}
	public static void stop(){
		if(mAnimationDrawable!=null)
			mAnimationDrawable.stop();
		
		// Replacing the background leaves the view showing a still image, so call getInstance
		// again before restarting the animation.
		if(mImageView!=null)
			mImageView.setBackgroundResource(R.drawable.voice_img3);   		
	}
}
