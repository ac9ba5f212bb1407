/*
 * Application that keeps itself in a static for app-wide access and sets up the libraries in
 * onCreate: xUtils, Universal Image Loader with memory and disk caching, Fresco, JPush and Umeng
 * analytics. It also holds a shared list of activities, filled by addActivity, which
 * currentActivity and exit work from.
 */
package com.zalrino.sunnytask.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * 整个应用（作业、同步、配音）的 Application：一个 Activity 列表，以及各库的初始化。
 */
public class S_MyApplication extends Application {

	private static S_MyApplication instance;
	private static HttpUtils httpUtils;
	public static ImageLoader imageLoader;
	public static DisplayImageOptions options;

	/** 所有已打开的 Activity（作业、同步、配音三部分共用） */
	public List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		x.Ext.init(this);
		// Kept static so adapters pass the same caching settings to displayImage. It is built
		// before the loader configuration, which uses it as the default.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
		imageLoader = ImageLoader.getInstance();
		Fresco.initialize(this);
		JPushInterface.init(this);
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
	}

	/**
	 * Null until onCreate has run; getContext returns the same object.
	 */
	public static S_MyApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public static HttpUtils getHttpUtils() {
		// Created on first use, then shared by every caller.
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** 最近打开且未结束的 Activity */
	public Activity currentActivity() {
		// Searches from the newest entry, skipping activities that are finishing, and returns null
		// when none is left.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (!activities.get(i).isFinishing()) {
				return activities.get(i);
			}
		}
		return null;
	}

	/** 结束所有 Activity */
	public void exit() {
		// Iterates over a copy, so changes to the list made during finish calls do not disturb the
		// loop. The list is emptied afterwards.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
