/*
 * Parses the accumulated trade amount from JSON through the static parser. total_amount is kept as
 * text and is null when the key is absent; unit is an int that is 0 when absent, so a reply
 * without unit reads as yuan.
 */
package com.garnevex.chop.model;

import org.json.JSONException;
import org.json.JSONObject;

import http2.ItemParser;
import http2.ResultItem;

/**
 * 累计成交额: the amount text and its unit (0 yuan, 1 wan, 2 yi).
 */
public class TotalAmountUnit implements ResultItem {
    private String totalAmount;//累计成交额
    private int unit;//单位: 0 元, 1 万, 2 亿

    public TotalAmountUnit() {
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public int getUnit() {
        return unit;
    }

    /**
     * There are no setters, so this parser is the only way the fields get values; it assigns them
     * directly on the new item.
     */
    public static final ItemParser parser = new ItemParser() {
        @Override
        public ResultItem parse(JSONObject json) throws JSONException {
            TotalAmountUnit item = new TotalAmountUnit();
            item.totalAmount = json.optString("total_amount", null);
            item.unit = json.optInt("unit");
            return item;
        }
    };
}
