// Stand-in for the Alipay SDK (not served): billing answers unpaid - pay() returns resultStatus 6001 (user cancelled);
// only a test's own PayTask.setPaidForTest(true) makes it answer 9000 (paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean paidForTest;

    public PayTask(Activity activity) {
    }

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public String pay(String payInfo, boolean isShowPayLoading) {
        if (paidForTest) {
            return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
