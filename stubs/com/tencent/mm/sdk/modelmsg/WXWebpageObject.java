/*
 * Stand-in for the WeChat SDK's WXWebpageObject (served by no registry): a web page link shared in
 * a WXMediaMessage.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.MediaObject {

    public String webpageUrl;
}
