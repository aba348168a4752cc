/*
 * Parses the summary behind the "me" page from JSON through jsonCreator and exposes it through
 * getters only. Strings such as the two icon URLs and the nicknames are null when their key is
 * absent, and every count is 0, so a missing badge count reads as nothing pending. nickname and
 * original_nickname each come from their own key and are not linked in this class.
 */
package com.garnevex.chop.model;

import org.json.JSONException;
import org.json.JSONObject;

import http2.ItemParser;
import http2.ResultItem;

/**
 * "我的"页面概要: avatar, nickname, store status and the badge counts.
 */
public class UserPageInfo implements ResultItem {
    private String iconUrl;
    private String smallIconUrl;
    private String nickname;
    private String originalNickname;
    /**
     * A plain int code with no named values here; it is 0 when store_status is absent.
     */
    private int storeStatus;//店铺状态
    /**
     * The remaining counts are independent ints, each read from its own key; none is derived from
     * the others.
     */
    private int messageCount;//未读消息数
    private int noPaidCount;//待付款
    private int noShippedCount;//待发货
    private int shippedCount;//待收货
    private int noCommentCount;//待评价

    public UserPageInfo() {
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSmallIconUrl() {
        return smallIconUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOriginalNickname() {
        return originalNickname;
    }

    public int getStoreStatus() {
        return storeStatus;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public int getNoPaidCount() {
        return noPaidCount;
    }

    public int getNoShippedCount() {
        return noShippedCount;
    }

    public int getShippedCount() {
        return shippedCount;
    }

    public int getNoCommentCount() {
        return noCommentCount;
    }

    /**
     * This class exposes its parser only under the name jsonCreator, not PARSER, so callers must
     * refer to it by that name.
     */
    public static final ItemParser jsonCreator = new ItemParser() {
        @Override
        public ResultItem parse(JSONObject json) throws JSONException {
            UserPageInfo item = new UserPageInfo();
            item.iconUrl = json.optString("icon_url", null);
            item.smallIconUrl = json.optString("small_icon_url", null);
            item.nickname = json.optString("nickname", null);
            item.originalNickname = json.optString("original_nickname", null);
            item.storeStatus = json.optInt("store_status");
            item.messageCount = json.optInt("message_count");
            item.noPaidCount = json.optInt("no_paid_count");
            item.noShippedCount = json.optInt("no_shipped_count");
            item.shippedCount = json.optInt("shipped_count");
            item.noCommentCount = json.optInt("no_comment_count");
            return item;
        }
    };
}
