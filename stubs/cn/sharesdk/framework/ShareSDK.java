// Stand-in for ShareSDK (not served): no platforms to set up; sharing goes through Android's own chooser (see OnekeyShare).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static boolean started;

    public static void initSDK(Context context) {
        started = true;
    }

    public static void stopSDK() {
        started = false;
    }
}
