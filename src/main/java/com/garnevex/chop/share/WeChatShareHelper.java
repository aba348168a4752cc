/*
 * Builds WeChat share requests and hands them to the WeChat SDK. Web pages can go to the timeline,
 * a chat session or favorites, and plain text goes to the timeline. Each public share method
 * creates its own IWXAPI through createWXApi, then checks that WeChat is installed and that its
 * reported API level reaches WX_API_VERSION. If either check fails, the method returns silently
 * and nothing is sent. The checks build further IWXAPI instances, so a single share can register
 * the app id up to three times. Thumbnails come either from a drawable resource decoded on the
 * calling thread or from a Bitmap the caller supplies.
 */
package com.garnevex.chop.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garnevex.chop.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Has only static methods; the private constructor means it is never instantiated.
 */
class WeChatShareHelper {

    /**
     * isApiSupported compares getWXAppSupportAPI against this value and passes only when the
     * reported level is at least this high.
     */
    private static final int WX_API_VERSION = 553779201; //0x21020001

    private WeChatShareHelper() {

    }

    /**
     * Shares url as a web page to the timeline. desc is used as both title and description, and
     * the drawable thumbImgResId is decoded into the thumbnail.
     */
    public static void shareToTimeline(Context context, String desc, String url, int thumbImgResId) {
        IWXAPI api = createWXApi(context);

        // Both checks must pass; otherwise nothing is sent and the caller gets no signal or return
        // value.
        if (isWeChatInstalled(context) && isApiSupported(context)) {
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = url;

            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = desc;
            msg.description = desc;
            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), thumbImgResId);
            msg.setThumbImage(thumb);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds becomes the request's transaction tag; every share
            // method builds it the same way.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;

            api.sendReq(req);
        }
    }

    /**
     * Same as the resource overload, except that the caller supplies the thumbnail Bitmap, so no
     * decoding happens here.
     */
    public static void shareToTimeline(Context context, String desc, String url, Bitmap thumbImg) {
        IWXAPI api = createWXApi(context);

        if (isWeChatInstalled(context) && isApiSupported(context)) {
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = url;

            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = desc;
            msg.description = desc;
            msg.setThumbImage(thumbImg);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;

            api.sendReq(req);
        }
    }

    /**
     * Sends url to a chat session (WXSceneSession) with an empty title; desc becomes the
     * description only.
     */
    public static void shareToFriend(Context context, String desc, String url, int thumbImgResId) {
        IWXAPI api = createWXApi(context);

        if (isWeChatInstalled(context) && isApiSupported(context)) {
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = url;

            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = "";
            msg.description = desc;
            Bitmap thumbBmp = BitmapFactory.decodeResource(context.getResources(), thumbImgResId);
            msg.setThumbImage(thumbBmp);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;

            api.sendReq(req);
        }
    }

    public static void shareToFriend(Context context, String desc, String url, Bitmap thumbImg) {
        IWXAPI api = createWXApi(context);

        if (isWeChatInstalled(context) && isApiSupported(context)) {
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = url;

            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = "";
            msg.description = desc;
            msg.setThumbImage(thumbImg);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;

            api.sendReq(req);
        }
    }

    /**
     * Chat-session variant that, unlike the other two shareToFriend overloads, uses desc as the
     * title and content as the description.
     */
    public static void shareToFriend(Context context, String desc, String content, String url, int thumbImgResId) {
        IWXAPI api = createWXApi(context);

        if (isWeChatInstalled(context) && isApiSupported(context)) {
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = url;

            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = desc;
            msg.description = content;
            Bitmap thumbBmp = BitmapFactory.decodeResource(context.getResources(), thumbImgResId);
            msg.setThumbImage(thumbBmp);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;

            api.sendReq(req);
        }
    }

    /**
     * Saves the web page to favorites (WXSceneFavorite). The title is empty and desc is the
     * description, the same layout as the two-string shareToFriend.
     */
    public static void shareToFavorite(Context context, String desc, String url, int thumbImgResId) {
        IWXAPI api = createWXApi(context);

        if (isWeChatInstalled(context) && isApiSupported(context)) {
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = url;

            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = "";
            msg.description = desc;
            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), thumbImgResId);
            msg.setThumbImage(thumb);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneFavorite;

            api.sendReq(req);
        }
    }

    public static void shareToFavorite(Context context, String desc, String url, Bitmap thumbImg) {
        IWXAPI api = createWXApi(context);

        if (isWeChatInstalled(context) && isApiSupported(context)) {
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = url;

            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = "";
            msg.description = desc;
            msg.setThumbImage(thumbImg);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneFavorite;

            api.sendReq(req);
        }
    }

    /**
     * Sends plain text to the timeline. text fills both the text object and the message
     * description, and no thumbnail or title is set.
     */
    public static void shareText(Context context, String text) {
        IWXAPI api = createWXApi(context);

        if (isWeChatInstalled(context) && isApiSupported(context)) {
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;

            WXMediaMessage msg = new WXMediaMessage(textObj);
            msg.description = text;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;

            api.sendReq(req);
        }
    }

    /**
     * Builds and registers a fresh IWXAPI only to ask whether the WeChat app is installed.
     */
    public static boolean isWeChatInstalled(Context context) {
        IWXAPI api = createWXApi(context);
        return api.isWXAppInstalled();
    }

    /**
     * Any reported level below WX_API_VERSION, including 0, makes this return false.
     */
    public static boolean isApiSupported(Context context) {
        IWXAPI api = createWXApi(context);
        int version = api.getWXAppSupportAPI();
        return version >= WX_API_VERSION;
    }

    /**
     * Reads the app id from the wechat_share_key string resource. It creates the API with
     * signature checking on (the true argument) and registers the id before returning. Every
     * method in this class gets its IWXAPI here.
     */
    private static IWXAPI createWXApi(Context context) {
        String appId = context.getString(R.string.wechat_share_key);
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
        return api;
    }
}
