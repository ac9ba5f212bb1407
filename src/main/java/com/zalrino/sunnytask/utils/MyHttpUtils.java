/*
 * Lazily builds one shared HttpUtils with a 10000 ms connection and socket timeout and UTF-8
 * response text; synchronized, so concurrent first calls create only one client.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.util.PreferencesCookieStore;

public class MyHttpUtils
{
	private static HttpUtils client ;
	public static synchronized HttpUtils getInstence(Context context)
	{
		if(client == null) 
		{
			client = new HttpUtils(10000);
			client.configSoTimeout(10000);	
			client.configResponseTextCharset("UTF-8");
			PreferencesCookieStore cookieStore = new PreferencesCookieStore(context);
			// Cookies kept from earlier runs are wiped once, when the client is created.
			cookieStore.clear();
			client.configCookieStore(cookieStore);	
		}
		return client;
	}
}
