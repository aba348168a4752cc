/*
 * Parses one marquee line from JSON. PARSER reads only the content key and leaves content null
 * when the key is absent, and getContent returns the value unchanged.
 */
package com.garnevex.chop.model;

import org.json.JSONException;
import org.json.JSONObject;

import http2.ItemParser;
import http2.ResultItem;

/**
 * 成交信息: one line of the home page trade marquee.
 */
public class TradeContentInfo implements ResultItem {
    private String content;

    public TradeContentInfo() {
    }

    public String getContent() {
        return content;
    }

    /**
     * There is no setter, so PARSER is the only way content gets a value.
     */
    public static final ItemParser PARSER = new ItemParser() {
        @Override
        public ResultItem parse(JSONObject json) throws JSONException {
            TradeContentInfo item = new TradeContentInfo();
            item.content = json.optString("content", null);
            return item;
        }
    };
}
