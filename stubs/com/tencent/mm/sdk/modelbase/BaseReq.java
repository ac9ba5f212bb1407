// Stand-in for the WeChat SDK (not served): a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
