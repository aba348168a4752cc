/*
 * A share record filled through setters that carry search-filter names. Each setter forwards to
 * one ShareRecord setter, and pairs such as setMaxCount and setProductId write the same field, so
 * the last call wins.
 */
package com.garnevex.chop.model;

/**
 * The share record as the share menus fill it: each setter here names the ShareRecord field it
 * writes (count, price, order and unit are the names these screens use).
 */
public class ChopSearchFilter extends ShareRecord {

    /** The shared product id. */
    public void setMaxCount(int dataId) {
        setDataId(dataId);
    }

    public void setMaxCount(Integer dataId) {
        // A null Integer becomes 0 instead of throwing on unboxing.
        setDataId(dataId == null ? 0 : dataId);
    }

    public void setProductId(int dataId) {
        setDataId(dataId);
    }

    /** The content type: 1 car, 2 component, 3 waste. */
    public void setMaxPrice(int contentType) {
        setContentType(contentType);
    }

    public void setProductType(int contentType) {
        setContentType(contentType);
    }

    /** The share target. */
    public void setMinCount(int target) {
        setTarget(target);
    }

    public void setTradeType(int target) {
        setTarget(target);
    }

    /** The platform: 1 QQ, 2 QZone, 3 WeChat, 4 Moments, 5 Weibo. */
    public void setMinPrice(int platformType) {
        setPlatformType(platformType);
    }

    /** The shared link. */
    public void setUnit(String link) {
        setLink(link);
    }

    public void setShareUrl(String link) {
        setLink(link);
    }

    /** The share result code. */
    public void setSortOrder(int shareResult) {
        // The int code is stored as its decimal string, for example 1 becomes "1".
        setShareResult(String.valueOf(shareResult));
    }
}
