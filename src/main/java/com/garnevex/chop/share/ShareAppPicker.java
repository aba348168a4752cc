/*
 * Builds the share targets shown in a grid and sends a tap to the matching share path. The
 * constructor reads the device's share targets from DeviceUtils and keeps WeChat, Weibo and the QQ
 * friend entry, which it splits into QQ and QZone rows. It adds a WeChat Moments row when the
 * WeChat API is usable, sorts the rows with ShareOrderComparator and wraps them in
 * ShareAppAdapter. A tap chooses the WeChat helper, TencentShare or a plain ACTION_SEND intent by
 * label and package, then calls the ShareDoneListener if one was given. clearShareData empties the
 * same list the adapter shows.
 */
package com.garnevex.chop.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ShareAppInfo;

import app.api.ApiClient;
import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.util.DeviceUtils;
import app.util.BitmapUtils;
import app.thread.ThreadPools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareAppPicker {
	public static final int SHARE_ONE = 1;
	public static final String SHARE_CODE_4 = "1004";
	private String shareTitle = "";
	private String shareText = "";
	private String shareUrl = "";
	private String imageUrl = "";
	private Activity activity;
	private List<ShareAppInfo> allApps;
	private List<ShareAppInfo> shareTargets;
	private ShareDoneListener listener;
	private ShareAppAdapter adapter;
	private PreferenceStore dataCache;
	public static final String PKG_SMS = "com.android.mms";
	public static final String PKG_CONTACTS = "com.android.contacts";
	public static final String PKG_FACEBOOK = "com.facebook.katana";
	public static final String PKG_TWITTER = "com.twitter.android";
	public static final String PKG_WECHAT = "com.tencent.mm";
	public static final String PKG_QQ = "com.tencent.mobileqq";
	public static final String PKG_QZONE = "com.qzone";
	public static final String PKG_WEIBO = "com.sina.weibo";
	public static final String PKG_WHATSAPP = "com.whatsapp";
	public static final String PKG_EMAIL = "com.android.email";
	/**
	 * Filled with package-to-code pairs each time a ShareOrderComparator is built, so it stays
	 * empty until the first buildShareTargets run; being static, it is shared by every instance.
	 */
	public static Map<String, String> shareCodes = new HashMap<String, String>();
	private static final String CODE_FACEBOOK = "1001", CODE_TWITTER = "1002", CODE_SMS = "1003", CODE_QZONE = "1005", CODE_WECHAT = "1006",
			CODE_QQ = "1007", CODE_WEIBO = "1008";

	/**
	 * Never null once the constructor returns, because buildShareTargets runs inside the
	 * constructor.
	 */
	public ShareAppAdapter getAdapter() {
		return adapter;
	}

	public ShareAppPicker(Activity activity, String shareTitle, String shareText, String shareUrl, String imageUrl, ShareDoneListener listener) {
		this.activity = activity;
		this.shareTitle = shareTitle;
		this.shareText = shareText;
		this.shareUrl = shareUrl;
		this.imageUrl = imageUrl;
		this.listener = listener;
		dataCache = SessionResolver.getSession(activity);
		buildShareTargets();
	}

	public ShareAppPicker(Activity activity, String shareTitle, String shareText, String shareUrl, String imageUrl) {
		this(activity, shareTitle, shareText, shareUrl, imageUrl, null);
	}

	/**
	 * Two labels gate the filter: a QQ entry counts only when its label equals the
	 * tencent_send_friend string, and a WeChat entry with the wechat_scene_favorite label is
	 * dropped.
	 */
	private void buildShareTargets() {
		allApps = DeviceUtils.getShareTargets(activity);
		shareTargets = new ArrayList<ShareAppInfo>();
		for (int i = 0; i < allApps.size(); i++) {
			// One QQ entry becomes two rows with the same package and level: a QQ row that keeps
			// the system icon and a QZone row with the bundled qzone logo. onClick later tells
			// these two rows apart by label alone.
			if (allApps.get(i).getPackageName().equals(PKG_QQ) && allApps.get(i).getLabel().equals(activity.getString(R.string.tencent_send_friend))) {
				ShareAppInfo shareAppInfo1 = new ShareAppInfo();
				shareAppInfo1.setLabel(activity.getString(R.string.qq));
				shareAppInfo1.setIcon(allApps.get(i).getIcon());
				shareAppInfo1.setPackageName(allApps.get(i).getPackageName());
				shareAppInfo1.setLevel(allApps.get(i).getLevel());
				shareTargets.add(shareAppInfo1);
				ShareAppInfo shareAppInfo2 = new ShareAppInfo();
				shareAppInfo2.setLabel(activity.getString(R.string.qZone));
				shareAppInfo2.setIcon(activity.getResources().getDrawable(R.drawable.qzone_share_logo));
				shareAppInfo2.setPackageName(allApps.get(i).getPackageName());
				shareAppInfo2.setLevel(allApps.get(i).getLevel());
				shareTargets.add(shareAppInfo2);
			} else if (allApps.get(i).getPackageName().equals(PKG_WECHAT) && !allApps.get(i).getLabel().equals(activity.getString(R.string.wechat_scene_favorite))
					|| allApps.get(i).getPackageName().equals(PKG_WEIBO)) {
				// By operator precedence the test reads (WeChat and not favorite) or Weibo, so
				// every Weibo entry is kept whatever its label, and all other packages are
				// dropped.
				shareTargets.add(allApps.get(i));
			}
		}
		// The Moments row does not come from the device list; it carries the WeChat package and a
		// fixed level of 5, and onClick recognises it by its wechat_moment label.
		if (WeChatShareHelper.isWeChatInstalled(activity) && WeChatShareHelper.isApiSupported(activity)) {
			ShareAppInfo shareAppInfo = new ShareAppInfo();
			shareAppInfo.setLabel(activity.getString(R.string.wechat_moment));
			shareAppInfo.setIcon(activity.getResources().getDrawable(R.drawable.wechat_share_logo));
			shareAppInfo.setPackageName(PKG_WECHAT);
			shareAppInfo.setLevel(5);
			shareTargets.add(shareAppInfo);
		}
		Collections.sort(shareTargets, new ShareOrderComparator());
		adapter = new ShareAppAdapter(shareTargets);
	}

	/**
	 * The adapter holds the same list object as shareTargets, so clearing it here also empties the
	 * grid, which then reports a count of 0.
	 */
	public void clearShareData() {
		if (allApps != null) {
			allApps.clear();
		}
		if (shareTargets != null) {
			shareTargets.clear();
		}
	}

	class ShareOrderComparator implements Comparator {
		private final List<String> preferredPackages;

		public ShareOrderComparator() {
			preferredPackages = new ArrayList<String>();
			preferredPackages.add(PKG_FACEBOOK);
			preferredPackages.add(PKG_TWITTER);
			preferredPackages.add(PKG_SMS);
			preferredPackages.add(PKG_CONTACTS);
			shareCodes.put(PKG_WECHAT, CODE_WECHAT);
			shareCodes.put(PKG_SMS, CODE_SMS);
			shareCodes.put(PKG_WEIBO, CODE_WEIBO);
			shareCodes.put(PKG_QZONE, CODE_QZONE);
			shareCodes.put(PKG_TWITTER, CODE_TWITTER);
			shareCodes.put(PKG_QQ, CODE_QQ);
			shareCodes.put(PKG_FACEBOOK, CODE_FACEBOOK);
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			ShareAppInfo lhsApp = (ShareAppInfo) lhs;
			ShareAppInfo rhsApp = (ShareAppInfo) rhs;
			return compareByPackage(lhsApp, rhsApp);
		}

		/**
		 * Returns -1 when lhs is Facebook, Twitter or SMS, or is WeChat, QQ, Weibo or QZone while
		 * rhs is outside preferredPackages; otherwise it returns 0. For example, WeChat against
		 * Facebook gives 0, and WeChat against Weibo gives -1.
		 */
		public int compareByPackage(ShareAppInfo lhs, ShareAppInfo rhs) {
			boolean containsLhs = !lhs.getPackageName().equals(PKG_FACEBOOK) && !lhs.getPackageName().equals(PKG_TWITTER)
					&& !lhs.getPackageName().equals(PKG_SMS) && (!lhs.getPackageName().equals(PKG_WECHAT) || (lhs.getPackageName().equals(PKG_WECHAT) && preferredPackages.contains(rhs.getPackageName())))
					&& (!lhs.getPackageName().equals(PKG_QQ) || (lhs.getPackageName().equals(PKG_QQ) && preferredPackages.contains(rhs.getPackageName())))
					&& (!lhs.getPackageName().equals(PKG_WEIBO) || (lhs.getPackageName().equals(PKG_WEIBO) && preferredPackages.contains(rhs.getPackageName())))
					&& (!lhs.getPackageName().equals(PKG_QZONE) || (lhs.getPackageName().equals(PKG_QZONE) && preferredPackages.contains(rhs.getPackageName())));
			return containsLhs ? 0 : -1;
		}
	}

	class ShareAppAdapter extends BaseAdapter implements View.OnClickListener {
		List<ShareAppInfo> targets;

		public ShareAppAdapter(List<ShareAppInfo> targets) {
			this.targets = targets;
		}

		@Override
		public int getCount() {
			return targets == null ? 0 : targets.size();
		}

		@Override
		public Object getItem(int position) {
			return targets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View rowView = convertView;
			if (rowView == null) {
				rowView = View.inflate(activity, R.layout.item_share_app, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) rowView.findViewById(R.id.iv_app_icon);
				holder.name = (TextView) rowView.findViewById(R.id.tv_app_name);
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}
			ShareAppInfo app = targets.get(position);
			holder.icon.setImageDrawable(app.getIcon());
			holder.name.setText(app.getLabel());
			// Each row's view id is set to its position so onClick can map the tapped view back
			// into targets; recycled rows get their id and listener set again every time.
			rowView.setId(position);
			rowView.setOnClickListener(this);
			return rowView;
		}

		@Override
		public void onClick(View v) {
			int position = v.getId();
			ShareAppInfo target = targets.get(position);
			// The Moments row is matched by label before the package checks because it shares the
			// WeChat package with the friend row.
			if (target.getLabel().equals(activity.getString(R.string.wechat_moment))) {
				if (!TextUtils.isEmpty(imageUrl)) {
					// With an image URL, the bitmap is loaded and shared on a ThreadPools worker;
					// without one, the bundled about logo resource is sent instead.
					ThreadPools.execute(new Runnable() {
						@Override
						public void run() {
							Bitmap bitmap = BitmapUtils.loadBitmap(imageUrl);
							WeChatShareHelper.shareToTimeline(activity, shareTitle, shareUrl, bitmap);
						}
					});
				} else {
					WeChatShareHelper.shareToTimeline(activity, shareTitle, shareUrl, R.drawable.icon_about_logo);
				}
			} else if (target.getPackageName().equals(PKG_WECHAT) && target.getLabel().equals(activity.getString(R.string.wechat_send_friend))) {
				if (!TextUtils.isEmpty(imageUrl)) {
					ThreadPools.execute(new Runnable() {
						@Override
						public void run() {
							Bitmap bitmap = BitmapUtils.loadBitmap(imageUrl);
							WeChatShareHelper.shareToFriend(activity, shareTitle, shareUrl, bitmap);
						}
					});
				} else {
					WeChatShareHelper.shareToFriend(activity, shareTitle, shareUrl, R.drawable.icon_about_logo);
				}
			} else if (target.getPackageName().equals(PKG_WECHAT) && target.getLabel().equals(activity.getString(R.string.wechat_scene_favorite))) {
				if (!TextUtils.isEmpty(imageUrl)) {
					ThreadPools.execute(new Runnable() {
						@Override
						public void run() {
							Bitmap bitmap = BitmapUtils.loadBitmap(imageUrl);
							WeChatShareHelper.shareToFavorite(activity, shareTitle, shareUrl, bitmap);
						}
					});
				} else {
					WeChatShareHelper.shareToFavorite(activity, shareTitle, shareUrl, R.drawable.icon_about_logo);
				}
			} else if (target.getLabel().equals(activity.getString(R.string.qq))) {
				if (TextUtils.isEmpty(imageUrl)) {
					// An empty image URL is replaced by the API share logo URL, and the field
					// keeps that value, so later taps on this picker reuse it.
					imageUrl = ApiClient.toApiUrl(activity.getString(R.string.share_logo_url));
				}
				TencentShare.shareToQQ(activity, shareTitle, imageUrl, shareUrl);
			} else if (target.getLabel().equals(activity.getString(R.string.qZone))) {
				if (TextUtils.isEmpty(imageUrl)) {
					imageUrl = ApiClient.toApiUrl(activity.getString(R.string.share_logo_url));
				}
				TencentShare.shareToQZone(activity, shareTitle, imageUrl, shareUrl);
			} else {
				// Every other row gets an ACTION_SEND intent aimed at its package and launcher
				// name. The image URL goes in as EXTRA_STREAM when non-null, and the text is the
				// share text followed directly by the URL, so "Try it " and "/p/1" give "Try it
				// /p/1".
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setComponent(new ComponentName(target.getPackageName(), target.getLauncherName()));
				if (imageUrl != null) {
					Uri uri = Uri.parse(imageUrl);
					if (uri != null) {
						share.putExtra(Intent.EXTRA_STREAM, uri);
					}
				}
				share.setType("image/*");
				share.putExtra(Intent.EXTRA_TEXT, shareText + shareUrl);
				share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(share);
			}
			// The listener fires right after dispatch, before any background bitmap load finishes,
			// so SharePlatformActivity closes while the share may still be starting.
			if (listener != null) {
				listener.onShareDone();
			}
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
		}
	}
}
