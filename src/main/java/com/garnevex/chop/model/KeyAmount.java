/*
 * Holds one search suggestion, built only by the parser, which fills the private fields directly
 * because the class has no setters.
 */
package com.garnevex.chop.model;

import org.json.JSONException;
import org.json.JSONObject;

import http2.ItemParser;
import http2.ResultItem;

/**
 * 搜索联想: a suggested keyword and how many products it finds.
 */
public class KeyAmount implements ResultItem {
    private String key;
    private int amount;//搜索结果数

    public KeyAmount() {
    }

    public String getKey() {
        return key;
    }

    public int getAmount() {
        return amount;
    }

    public static final ItemParser parser = new ItemParser() {
        @Override
        public ResultItem parse(JSONObject json) throws JSONException {
            KeyAmount item = new KeyAmount();
            item.key = json.optString("key", null);
            // A missing or non-numeric amount yields 0 through optInt.
            item.amount = json.optInt("amount");
            return item;
        }
    };
}
