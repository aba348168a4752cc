/*
 * Turns the cart checkout preview JSON into a delivery address plus one OrderInfo2 per store, each
 * holding its CartItem lines. BUILDER reads the address keys and hands "store_list" to
 * parseStores, which walks the stores and their "product_list" entries in server order. The parsed
 * list replaces the default one, and getStoreList returns that live list, so every caller sees and
 * can change the same instance.
 */
package com.garnevex.chop.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import http2.ItemParser;
import http2.ResultItem;

/**
 * 购物车结算预览: one OrderInfo2 per store (with its cart lines) and the delivery address.
 */
public class OrderPayInfo implements ResultItem {
    private String addressUser;
    private String addressTel;
    private String address;

    public OrderPayInfo() {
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

    /**
     * Starts empty rather than null, and parseStores also returns an empty list when the key is
     * missing, so callers can iterate without a null check.
     */
    private List<OrderInfo2> storeList = new ArrayList<OrderInfo2>();

    public List<OrderInfo2> getStoreList() {
        return storeList;
    }

    /** Reads "store_list": per store its totals and its "product_list" lines. */
    private static List<OrderInfo2> parseStores(JSONArray stores) throws JSONException {
        List<OrderInfo2> list = new ArrayList<OrderInfo2>();
        // The null check in the loop condition covers optJSONArray returning null for a missing or
        // non-array "store_list".
        for (int i = 0; stores != null && i < stores.length(); i++) {
            JSONObject obj = stores.getJSONObject(i);
            OrderInfo2 store = new OrderInfo2();
            // OrderPayAdapter and OrderPayPresenter read the store's fields under these names: the
            // product type as orderId (2, parts, goes by express), the store id as quantity, the
            // store name as orderNo and the postage as totalPrice.
            store.setOrderId(obj.optInt("product_type"));
            store.setUid(obj.optInt("sell_uid"));
            store.setQuantity(obj.optInt("store_id"));
            store.setOrderNo(obj.optString("store_name", null));
            store.setTotalPrice(obj.optDouble("postage", 0));
            // pay_amount and postage default to 0, so a store without them shows 0 rather than
            // failing.
            store.setPayAmount(obj.optDouble("pay_amount", 0));
            store.setRemark(obj.optString("remark", null));
            List<CartItem> items = new ArrayList<CartItem>();
            JSONArray products = obj.optJSONArray("product_list");
            for (int j = 0; products != null && j < products.length(); j++) {
                // A non-object entry throws JSONException, which ends the whole parse.
                JSONObject p = products.getJSONObject(j);
                CartItem item = new CartItem();
                item.setItemId(p.optInt("mall_cart_id"));
                item.setTitle(p.optString("title", null));
                item.setPrice(p.optDouble("price", 0));
                item.setQuantity(p.optInt("pro_num"));
                item.setImage(p.optString("image", null));
                item.setInfo(p.optString("image", null)); // OrderPayAdapter shows the picture from info
                items.add(item);
            }
            store.setItems(items);
            // The count follows the number of parsed lines, not their pro_num: two lines of 3 each
            // give a count of 2.
            store.setCount(items.size());
            list.add(store);
        }
        return list;
    }

    public static final ItemParser BUILDER = new ItemParser() {
        @Override
        public ResultItem parse(JSONObject json) throws JSONException {
            OrderPayInfo item = new OrderPayInfo();
            item.addressUser = json.optString("address_user", null);
            item.addressTel = json.optString("address_tel", null);
            item.address = json.optString("address", null);
            item.storeList = parseStores(json.optJSONArray("store_list"));
            return item;
        }
    };
}
