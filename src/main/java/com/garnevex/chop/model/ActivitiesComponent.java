/*
 * Holds an image URL, a status and a product list, filled from JSON by the static BUILDER and
 * passed between Android components as a Parcelable through CREATOR. BUILDER reads every scalar
 * with opt getters, so a missing image_url becomes an empty string and a missing status becomes 0.
 * It builds productList only when product_list is present. The Parcel constructor must read
 * imageUrl, status and the list in exactly the order writeToParcel writes them, or every later
 * value shifts.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import http2.ItemParser;
import http2.ResultItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesComponent extends PlaceholderModel implements Parcelable,
		ResultItem {

	public static final Creator<ActivitiesComponent> CREATOR = new Creator<ActivitiesComponent>() {

		@Override
		public ActivitiesComponent createFromParcel(Parcel source) {
			return new ActivitiesComponent(source);
		}

		@Override
		public ActivitiesComponent[] newArray(int size) {
			return new ActivitiesComponent[size];
		}

	};

	public static final ItemParser BUILDER = new ItemParser() {
		@Override
		public ResultItem parse(JSONObject object) throws JSONException {
			ActivitiesComponent hotComponent = new ActivitiesComponent();
			hotComponent.imageUrl = object.optString("image_url");
			hotComponent.status = object.optInt("status");

			// object中product_list
			if (object.has("product_list")) {
				// The has() check guards getJSONArray, which throws when the key is absent;
				// without product_list the field stays null.
				hotComponent.productList = parseData(
						new ArrayList<ActivitiesComponent.ProductItem>(),
						object.getJSONArray("product_list"));
			}
			return hotComponent;
		}
	};
	private String imageUrl;
	private int status;
	private List<ProductItem> productList;

	public ActivitiesComponent() {
		super();
	}

	protected ActivitiesComponent(Parcel src) {
		imageUrl = src.readString();
		status = src.readInt();
		// Parcel.writeList writes -1 for a null list, and readList then adds nothing, so a null
		// productList comes back as an empty list here.
		productList = new ArrayList<ProductItem>();
		src.readList(productList, ProductItem.class.getClassLoader());
	}

	/** 序列化 实体 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageUrl);
		dest.writeInt(status);
		dest.writeList(productList);
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<ProductItem> getProductList() {
		return productList;
	}

	public void setProductList(List<ProductItem> productList) {
		this.productList = productList;
	}

	/**
	 * Serializable rather than Parcelable, which lets writeList store each item as a serialized
	 * value.
	 */
	public static class ProductItem implements Serializable {
		private long productId;
		private String productImage;

		public long getProductId() {
			return productId;
		}

		public void setProductId(long productId) {
			this.productId = productId;
		}

		public String getProductImage() {
			return productImage;
		}

		public void setProductImage(String productImage) {
			this.productImage = productImage;
		}

	}

	// 解析productList中的实体
	private static List<ProductItem> parseData(
			ArrayList<ActivitiesComponent.ProductItem> products, JSONArray array)
			throws JSONException {
		// Fills and returns the list it is given; a null or empty array leaves it empty.
		// getJSONObject throws JSONException for an element that is not an object, and a missing
		// product_id gives 0.
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				ProductItem productItem = new ProductItem();
				productItem.setProductId(array.getJSONObject(i).optLong(
						"product_id"));
				productItem.setProductImage(array.getJSONObject(i).optString(
						"product_image"));
				products.add(productItem);
			}
		}
		return products;
	}

}
