/*
 * Same lazy, synchronized HttpUtils singleton as MyHttpUtils, but it keeps its own static client
 * and uses a 15000 ms socket timeout; the connection timeout stays at 10000 ms.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.util.PreferencesCookieStore;

public class S_MyHttpUtils
{
	private static HttpUtils client ;
	public static synchronized HttpUtils getInstence(Context context)
	{
		if(client == null) 
		{
			client = new HttpUtils(10000);
			client.configSoTimeout(15000);	
			client.configResponseTextCharset("UTF-8");
			PreferencesCookieStore cookieStore = new PreferencesCookieStore(context);
			// Cookies kept from earlier runs are wiped once, when the client is created.
			cookieStore.clear();
			client.configCookieStore(cookieStore);	
		}
		return client;
	}
}
