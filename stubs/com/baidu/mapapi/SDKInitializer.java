// Stand-in for the Baidu map SDK (not served): nothing to set up; no key check, so no error broadcasts.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
