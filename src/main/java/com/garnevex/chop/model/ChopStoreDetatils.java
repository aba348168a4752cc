/*
 * Holds one store's details for the chop-store kind. jsonParser builds it from a JSON object and
 * CREATOR rebuilds it from a Parcel. Address, logo, phone and the share strings sit in the
 * inherited StoreDetail fields. This class adds the personal and chop-car flags, the sales count,
 * and the province, city and county that back AddressInfo. writeToParcel and readFromParcel must
 * move the same fields in the same order, so a new field has to be added to both at the same
 * position.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import http2.ItemParser;
import http2.ResultItem;

public class ChopStoreDetatils extends StoreDetail implements Parcelable,
		AddressInfo {
	/**
	 * Each call fills a fresh instance field by field. The opt* reads do not throw on a missing
	 * key: they give 0 for ints and an empty string for strings, so a sparse object still yields
	 * an item.
	 */
	public static final ItemParser jsonParser = new ItemParser() {

		@Override
		public Object parse(JSONObject json) throws JSONException {
			return parseItem(json);
		}

		public ResultItem parseItem(JSONObject json) throws JSONException {
			ChopStoreDetatils item = new ChopStoreDetatils();
			
			// JSON keys and setter names differ. "is_collected" goes to count, "comment_sum" to
			// score, "name" to address, "intro" to storeName, "rate" to distance, "web_url" to
			// region and "uid" to sales. The getters below read these same fields.
			item.setPersonal(json.optInt("is_personal"));
			item.setChopCar(json.optInt("is_chop_car"));
			item.setCount(json.optInt("is_collected"));
			item.setScore(json.optInt("comment_sum"));
			item.setIndex(json.optInt("store_id"));
			item.setAddress(json.optString("name"));
			item.setLogo(json.optString("logo"));
			item.setCity(json.optString("city"));
			item.setProvince(json.optString("province"));
			item.setCounty(json.optString("county"));
			item.setStoreName(json.optString("intro"));
			item.setPhone(json.optString("tel"));
			item.setSalesCount(json.optInt("sales_count"));
			item.setDistance(json.optInt("rate"));
			item.setRegion(json.optString("web_url"));
			item.setSales(json.optInt("uid"));
			item.setCounty(json.optString("county"));

			// The four share keys land in website, description, openHours and url, in that order,
			// and the parcel code moves these four fields last.
			item.setWebsite(json.optString("share_info"));
			item.setDescription(json.optString("share_url"));
			item.setOpenHours(json.optString("share_image"));
			item.setUrl(json.optString("share_title"));

			return item;
		}
	};
	public static final Parcelable.Creator<ChopStoreDetatils> CREATOR = new Parcelable.Creator<ChopStoreDetatils>() {
		@Override
		public ChopStoreDetatils createFromParcel(Parcel source) {
			return new ChopStoreDetatils(source);
		}

		@Override
		public ChopStoreDetatils[] newArray(int size) {
			return new ChopStoreDetatils[size];
		}
	};
	private int personal;
	private int chopCar;
	private int salesCount;
	private String province;
	private String city;
	private String county;

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public int getSalesCount() {
		return salesCount;
	}

	public void setSalesCount(int salesCount) {
		this.salesCount = salesCount;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int isPersonal() {
		return personal;
	}

	public void setPersonal(int personal) {
		this.personal = personal;
	}

	public int isChopCar() {
		return chopCar;
	}

	public void setChopCar(int chopCar) {
		this.chopCar = chopCar;
	}

	/**
	 * Returns 1 for this kind of store, where ComponentStoreDetails returns 2.
	 */
	@Override
	public int getStoreType() {
		return 1;
	}

	/**
	 * The title is the address field, which holds the JSON "name", and the content below is the
	 * phone, which holds "tel".
	 */
	@Override
	public String getTitle() {
		return address;
	}

	@Override
	public String getContent() {
		return this.phone;
	}

	@Override
	public String getCategory() {
		return null;
	}

	/**
	 * Widens the int index, which holds "store_id", to a long.
	 */
	@Override
	public long getId() {
		return this.index;
	}

	@Override
	public String getProvince() {
		return this.province;
	}

	@Override
	public String getCity() {
		return this.city;
	}

	@Override
	public String getCounty() {
		return this.county;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The int index goes first and the four share strings go last. readFromParcel consumes exactly
	 * this sequence, and a mismatch at one position would shift every later value into the wrong
	 * field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.index);
		dest.writeString(this.address);
		dest.writeString(this.logo);
		dest.writeString(this.phone);
		dest.writeString(this.storeName);
		dest.writeString(this.region);
		dest.writeString(this.city);
		dest.writeString(this.province);
		dest.writeString(this.county);
		
		dest.writeInt(this.score);
		dest.writeInt(this.distance);
		dest.writeInt(this.salesCount);
		dest.writeInt(this.personal);
		dest.writeInt(this.chopCar);
		dest.writeInt(this.sales);
		dest.writeInt(this.count);
		
		dest.writeString(this.website);
		dest.writeString(this.description);
		dest.writeString(this.openHours);
		dest.writeString(this.url);
	}

	/**
	 * Reads in the same order writeToParcel writes: 9 leading values, 7 ints, then 4 strings.
	 */
	private void readFromParcel(Parcel source) {
		this.index = source.readInt();
		this.address = source.readString();
		this.logo = source.readString();
		this.phone = source.readString();
		this.storeName = source.readString();
		this.region = source.readString();
		this.city = source.readString();
		this.province = source.readString();
		this.county = source.readString();
		
		this.score = source.readInt();
		this.distance = source.readInt();
		this.salesCount = source.readInt();
		this.personal = source.readInt();
		this.chopCar = source.readInt();
		this.sales = source.readInt();
		this.count = source.readInt();
		
		this.website = source.readString();
		this.description = source.readString();
		this.openHours = source.readString();
		this.url = source.readString();
	}

	public ChopStoreDetatils() {

	}

	/**
	 * Used by CREATOR; every field it restores comes from readFromParcel.
	 */
	protected ChopStoreDetatils(Parcel in) {
		readFromParcel(in);
	}
}
