/*
 * Holds one collected item that can be passed between screens through a Parcel and viewed as a
 * ProductItem, an AddressInfo and a ResultItem. Callers fill instances with setters, or CREATOR
 * rebuilds them through readFromParcel; no JSON parser is defined here. All twenty-three fields
 * are parceled, and writeToParcel and readFromParcel list them in one shared order. Equality
 * depends on collectionId alone.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garnevex.chop.model.home.ProductItem;

import http2.ResultItem;

public class CollectionDetails implements Parcelable, ProductItem,
		AddressInfo, ResultItem {

	public static final Parcelable.Creator<CollectionDetails> CREATOR = new Parcelable.Creator<CollectionDetails>() {
		@Override
		public CollectionDetails createFromParcel(Parcel source) {
			return new CollectionDetails(source);
		}

		@Override
		public CollectionDetails[] newArray(int size) {
			return new CollectionDetails[size];
		}
	};
	/**
	 * addTime and updateTime are longs and travel with writeLong/readLong. Reading either with
	 * readInt would take four of its eight bytes and misalign every later value.
	 */
	private long addTime;
	private int bidId;
	private String province;
	private String city;
	private String county;
	private String title;
	private String introduction;
	private String brand;
	private double amount;
	private int quantity;
	private int rate;
	private long updateTime;
	private String shareInfo;
	private String logo;
	private String shareImage;
	private String shareUrl;
	private int salesCount;
	private int commentSum;
	private String webUrl;
	private int orderCount;
	private int buyCount;
	private int type;
	private int collectionId;

	public CollectionDetails() {

	}

	/**
	 * Private, so outside this class only CREATOR builds an instance from a parcel.
	 */
	private CollectionDetails(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	@Override
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	@Override
	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public int getBidId() {
		return bidId;
	}

	public void setBidId(int bidId) {
		this.bidId = bidId;
	}

	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * getContent, getCategory and getId return fixed values (null, null and 0) whatever the fields
	 * hold. The identifying number is collectionId, read through getCollectionId and used by
	 * equals.
	 */
	@Override
	public String getContent() {
		return null;
	}

	@Override
	public String getCategory() {
		return null;
	}

	@Override
	public long getId() {
		return 0;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getShareInfo() {
		return shareInfo;
	}

	public void setShareInfo(String shareInfo) {
		this.shareInfo = shareInfo;
	}

	@Override
	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getShareImage() {
		return shareImage;
	}

	public void setShareImage(String shareImage) {
		this.shareImage = shareImage;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public int getSalesCount() {
		return salesCount;
	}

	public void setSalesCount(int salesCount) {
		this.salesCount = salesCount;
	}

	public int getCommentSum() {
		return commentSum;
	}

	public void setCommentSum(int commentSum) {
		this.commentSum = commentSum;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getWebUrl() {
		return webUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads the long addTime, then bidId and six strings. After those come the double amount, two
	 * ints, the long updateTime, four strings, two ints and webUrl, then the four trailing ints,
	 * exactly as writeToParcel writes them.
	 */
	private void readFromParcel(Parcel source) {
		this.addTime = source.readLong();
		this.bidId = source.readInt();
		this.province = source.readString();
		this.city = source.readString();
		this.county = source.readString();
		this.title = source.readString();
		this.introduction = source.readString();
		this.brand = source.readString();
		this.amount = source.readDouble();
		this.quantity = source.readInt();
		this.rate = source.readInt();
		this.updateTime = source.readLong();
		this.shareInfo = source.readString();
		this.logo = source.readString();
		this.shareImage = source.readString();
		this.shareUrl = source.readString();
		this.salesCount = source.readInt();
		this.commentSum = source.readInt();
		this.webUrl = source.readString();
		this.orderCount = source.readInt();
		this.buyCount = source.readInt();
		this.type = source.readInt();
		this.collectionId = source.readInt();
	}

	/**
	 * A field added here needs a matching read at the same position in readFromParcel. The last
	 * four ints come after webUrl on both sides.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.addTime);
		dest.writeInt(this.bidId);
		dest.writeString(this.province);
		dest.writeString(this.city);
		dest.writeString(this.county);
		dest.writeString(this.title);
		dest.writeString(this.introduction);
		dest.writeString(this.brand);
		dest.writeDouble(this.amount);
		dest.writeInt(this.quantity);
		dest.writeInt(this.rate);
		dest.writeLong(this.updateTime);
		dest.writeString(this.shareInfo);
		dest.writeString(this.logo);
		dest.writeString(this.shareImage);
		dest.writeString(this.shareUrl);
		dest.writeInt(this.salesCount);
		dest.writeInt(this.commentSum);
		dest.writeString(this.webUrl);

		dest.writeInt(this.orderCount);
		dest.writeInt(this.buyCount);
		dest.writeInt(this.type);
		dest.writeInt(this.collectionId);
	}

	public int getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}

	public int getBuyCount() {
		return buyCount;
	}

	public void setBuyCount(int buyCount) {
		this.buyCount = buyCount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(int collectionId) {
		this.collectionId = collectionId;
	}

	/**
	 * Items with equal collectionId are equal even when every other field differs; for example,
	 * two items with id 7 and different titles compare equal. A null argument or another type
	 * fails the instanceof check and gives false.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof CollectionDetails) {
			CollectionDetails another = (CollectionDetails) o;
			if (this.collectionId == another.getCollectionId()) {
				return true;
			}
		}
		return false;
	}
}
