/*
 * Holds one record with a bid id, user id, status, add time, message, contact name and contact
 * phone. jsonParser builds it from JSON and CREATOR builds it from a Parcel. Both paths handle the
 * same seven fields but in different orders. Only the parcel order must match, between the Parcel
 * constructor and writeToParcel.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import http2.ItemParser;
import http2.ResultItem;

public class ComponentWantBuy implements ResultItem, Parcelable {
	public static final Parcelable.Creator<ComponentWantBuy> CREATOR = new Parcelable.Creator<ComponentWantBuy>() {
		@Override
		public ComponentWantBuy createFromParcel(Parcel source) {
			return new ComponentWantBuy(source);
		}

		@Override
		public ComponentWantBuy[] newArray(int size) {
			return new ComponentWantBuy[size];
		}
	};
	public static final ItemParser jsonParser = new ItemParser() {
		@Override
		public Object parse(JSONObject json) throws JSONException {
			return parseItem(json);
		}

		// optInt and optString do not throw for a missing key, so an absent field becomes 0 or an
		// empty string instead of failing the parse.
		public ResultItem parseItem(JSONObject json) throws JSONException {
			ComponentWantBuy item = new ComponentWantBuy();
			// add_time is read with optInt and kept as an int, so a JSON number outside int range
			// is narrowed by optInt rather than rejected.
			item.setAddTime(json.optInt("add_time"));
			item.setBidId(json.optInt("bid_id"));
			
			item.setUid(json.optInt("uid"));
			item.setStatus(json.optInt("status"));
			// "contact_user" is stored as contactUser and "contact_phone" as contactPhone.
			item.setContactUser(json.optString("contact_user"));
			item.setContactPhone(json.optString("contact_phone"));
			
			item.setMessage(json.optString("message"));
			return item;
		}
	};
	private int uid;
	private int bidId;
	private int addTime;
	private int status;
	private String message;
	private String contactUser;
	private String contactPhone;

	public ComponentWantBuy() {}

	/**
	 * Reads four ints (uid, bidId, addTime, status), then the strings message, contactUser and
	 * contactPhone, the sequence writeToParcel writes. Reordering one side without the other moves
	 * values into the wrong fields.
	 */
	protected ComponentWantBuy(Parcel in) {
		this.uid = in.readInt();
		this.bidId = in.readInt();
		this.addTime = in.readInt();
		this.status = in.readInt();
		this.message = in.readString();
		this.contactUser = in.readString();
		this.contactPhone = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.uid); 
		dest.writeInt(this.bidId);
		dest.writeInt(this.addTime);
		dest.writeInt(this.status);
		dest.writeString(this.message);
		dest.writeString(this.contactUser);
		dest.writeString(this.contactPhone);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getBidId() {
		return bidId;
	}

	public void setBidId(int bidId) {
		this.bidId = bidId;
	}

	public int getAddTime() {
		return addTime;
	}

	public void setAddTime(int addTime) {
		this.addTime = addTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getContactUser() {
		return contactUser;
	}

	public void setContactUser(String contactUser) {
		this.contactUser = contactUser;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
