/*
 * Holds an entry with an id, code, name, sort value and version. jsonParser builds it from JSON
 * and CREATOR builds it from a Parcel. The parser sets a field only when its key is present. The
 * parcel methods move the three ints before the two strings.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import http2.ItemParser;
import http2.ResultItem;

public class ExpressListBean implements Parcelable, ResultItem {
	public static final Parcelable.Creator<ExpressListBean> CREATOR = new Parcelable.Creator<ExpressListBean>() {
		@Override
		public ExpressListBean createFromParcel(Parcel source) {
			return new ExpressListBean(source);
		}

		@Override
		public ExpressListBean[] newArray(int size) {
			return new ExpressListBean[size];
		}
	};
	public static final ItemParser jsonParser = new ItemParser() {
		@Override
		public Object parse(JSONObject json) throws JSONException {
			return parseItem(json);
		}

		public ResultItem parseItem(JSONObject json) throws JSONException {
			ExpressListBean item = new ExpressListBean();
			// The has() checks keep a missing "code" or "name" as null instead of the empty string
			// optString would return. For the int keys a missing value ends as 0 either way.
			if (json.has("id"))
				item.setId(json.optInt("id"));
			if (json.has("sort"))
				item.setSort(json.optInt("sort"));
			if (json.has("version"))
				item.setVersion(json.optInt("version"));
			if (json.has("code"))
				item.setCode(json.optString("code"));
			if (json.has("name"))
				item.setName(json.optString("name"));
			return item;
		}
	};
	private int id;
	private String code;
	private String name; 
	private int sort;
	private int version;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
 
	public ExpressListBean() {

	}

	private ExpressListBean(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Follows writeToParcel's order of id, sort, version, code, name, which differs from the field
	 * declaration order, so both methods must change together.
	 */
	private void readFromParcel(Parcel source) {
		this.id = source.readInt();
		this.sort = source.readInt();
		this.version = source.readInt();
		this.code = source.readString();
		this.name = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.sort);
		dest.writeInt(this.version);
		dest.writeString(this.code);
		dest.writeString(this.name);
	}
}
