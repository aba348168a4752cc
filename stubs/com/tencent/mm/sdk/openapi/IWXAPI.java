/*
 * Stand-in for the WeChat SDK's IWXAPI (served by no registry): the handle through which the app
 * asks whether WeChat is there and hands it requests. See WXAPIFactory for what it answers here.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
