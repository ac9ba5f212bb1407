package com.king.syslearning;

import com.zalrino.sunnytask.application.S_MyApplication;

/** The host's part: a device gives the app a native library folder, which Robolectric leaves unset. */
public class HostApplication extends S_MyApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getFilesDir().getPath();
        super.onCreate();
    }
}
