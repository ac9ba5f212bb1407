// Stand-in for the WeChat SDK (not served): WeChat's answer; errCode 0 ok, -2 cancelled by the user.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;

    public BaseResp(int errCode) {
        this.errCode = errCode;
    }
}
