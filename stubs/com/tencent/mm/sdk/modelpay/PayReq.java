/*
 * Stand-in for the WeChat SDK's PayReq (served by no registry): the fields of a WeChat payment
 * request, as WxPayRequest fills them. No payment is made here (see IWXAPI).
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
