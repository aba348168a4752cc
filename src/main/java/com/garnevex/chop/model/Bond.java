/*
 * Pending deposit or final payment, filled only by PARSER from one JSON object because the class
 * has no setters. All four values are kept as the strings the server sends, with no number
 * parsing.
 */
package com.garnevex.chop.model;

import org.json.JSONException;
import org.json.JSONObject;

import http2.ItemParser;
import http2.ResultItem;

/**
 * 待付保证金/尾款: pay serial number, amount to pay now, total and what is left.
 */
public class Bond implements ResultItem {
    private String peerpayNo;//支付流水号
    private String price;//本次应付
    private String total;//总额
    private String surplus;//剩余

    public Bond() {
    }

    public String getPeerpayNo() {
        return peerpayNo;
    }

    public String getPrice() {
        return price;
    }

    public String getTotal() {
        return total;
    }

    public String getSurplus() {
        return surplus;
    }

    public static final ItemParser PARSER = new ItemParser() {
        @Override
        public ResultItem parse(JSONObject json) throws JSONException {
            Bond item = new Bond();
            // The null fallback leaves a field null when its key is missing, instead of the empty
            // string that plain optString would give.
            item.peerpayNo = json.optString("peerpay_no", null);
            item.price = json.optString("price", null);
            item.total = json.optString("total", null);
            item.surplus = json.optString("surplus", null);
            return item;
        }
    };
}
