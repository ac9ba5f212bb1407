// Stand-in for the WeChat SDK (not served): billing answers unpaid. It acts as a WeChat with pay support in which
// the user cancels: sendReq opens the app's own .wxapi.WXPayEntryActivity (as WeChat would) and handleIntent gives
// a BaseResp with errCode -2. Only a test's own WXAPIFactory.setPaidForTest(true) makes it errCode 0 (paid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    private static final int PAY_SUPPORTED_SDK_INT = 570425345;
    private static volatile boolean paidForTest;

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                    if (info.activities != null) {
                        for (ActivityInfo activity : info.activities) {
                            if (activity.name.endsWith(".wxapi.WXPayEntryActivity")) {
                                context.startActivity(new Intent().setClassName(context, activity.name));
                                return true;
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                handler.onResp(new BaseResp(paidForTest ? 0 : -2));
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return PAY_SUPPORTED_SDK_INT;
            }
        };
    }
}
