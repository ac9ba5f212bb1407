package com.king.syslearning;

import com.zalrino.sunnytask.application.S_MyApplication;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;

/**
 * The host's part: a device gives the app a native library folder, which Robolectric leaves unset, and each start of
 * the app is a new process, whose statics (the preferences the app keeps) start empty, which the JVM does not redo.
 */
public class HostApplication extends S_MyApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getFilesDir().getPath();
        SharedPreferencesUtil.preferences = null;
        super.onCreate();
    }
}
