/*
 * Holds one activity's text, image, date, deposit and share fields, filled from JSON and carried
 * as a Parcelable. BUILDER creates an empty instance and hands it to the public static
 * parseActivitiesListInfo. ActivitiesListInfoV2 also calls that method for each element of its
 * activity_list, so the JSON key mapping lives in one place. Every value is read with an opt
 * getter, so a missing key never throws. The Parcel constructor and writeToParcel share one fixed
 * field order that differs from the declaration order, and both must change together.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import http2.ItemParser;
import http2.ResultItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesListInfo extends PlaceholderModel implements
		Parcelable, ResultItem {
	/**
	 * Rebuilds instances through the protected Parcel constructor; Android finds it by the field
	 * name CREATOR.
	 */
	public static final Creator<ActivitiesListInfo> CREATOR = new Creator<ActivitiesListInfo>() {

		@Override
		public ActivitiesListInfo createFromParcel(Parcel source) {
			return new ActivitiesListInfo(source);
		}

		@Override
		public ActivitiesListInfo[] newArray(int size) {
			return new ActivitiesListInfo[size];
		}

	};

	/**
	 * Delegates all field mapping to parseActivitiesListInfo, which declares no JSONException, so
	 * this parse never actually throws one.
	 */
	public static final ItemParser BUILDER = new ItemParser() {

		@Override
		public ResultItem parse(JSONObject object) throws JSONException {
			ActivitiesListInfo activity = new ActivitiesListInfo();
			parseActivitiesListInfo(activity, object);
			return activity;
		}
	};

	/**
	 * 解析activity
	 */
	public static void parseActivitiesListInfo(ActivitiesListInfo activityInfo,
			JSONObject jsonObject) {
		// A missing or non-numeric activity_id gives -1, unlike every other int below, which falls
		// back to 0.
		activityInfo.setActivityId(jsonObject.optInt("activity_id",-1));
		// optString returns an empty string rather than null for a missing key, so each string set
		// here is non-null after parsing.
		activityInfo.setActivity_key(jsonObject.optString("activity_key"));
		activityInfo.setTitle(jsonObject.optString("title"));

		activityInfo.setActListsImage(jsonObject.optString("act_lists_image"));
		activityInfo.setActivity_image(jsonObject.optString("activity_image"));

		activityInfo.setPublication_image(jsonObject
				.optString("publication_image"));
		activityInfo.setImageUrl(jsonObject.optString("image_url"));

		activityInfo.setInfo(jsonObject.optString("info"));
		// type and status default to 0 when absent, so a stored 0 cannot be told apart from a
		// missing key.
		activityInfo.setType(jsonObject.optInt("type"));
		// The dates are read as plain ints with no unit conversion; a missing key gives 0.
		activityInfo.setDate_start(jsonObject.optInt("date_start"));
		activityInfo.setDate_end(jsonObject.optInt("date_end"));
		activityInfo.setStatus(jsonObject.optInt("status"));
		// sdeposit_type and sdeposit_rate are stored as ints, so optInt truncates a fractional
		// value such as 1.5 to 1.
		activityInfo.setSdepositType(jsonObject.optInt("sdeposit_type"));
		activityInfo.setSdepositRate(jsonObject.optInt("sdeposit_rate"));
		// optDouble with no default yields Double.NaN for a missing or non-numeric key, so
		// actSecurityDeposit can be NaN rather than 0.
		activityInfo.setActSecurityDeposit(jsonObject
				.optDouble("act_security_deposit"));

		// These four share fields use the same keys that ActivitiesListInfoV2 reads at its top
		// level.
		activityInfo.setShareInfo(jsonObject.optString("share_info"));
		activityInfo.setShareUrl(jsonObject.optString("share_url"));
		activityInfo.setShareImage(jsonObject.optString("share_image"));
		activityInfo.setShareTitle(jsonObject.optString("share_title"));
	}

	private String activity_key;
	private String title;
	private String activity_image;
	private String publication_image;
	private String info;
	private int type;
	private int date_start;
	private int date_end;
	private int status;
	private int sdepositType;
	private int sdepositRate;
	private double actSecurityDeposit;
	private String shareInfo;
	private String shareUrl;
	private String shareTitle;
	private int activityId;
	private String actListsImage;
	private String imageUrl;
	private String shareImage;

	/**
	 * Used by BUILDER and by ActivitiesListInfoV2. The fields keep Java defaults until
	 * parseActivitiesListInfo fills them, so activityId is 0 here, not -1.
	 */
	public ActivitiesListInfo() {
		super();
	}

	/**
	 * Reads the values back in exactly the order writeToParcel writes them: activityId, the key,
	 * the title, four image strings, info, six ints, the deposit double, then shareInfo, shareUrl,
	 * shareImage and shareTitle.
	 */
	protected ActivitiesListInfo(Parcel src) {
		this.activityId = src.readInt();
		this.activity_key = src.readString();
		this.title = src.readString();
		this.actListsImage = src.readString();

		this.activity_image = src.readString();
		this.publication_image = src.readString();
		this.imageUrl = src.readString();

		this.info = src.readString();
		this.type = src.readInt();
		this.date_start = src.readInt();
		this.date_end = src.readInt();
		this.status = src.readInt();
		this.sdepositType = src.readInt();
		this.sdepositRate = src.readInt();
		// This must be readDouble to match writeDouble; reading an int here would misalign every
		// string after it.
		this.actSecurityDeposit = src.readDouble();
		this.shareInfo = src.readString();
		this.shareUrl = src.readString();
		this.shareImage = src.readString();
		this.shareTitle = src.readString();
	}

	/**
	 * 序列化 实体对象
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A Parcel has no field names, so adding a field means writing it here and reading it at
		// the same position in the Parcel constructor.
		dest.writeInt(this.activityId);
		dest.writeString(this.activity_key);
		dest.writeString(this.title);
		dest.writeString(this.actListsImage);

		dest.writeString(this.activity_image);
		dest.writeString(this.publication_image);
		dest.writeString(this.imageUrl);

		dest.writeString(this.info);
		dest.writeInt(this.type);
		dest.writeInt(this.date_start);
		dest.writeInt(this.date_end);
		dest.writeInt(this.status);
		dest.writeInt(this.sdepositType);
		dest.writeInt(this.sdepositRate);
		dest.writeDouble(this.actSecurityDeposit);
		dest.writeString(this.shareInfo);
		dest.writeString(this.shareUrl);
		dest.writeString(this.shareImage);
		dest.writeString(this.shareTitle);

	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * @return the activity_key
	 */
	public String getActivity_key() {
		return activity_key;
	}

	/**
	 * @param activity_key
	 *            the activity_key to set
	 */
	public void setActivity_key(String activity_key) {
		this.activity_key = activity_key;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the activity_image
	 */
	public String getActivity_image() {
		return activity_image;
	}

	/**
	 * @param activity_image
	 *            the activity_image to set
	 */
	public void setActivity_image(String activity_image) {
		this.activity_image = activity_image;
	}

	/**
	 * @return the publication_image
	 */
	public String getPublication_image() {
		return publication_image;
	}

	/**
	 * @param publication_image
	 *            the publication_image to set
	 */
	public void setPublication_image(String publication_image) {
		this.publication_image = publication_image;
	}

	/**
	 * @return the shareTitle
	 */
	public String getShareTitle() {
		return shareTitle;
	}

	/**
	 * @param shareTitle
	 *            the shareTitle to set
	 */
	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	/**
	 * @return the info
	 */
	public String getInfo() {
		return info;
	}

	/**
	 * @param info
	 *            the info to set
	 */
	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the date_start
	 */
	public int getDate_start() {
		return date_start;
	}

	/**
	 * @param date_start
	 *            the date_start to set
	 */
	public void setDate_start(int date_start) {
		this.date_start = date_start;
	}

	/**
	 * @return the date_end
	 */
	public int getDate_end() {
		return date_end;
	}

	/**
	 * @param date_end
	 *            the date_end to set
	 */
	public void setDate_end(int date_end) {
		this.date_end = date_end;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the sdepositType
	 */
	public int getSdepositType() {
		return sdepositType;
	}

	/**
	 * @param sdepositType
	 *            the sdepositType to set
	 */
	public void setSdepositType(int sdepositType) {
		this.sdepositType = sdepositType;
	}

	/**
	 * @return the sdepositRate
	 */
	public int getSdepositRate() {
		return sdepositRate;
	}

	/**
	 * @param sdepositRate
	 *            the sdepositRate to set
	 */
	public void setSdepositRate(int sdepositRate) {
		this.sdepositRate = sdepositRate;
	}

	/**
	 * @return the actSecurityDeposit
	 */
	public double getActSecurityDeposit() {
		return actSecurityDeposit;
	}

	/**
	 * @param actSecurityDeposit
	 *            the actSecurityDeposit to set
	 */
	public void setActSecurityDeposit(double actSecurityDeposit) {
		this.actSecurityDeposit = actSecurityDeposit;
	}

	/**
	 * @return the shareInfo
	 */
	public String getShareInfo() {
		return shareInfo;
	}

	/**
	 * @param shareInfo
	 *            the shareInfo to set
	 */
	public void setShareInfo(String shareInfo) {
		this.shareInfo = shareInfo;
	}

	/**
	 * @return the shareUrl
	 */
	public String getShareUrl() {
		return shareUrl;
	}

	/**
	 * @param shareUrl
	 *            the shareUrl to set
	 */
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	/**
	 * @return the activityId
	 */
	public int getActivityId() {
		// After parsing this is -1 if activity_id was missing or non-numeric, and a parcel round
		// trip keeps that value.
		return activityId;
	}

	/**
	 * @param activityId
	 *            the activityId to set
	 */
	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public String getActListsImage() {
		return actListsImage;
	}

	public void setActListsImage(String actListsImage) {
		this.actListsImage = actListsImage;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getShareImage() {
		return shareImage;
	}

	public void setShareImage(String shareImage) {
		this.shareImage = shareImage;
	}

}
