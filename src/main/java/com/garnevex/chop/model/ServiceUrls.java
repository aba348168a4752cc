/*
 * Pair of service URLs read from a JSON object by a shared parser.
 */
package com.garnevex.chop.model;

import org.json.JSONException;
import org.json.JSONObject;

import http2.ItemParser;
import http2.ResultItem;

public class ServiceUrls implements ResultItem {
    private String httpUrl;
    private String tradingProcessUrl;
    public String getHttpUrl() {
        return httpUrl;
    }
    public void setHttpUrl(final String httpUrl) {
        this.httpUrl = httpUrl;
    }
    public String getTradingProcessUrl() {
        return tradingProcessUrl;
    }
    public void setTradingProcessUrl(final String tradingProcessUrl) {
        this.tradingProcessUrl = tradingProcessUrl;
    }
    
    public static final ItemParser parser = new ItemParser() {
        
        @Override
        public Object parse(final JSONObject json) throws JSONException {
            return parseUrls(json);
        }
        
        // Uses optString, so an absent key gives an empty string rather than null or an exception;
        // json must be non-null. Always returns a new object, so {"http_url":"x"} gives httpUrl
        // "x" and tradingProcessUrl "".
        public ResultItem parseUrls(final JSONObject json) throws JSONException {
            ServiceUrls urls = new ServiceUrls();
            urls.setHttpUrl(json.optString("http_url"));
            urls.setTradingProcessUrl(json.optString("trading_process_url"));
            return urls;
        }
    };
}
