/*
 * Stand-in for the WeChat SDK's WXTextObject (served by no registry): a plain text shared in a
 * WXMediaMessage.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.MediaObject {

    public String text;
}
