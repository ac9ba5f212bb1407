/*
 * Loads images into views through one shared BitmapUtils, preferring a copy already on disk and
 * otherwise downloading to that location first. Instances come from Instans, which keeps one
 * static instance, and the static BitmapUtils is configured once with a placeholder, RGB_565
 * decoding and a fade-in. The download methods store the target view, file path and adapter in
 * fields, then start an asynchronous download whose callbacks post a code to the handler. The
 * handler reads those fields when the message arrives, so it acts on whatever the latest call
 * stored.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.king.syslearning.R;
import com.zalrino.sunnytask.application.S_MyApplication;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ImageUtil
{
	Bitmap mBitmap;
	private String path;
	private ImageView imageView;
	private BaseAdapter view2;
	// 声明Handler
	private Handler handler;
	private final String TAG = "ImageUtil";
	private final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.graphics.Color.TRANSPARENT);
	private Map<String, SoftReference<Bitmap>> imgageCaches = new HashMap<>();
	private static BitmapUtils utils;
	BitmapDisplayConfig displayConfig;
	private static ImageUtil imageUtil;

	/**
	 * Lazily creates one shared instance on the first call; only that first call's context is
	 * used, and later contexts are ignored.
	 */
	public static ImageUtil Instans(Context context)
	{
		if (imageUtil == null)
			imageUtil = new ImageUtil(context);
		return imageUtil;
	}

	/**
	 * Builds the static BitmapUtils only when none exists yet, so displayConfig is assigned only
	 * by the instance that creates it, while every instance gets its own handler.
	 */
	public ImageUtil(Context context)
	{
		if(utils == null){
		displayConfig = new BitmapDisplayConfig();
		displayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.defauft));
		displayConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.defauft));
		displayConfig.setShowOriginal(false);
		displayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
		aa.setDuration(500);
		displayConfig.setAnimation(aa);

		// The memory cache gets an eighth of what getOneAppMaxMemory reports, after the cast to
		// int; for example 64000000 gives 8000000.
		int maxMemory = (int) SystemUtils.getOneAppMaxMemory();
		int cacheSize = maxMemory / 8;

		utils = new BitmapUtils(context,FileUtils.getCacheDir(),cacheSize);
		utils.configDefaultDisplayConfig(displayConfig);
		}
		createHandler();
	}

	private void createHandler()
	{
		// Handler(Callback) binds to the Looper of the thread running the constructor, so messages
		// are handled on that thread, which must own a Looper.
		handler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				try
				{
					// Codes 4097 and 4098 come from selectImageSourceDisplay2, and 1118486 and
					// 1118487 from selectImageSourceDisplay3; the latter two also call
					// notifyDataSetChanged on the stored adapter.
					switch (msg.what)
					{
						case 4097:
							// On success the file now exists at path, so BitmapUtils loads it from
							// there.
							utils.display(imageView, path, displayConfig);
							break;
						case 4098:
							imageView.setBackgroundResource(R.drawable.defauft);
							break;
						case 1118486:
							utils.display(imageView, path, displayConfig);
							view2.notifyDataSetChanged();
							break;
						case 1118487:
							imageView.setBackgroundResource(R.drawable.defauft);
							view2.notifyDataSetChanged();
							break;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Returning false lets the Handler's own handleMessage run afterwards, which does
				// nothing by default.
				return false;
			}
		});
	}

	/**
	 * Looks for the image at the local path that cutUrlString derives from id and url; if that
	 * file exists it is shown from disk, otherwise the encoded remote URL goes to BitmapUtils,
	 * which fetches and caches it.
	 */
	public void selectImageSourceDisplay(GridView gridView, String id, String url)
	{
		String url1 = QuestionUtil.cutUrlString(id, url);
		File imgFile = new File(url1);
		// 如果本地存在就
		if (imgFile.exists())
		{
			utils.display(gridView, url1);
		}
		// 如果不存在就去下载
		else
		{
			url1 = QuestionUtil.encodeUrl(url);
			utils.display(gridView, url1);
		}
	}

	public void selectImageSourceDisplay2(ImageView imageView, String id, String url)
	{
		this.imageView = imageView;
		try
		{
			url = QuestionUtil.encodeUrl(url);
			String Filename = url.substring(url.lastIndexOf("/") + 1, url.length());
			Log.e(TAG, Filename);
			boolean exsitUnitImage = FileUtils.isExsitUnitImage(id, Filename);
			if (exsitUnitImage)
			{
				path = FileUtils.getUnitImageDir(id) + Filename;
				if (mBitmap != null)
				{
					mBitmap = null;
				}
				// Decodes at full size with no options; decodeFile returns null for a file it
				// cannot decode, which leaves the view empty.
				mBitmap = BitmapFactory.decodeFile(path);
				this.imageView.setImageBitmap(mBitmap);
			}
			else
			{
				path = FileUtils.getUnitImageDir(id) + Filename;
				// This local HttpUtils shadows the static BitmapUtils field inside this block; the
				// handler still uses the static one.
				HttpUtils utils = S_MyApplication.getHttpUtils();
				try
				{
					// Encodes to UTF-8 bytes and decodes with the platform default charset, which
					// leaves the text unchanged when that default is UTF-8, as on Android.
					url = new String(url.getBytes("UTF-8"));
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				// Downloads straight to path; progress is ignored and each outcome posts one code
				// for the handler.
				utils.download(url, path,new RequestCallBack<File>(){

					@Override
					public void onLoading(long total, long current, boolean isUploading)
					{
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo)
					{
						handler.sendEmptyMessage(4097);
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						handler.sendEmptyMessage(4098);
					}
					
				});

			}
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}

	/**
	 * Fades a finished bitmap in; failure and progress callbacks are empty, so on failure this
	 * callback sets nothing on the view.
	 */
	public class CustomBitmapLoadCallBack extends BitmapLoadCallBack<ImageView>
	{

		public CustomBitmapLoadCallBack(View loadingView)
		{
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
				BitmapDisplayConfig config, BitmapLoadFrom from)
		{
			fadeInDisplay(container, bitmap);
		}

		@Override
		public void onLoadFailed(ImageView container, String uri, Drawable drawable)
		{
		}

		@Override
		public void onLoading(ImageView container, String uri, BitmapDisplayConfig config,
				long total, long current)
		{
		}

		/**
		 * Cross-fades from a transparent layer to the bitmap over 1500 ms; a TransitionDrawable
		 * first shows its first layer, so the image appears to fade in.
		 */
		private void fadeInDisplay(ImageView imageView, Bitmap bitmap)
		{
			final TransitionDrawable transitionDrawable = new TransitionDrawable(
					new Drawable[]
					{ TRANSPARENT_DRAWABLE,
							new BitmapDrawable(imageView.getResources(), bitmap) });
			imageView.setImageDrawable(transitionDrawable);
			transitionDrawable.startTransition(1500);
		}

	}

	/**
	 * Same flow as selectImageSourceDisplay2, but it also stores an adapter that the handler
	 * refreshes after a download; a file already on disk is shown without refreshing the adapter.
	 */
	public void selectImageSourceDisplay3(BaseAdapter view2,ImageView imageView, String id, String url)
	{
		this.imageView = imageView;
		this.view2 = view2;
		try
		{
			url = QuestionUtil.encodeUrl(url);
			String Filename = url.substring(url.lastIndexOf("/") + 1, url.length());
			Log.e(TAG, Filename);
			boolean exsitUnitImage = FileUtils.isExsitUnitImage(id, Filename);
			if (exsitUnitImage)
			{
				path = FileUtils.getUnitImageDir(id) + Filename;
				this.imageView.setImageBitmap(BitmapFactory.decodeFile(path));
			}
			else
			{
				path = FileUtils.getUnitImageDir(id) + Filename;
				HttpUtils utils = S_MyApplication.getHttpUtils();
				try
				{
					url = new String(url.getBytes("UTF-8"));
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				utils.download(url, path,new RequestCallBack<File>(){

					@Override
					public void onLoading(long total, long current, boolean isUploading)
					{
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo)
					{
						// The handler reads imageView, path and view2 when this message is
						// handled, not when the download started.
						handler.sendEmptyMessage(1118486);
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						handler.sendEmptyMessage(1118487);
					}
					
				});

			}
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}
}
