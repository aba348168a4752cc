/*
 * Parses the update-check reply through PARSER, which copies five keys into fields that have
 * getters only. Each field is null when its key is absent. jsonCreator refers to the same parser
 * object, so either name gives the same result.
 */
package com.garnevex.chop.model;

import org.json.JSONException;
import org.json.JSONObject;

import http2.ItemParser;
import http2.ResultItem;

/**
 * 版本信息: the app update (version, description, page url) and the car dictionary update
 * (version, download url, expected file size in bytes).
 */
public class UpdateInfo implements ResultItem {
    private String version;
    private String description;
    private String url;//更新页面地址
    private String downloadUrl;//下载地址
    /**
     * The file size is kept as text as received; this class does not turn it into a number, so any
     * comparison with a downloaded file's length must parse it first.
     */
    private String expectedSize;//文件字节数

    public UpdateInfo() {
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getExpectedSize() {
        return expectedSize;
    }

    public static final ItemParser PARSER = new ItemParser() {
        @Override
        public ResultItem parse(JSONObject json) throws JSONException {
            // Each optString call passes null as the fallback, so a missing key gives null rather
            // than an empty string.
            UpdateInfo item = new UpdateInfo();
            item.version = json.optString("version", null);
            item.description = json.optString("description", null);
            item.url = json.optString("url", null);
            item.downloadUrl = json.optString("download_url", null);
            item.expectedSize = json.optString("expected_size", null);
            return item;
        }
    };

    /** Same parser as PARSER; both names are used. */
    public static final ItemParser jsonCreator = PARSER;
}
