// Stand-in for the Umeng analytics SDK (not served): records events and page resumes/pauses in memory; sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    public enum EScenarioType {
        E_UM_NORMAL
    }

    // what was recorded, e.g. "event:student_preview", "resume:S_MainActivity"
    private static final List<String> RECORDED = new ArrayList<String>();
    private static boolean debugMode;

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static synchronized void onEvent(Context context, String eventId) {
        RECORDED.add("event:" + eventId);
    }

    public static synchronized void onResume(Context context) {
        RECORDED.add("resume:" + context.getClass().getSimpleName());
    }

    public static synchronized void onPause(Context context) {
        RECORDED.add("pause:" + context.getClass().getSimpleName());
    }
}
