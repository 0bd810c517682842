// Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi), which no public repository serves.
package com.alipay.share.sdk.openapi;

public abstract class BaseResp {
    static final int ERR_UNKNOWN = -5;

    public int errCode;
    public String errStr;
    public String transaction;
}
