/*
 * Stand-in for the WeChat SDK's WXAPIFactory (served by no registry). The WeChat app is not
 * rebuilt: by default it counts as not installed, so a payment answers "WeChat not installed"
 * (unpaid) and sign-in and sharing through WeChat do not start. Only a test may say that WeChat is
 * there, through setTestWXAppInstalled; sendReq then keeps the request it was handed (no payment
 * or share is made, and no answer comes back).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

    /** The API level that an installed WeChat reports here. */
    public static final int SUPPORTED_API = 0x22000001;

    private static volatile boolean testWXAppInstalled;

    private static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored here, unlike the WeChat SDK, which uses it to decide whether to
     * check the installed WeChat's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(appId);
    }

    /** Used only by tests: whether WeChat counts as installed. */
    public static void setTestWXAppInstalled(boolean installed) {
        testWXAppInstalled = installed;
    }

    /** Used only by tests: the requests handed to an installed WeChat, oldest first. */
    public static List<BaseReq> getTestSentRequests() {
        synchronized (sentRequests) {
            return new ArrayList<BaseReq>(sentRequests);
        }
    }

    private static class WXApi implements IWXAPI {

        private String appId;

        WXApi(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return !TextUtils.isEmpty(appId) && isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            return testWXAppInstalled;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return getWXAppSupportAPI() >= SUPPORTED_API;
        }

        @Override
        public int getWXAppSupportAPI() {
            return isWXAppInstalled() ? SUPPORTED_API : 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || TextUtils.isEmpty(appId) || !isWXAppInstalled()) {
                return false;
            }
            synchronized (sentRequests) {
                sentRequests.add(req);
            }
            return true;
        }
    }
}
