/*
 * Stand-in for the WeChat SDK's WXMediaMessage (served by no registry): a shared message with its
 * title, description, thumbnail and content object (a web page or a text).
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

    /** The content of a shared message: WXWebpageObject or WXTextObject. */
    public interface MediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public MediaObject mediaObject;

    public WXMediaMessage(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** Keeps the thumbnail as PNG bytes; a null bitmap leaves none. */
    public void setThumbImage(Bitmap bitmap) {
        if (bitmap == null) {
            thumbData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        thumbData = out.toByteArray();
    }
}
