/*
 * Two-counter result, product count and quantity, with a shared parser that fills it from a JSON
 * object.
 */
package com.garnevex.chop.model;

import org.json.JSONException;
import org.json.JSONObject;

import http2.ItemParser;
import http2.ResultItem;

public class ProductCount implements ResultItem {
    private int proNum;
    private int quantity;

    public int getProNum() {
        return proNum;
    }

    public void setProNum(final int proNum) {
        this.proNum = proNum;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(final int quantity) {
        this.quantity = quantity;
    }

    public static final ItemParser parser = new ItemParser() {
        @Override
        public Object parse(final JSONObject json) throws JSONException {
            return parseCount(json);
        }
        
        // Always returns a new object, and absent keys leave 0, so {"pro_num":3} gives proNum 3
        // and quantity 0. json must be non-null, and a present but non-numeric value makes getInt
        // throw JSONException out of parse.
        public ResultItem parseCount(final JSONObject json) throws JSONException {
            ProductCount count = new ProductCount();
            if (json.has("pro_num")) {
                count.setProNum(json.getInt("pro_num"));
            }
            if (json.has("quantity")) {
                count.setQuantity(json.getInt("quantity"));
            }
            return count;
        }
    };
}
