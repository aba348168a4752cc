/*
 * Holds one store's details for the component-store kind, with extra figures such as today's and
 * this month's income, uv, monthly orders, quantity and balance. jsonParser builds it from a JSON
 * object and reads the money figures as strings through NumberUtils.optPrice. CREATOR rebuilds it
 * from a Parcel. The store id lives in its own storeId field, which getIndex, setIndex and getId
 * all route to. writeToParcel and readFromParcel share one field order.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.NumberUtils;
import http2.ItemParser;
import http2.ResultItem;

public class ComponentStoreDetails extends StoreDetail implements Parcelable,
		AddressInfo {
	/**
	 * Missing keys do not fail the parse, because optInt, optLong and optString fall back to 0 or
	 * an empty string.
	 */
	public static final ItemParser jsonParser = new ItemParser() {

		@Override
		public Object parse(JSONObject json) throws JSONException {
			return parseItem(json);
		}

		public ResultItem parseItem(JSONObject json) throws JSONException {
			ComponentStoreDetails item = new ComponentStoreDetails();

			// JSON keys map to differently named setters, partly as in ChopStoreDetatils.
			// "comment_sum" goes to score, "name" to address, "intro" to storeName, "rate" to
			// distance, "web_url" to region, "uid" to sales and "is_collected" to count.
			item.setScore(json.optInt("comment_sum"));
			item.setOnSaleSum(json.optInt("on_sale_sum"));
			item.setBuySum(json.optInt("buy_sum"));

			// setIndex is overridden below, so "store_id" is stored in storeId rather than in the
			// inherited index.
			item.setIndex(json.optInt("store_id"));
			item.setAddress(json.optString("name"));
			item.setLogo(json.optString("logo"));
			item.setCity(json.optString("city"));
			item.setProvince(json.optString("province"));
			item.setCounty(json.optString("county"));

			item.setStoreName(json.optString("intro"));
			item.setPhone(json.optString("tel"));

			// Here "sales_count" is stored through setRating, not a sales-count field, and it is
			// parceled as rating.
			item.setRating(json.optInt("sales_count"));
			item.setDistance(json.optInt("rate"));
			item.setRegion(json.optString("web_url"));
			item.setSales(json.optInt("uid"));
			item.setCount(json.optInt("is_collected"));

			// The three money values come through NumberUtils.optPrice and are kept as Strings,
			// while uv is read as a long.
			item.setIncomeToday(NumberUtils.optPrice(json, "income_today"));
			item.setUv(json.optLong("uv"));
			item.setOrdersMonth(json.optInt("orders_month"));
			item.setIncomeMonth(NumberUtils.optPrice(json, "income_month"));
			item.setQuantity(json.optInt("quantity"));
			item.setBalance(NumberUtils.optPrice(json, "balance"));

			item.setWebsite(json.optString("share_info"));
			item.setDescription(json.optString("share_url"));
			item.setOpenHours(json.optString("share_image"));
			item.setUrl(json.optString("share_title"));

			return item;
		}
	};
	public static final Parcelable.Creator<ComponentStoreDetails> CREATOR = new Parcelable.Creator<ComponentStoreDetails>() {
		@Override
		public ComponentStoreDetails createFromParcel(Parcel source) {
			return new ComponentStoreDetails(source);
		}

		@Override
		public ComponentStoreDetails[] newArray(int size) {
			return new ComponentStoreDetails[size];
		}
	};
	private int onSaleSum;
	private int buySum;
	private int storeId;
	private String province;
	private String city;
	private String county;
	private int quantity;
	private String balance;
	/**
	 * jsonParser does not fill purchaseCount; it changes through setPurchaseCount or
	 * readFromParcel.
	 */
	private int purchaseCount;
	private String incomeToday;
	private long uv;
	private int ordersMonth;
	private String incomeMonth;

	public ComponentStoreDetails() {

	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	protected ComponentStoreDetails(Parcel in) {
		readFromParcel(in);
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * getIndex, setIndex and getId all use storeId, so within this class the id never passes
	 * through the inherited index field.
	 */
	@Override
	public int getIndex() {
		return storeId;
	}

	@Override
	public void setIndex(int id) {
		this.storeId = id;
	}

	/**
	 * Returns 2 for this kind of store, where ChopStoreDetatils returns 1.
	 */
	@Override
	public int getStoreType() {
		return 2;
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

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getOnSaleSum() {
		return onSaleSum;
	}

	public void setOnSaleSum(int onSaleSum) {
		this.onSaleSum = onSaleSum;
	}

	public int getBuySum() {
		return buySum;
	}

	public void setBuySum(int buySum) {
		this.buySum = buySum;
	}

	@Override
	public String getTitle() {
		return address;
	}

	@Override
	public String getContent() {
		return phone;
	}

	@Override
	public String getCategory() {
		return null;
	}

	@Override
	public long getId() {
		return storeId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getPurchaseCount() {
		return purchaseCount;
	}

	public void setPurchaseCount(int purchaseCount) {
		this.purchaseCount = purchaseCount;
	}

	public String getIncomeToday() {
		return incomeToday;
	}

	public void setIncomeToday(String incomeToday) {
		this.incomeToday = incomeToday;
	}

	public long getUv() {
		return uv;
	}

	public void setUv(long uv) {
		this.uv = uv;
	}

	public int getOrdersMonth() {
		return ordersMonth;
	}

	public void setOrdersMonth(int ordersMonth) {
		this.ordersMonth = ordersMonth;
	}

	public String getIncomeMonth() {
		return incomeMonth;
	}

	public void setIncomeMonth(String incomeMonth) {
		this.incomeMonth = incomeMonth;
	}

	/**
	 * storeId is written where the base class writes index. The order must match readFromParcel: 9
	 * leading values, 7 ints, 7 statistics, 4 share strings.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.storeId);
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
		dest.writeInt(this.onSaleSum);
		dest.writeInt(this.buySum);
		dest.writeInt(this.sales);
		dest.writeInt(this.rating);
		dest.writeInt(this.count);

		dest.writeInt(this.purchaseCount);
		dest.writeString(this.incomeToday);
		dest.writeLong(this.uv);
		dest.writeInt(this.ordersMonth);
		dest.writeString(this.incomeMonth);
		dest.writeInt(this.quantity);
		dest.writeString(this.balance);
		
		dest.writeString(this.website);
		dest.writeString(this.description);
		dest.writeString(this.openHours);
		dest.writeString(this.url);

	}

	/**
	 * Mirrors writeToParcel value by value. For example, the long uv sits between the string
	 * incomeToday and the int ordersMonth, and reading it with readInt would misalign everything
	 * after it.
	 */
	private void readFromParcel(Parcel source) {
		this.storeId = source.readInt();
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
		this.onSaleSum = source.readInt();
		this.buySum = source.readInt();
		this.sales = source.readInt();
		this.rating = source.readInt();
		this.count = source.readInt();

		this.purchaseCount = source.readInt();
		this.incomeToday = source.readString();
		this.uv = source.readLong();
		this.ordersMonth = source.readInt();
		this.incomeMonth = source.readString();
		this.quantity = source.readInt();
		this.balance = source.readString();
		
		this.website = source.readString();
		this.description = source.readString();
		this.openHours = source.readString();
		this.url = source.readString();

	}
}
