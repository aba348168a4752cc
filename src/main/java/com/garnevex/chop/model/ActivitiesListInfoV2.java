/*
 * Wraps four share strings and a list of ActivitiesListInfo entries parsed from one JSON object.
 * BUILDER reads the share strings with optString. Only when activity_list is present does it
 * convert each array element into a fresh instance through
 * ActivitiesListInfo.parseActivitiesListInfo. Parcelling writes the list as a typed list that is
 * read back with ActivitiesListInfo.CREATOR, so the element class's own parcel order must also
 * stay consistent.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import http2.ItemParser;
import http2.ResultItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesListInfoV2 extends PlaceholderModel implements
		Parcelable, ResultItem {
	public static final Creator<ActivitiesListInfoV2> CREATOR = new Creator<ActivitiesListInfoV2>() {

		@Override
		public ActivitiesListInfoV2 createFromParcel(Parcel source) {
			return new ActivitiesListInfoV2(source);
		}

		@Override
		public ActivitiesListInfoV2[] newArray(int size) {
			return new ActivitiesListInfoV2[size];
		}

	};

	public static final ItemParser BUILDER = new ItemParser() {

		@Override
		public ResultItem parse(JSONObject object) throws JSONException {
			ActivitiesListInfoV2 activity = new ActivitiesListInfoV2();

			activity.shareInfo = object.optString("share_info");
			activity.shareUrl = object.optString("share_url");
			activity.shareImage = object.optString("share_image");
			activity.shareTitle = object.optString("share_title");

			// Without activity_list the list stays null; getJSONArray throws JSONException if the
			// key holds something other than an array.
			if (object.has("activity_list")) {
				activity.activitiesList = parseData(
						new ArrayList<ActivitiesListInfo>(),
						object.getJSONArray("activity_list"));
			}
			return activity;
		}
	};

	public ActivitiesListInfoV2() {
		super();
	}

	protected ActivitiesListInfoV2(Parcel src) {
		this.shareInfo = src.readString();
		this.shareUrl = src.readString();
		this.shareImage = src.readString();
		// This read must stay fourth, between shareImage and shareTitle, to match writeToParcel.
		// createTypedArrayList returns null when the list was written as null, so a missing list
		// comes back as null.
		this.activitiesList = src.createTypedArrayList(ActivitiesListInfo.CREATOR);
		this.shareTitle = src.readString();
		
	}

	/**
	 * 序列化 实体对象
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.shareInfo);
		dest.writeString(this.shareUrl);
		dest.writeString(this.shareImage);
		dest.writeTypedList(this.activitiesList);
		dest.writeString(this.shareTitle);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private String shareTitle;
	private String shareInfo;
	private String shareUrl;
	private String shareImage;
	/**
	 * Package-private, unlike the other fields, so classes in this package can set it directly.
	 */
	List<ActivitiesListInfo> activitiesList;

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
	 * @return the shareImage
	 */
	public String getShareImage() {
		return shareImage;
	}

	/**
	 * @param shareImage
	 *            the shareImage to set
	 */
	public void setShareImage(String shareImage) {
		this.shareImage = shareImage;
	}

	/**
	 * @return the activitiesList
	 */
	public List<ActivitiesListInfo> getActivitiesList() {
		return activitiesList;
	}

	/**
	 * @param activitiesList
	 *            the activitiesList to set
	 */
	public void setActivitiesList(List<ActivitiesListInfo> activitiesList) {
		this.activitiesList = activitiesList;
	}

	private static List<ActivitiesListInfo> parseData(
			ArrayList<ActivitiesListInfo> list, JSONArray array)
			throws JSONException {
		// Appends to the given list and returns it, and a null or empty array returns it
		// unchanged. Elements are parsed with opt getters, so only a non-object element makes
		// getJSONObject throw.
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				ActivitiesListInfo activity = new ActivitiesListInfo();
				ActivitiesListInfo.parseActivitiesListInfo(activity,
						array.getJSONObject(i));
				list.add(activity);
			}
		}
		return list;
	}

}
