/*
 * Sends a share to QQ or QZone through the Tencent SDK. Each call creates a client from the
 * tencent_share_key string and passes a Bundle holding the title, target URL and image. QQ takes a
 * single image URL and uses the link as its summary, while QZone takes the image inside a string
 * list.
 */
package com.garnevex.chop.share;

import android.app.Activity;
import android.os.Bundle;

import com.garnevex.chop.R;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

class TencentShare {

	public static void shareToQQ(Activity activity, String shareTitle, String shareImageUrl, String shareUrl) {
		Tencent mTencent = Tencent.createInstance(activity.getString(R.string.tencent_share_key), activity.getApplicationContext());
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareTitle);
		params.putString("targetUrl", shareUrl);
		params.putString("imageUrl", shareImageUrl);
		params.putString("summary", shareUrl);
		params.putString("appName", activity.getString(R.string.app_name));
		mTencent.shareToQQ(activity, params, null);
	}

	public static void shareToQZone(Activity activity, String shareTitle, String shareImageUrl, String shareUrl) {
		Tencent mTencent = Tencent.createInstance(activity.getString(R.string.tencent_share_key), activity.getApplicationContext());
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareTitle);
		params.putString("targetUrl", shareUrl);
		ArrayList<String> list = new ArrayList<String>();
		list.add(shareImageUrl);
		params.putStringArrayList("imageUrl", list);
		mTencent.shareToQzone(activity, params, null);
	}
}
