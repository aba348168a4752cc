/*
 * Describes the buy-now order preview, parsed from one server JSON object by BUILDER, which fills
 * every field directly. Most fields are read-only afterwards; only the count, total price and
 * address fields have setters, so a screen can change the count or the chosen address and store a
 * recalculated total without parsing again. The class does no arithmetic itself: totalPrice is
 * whatever the server sent or the caller last set.
 */
package com.garnevex.chop.model;

import org.json.JSONException;
import org.json.JSONObject;

import http2.ItemParser;
import http2.ResultItem;

/**
 * 立即购买预览: the product, its seller, the count and prices, and the delivery address.
 */
public class OrderImmediatelyInfo implements ResultItem {
    private long productId;
    private int productType;
    private String name;//商品名
    private String image;
    private String storeId;
    private String storeName;
    private String sellUid;
    /**
     * The stock in quantity is read separately, so this count is not capped here; a caller that
     * changes it through setProNum must check it against getQuantity itself.
     */
    private int proNum;//购买数量
    private double proPrice;//单价
    private int quantity;//库存
    /**
     * Postage stays as text, so a total derived from it needs parsing by the caller; a missing key
     * leaves it null.
     */
    private String postage;//运费
    private double totalPrice;
    private int logisticsMode;//物流方式
    private String addressUser;
    private String addressTel;
    private String address;

    public OrderImmediatelyInfo() {
    }

    public long getProductId() {
        return productId;
    }

    public int getProductType() {
        return productType;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getSellUid() {
        return sellUid;
    }

    public int getProNum() {
        return proNum;
    }

    public void setProNum(int proNum) {
        this.proNum = proNum;
    }

    public double getProPrice() {
        return proPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getPostage() {
        return postage;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public int getLogisticsMode() {
        return logisticsMode;
    }

    public String getAddressUser() {
        return addressUser;
    }

    public void setAddressUser(String addressUser) {
        this.addressUser = addressUser;
    }

    public String getAddressTel() {
        return addressTel;
    }

    public void setAddressTel(String addressTel) {
        this.addressTel = addressTel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public static final ItemParser BUILDER = new ItemParser() {
        @Override
        public ResultItem parse(JSONObject json) throws JSONException {
            OrderImmediatelyInfo item = new OrderImmediatelyInfo();
            // Missing numeric keys become 0 through optLong and optInt rather than failing, so a
            // product id of 0 means the server sent none.
            item.productId = json.optLong("product_id");
            item.productType = json.optInt("product_type");
            item.name = json.optString("name", null);
            item.image = json.optString("image", null);
            item.storeId = json.optString("store_id", null);
            item.storeName = json.optString("store_name", null);
            item.sellUid = json.optString("sell_uid", null);
            item.proNum = json.optInt("pro_num");
            // optDouble with fallback 0 returns 0 when the value is absent, while a numeric string
            // such as "12.5" is still read as 12.5.
            item.proPrice = json.optDouble("pro_price", 0);
            item.quantity = json.optInt("quantity");
            item.postage = json.optString("postage", null);
            item.totalPrice = json.optDouble("total_price", 0);
            item.logisticsMode = json.optInt("logistics_mode");
            item.addressUser = json.optString("address_user", null);
            item.addressTel = json.optString("address_tel", null);
            item.address = json.optString("address", null);
            return item;
        }
    };
}
