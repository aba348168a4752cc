/*
 * Holds a user's profile and moves it between JSON, the sync layer and Android parcels. onPull is
 * the single JSON-to-object mapping: JSON_PARSER builds a fresh User and calls it, the sync
 * listener calls it on an existing instance, and onPush writes the fields back to a JSON object.
 * Parcelling is much narrower than the JSON mapping, because only uid and the user type list cross
 * a Parcel. remark and introduction are filled only through their setters.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.sync.json.JsonSyncListener;
import http2.ResultItem;
import http2.ItemParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User implements Parcelable, JsonSyncListener, ResultItem {
    private String uid;
    private String nickname;
    private String authToken;
    private String telNumber;
    private String idCard;
    private String iconUrl;
    private String originalNickname;
    private String smallIconUrl;
    private int storeType;
    private int storeId;
    private String remark;
    private String introduction;
    private String username;
    /**
     * onPull leaves this untouched unless user_types is a non-empty array, so a fresh User keeps
     * null and an existing one keeps its earlier list.
     */
    private List<UserType> userTypes;
    private int storeTotal;

    public List<UserType> getUserTypes() {
        return userTypes;
    }

    public void setUserTypes(List<UserType> userTypes) {
        this.userTypes = userTypes;
    }

    public String getOriginalNickname() {
        return originalNickname;
    }

    public void setOriginalNickname(String originalNickname) {
        this.originalNickname = originalNickname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getStoreTotal() {
        return storeTotal;
    }

    public void setStoreTotal(int storeTotal) {
        this.storeTotal = storeTotal;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public int getStoreType() {
        return storeType;
    }

    public void setStoreType(int storeType) {
        this.storeType = storeType;
    }

    /**
     * Parses by delegating to onPull on a new instance, so any key added to onPull is picked up
     * here as well.
     */
    public static final ItemParser JSON_PARSER = new ItemParser() {

        @Override
        public Object build(JSONObject json) throws JSONException {
            return parse(json);
        }

        public ResultItem parse(JSONObject json) throws JSONException {
            User details = new User();
            details.onPull(json);
            return details;
        }
    };

    public User() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getTelNumber() {
        return telNumber;
    }

    public void setTelNumber(String telNumber) {
        this.telNumber = telNumber;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSmallIconUrl() {
        return smallIconUrl;
    }

    public void setSmallIconUrl(String smallIconUrl) {
        this.smallIconUrl = smallIconUrl;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    /**
     * uid is the only required key: getString throws JSONException without it, and the pull stops
     * part way, after authToken may already have changed. The optString and optInt reads give an
     * empty string or 0 for absent keys and overwrite earlier values. authToken is replaced only
     * when auth_token is present, so a refresh without a token keeps the stored one.
     */
    @Override
    public void onPull(JSONObject json) throws JSONException {
        if (json.has("auth_token")) {
            authToken = json.getString("auth_token");
        }
        uid = json.getString("uid");
        telNumber = json.optString("telnumber");
        nickname = json.optString("nickname");
        idCard = json.optString("ID_card");
        iconUrl = json.optString("icon_url");
        smallIconUrl = json.optString("small_icon_url");
        storeType = json.optInt("store_type");
        storeId = json.optInt("store_id");
        originalNickname = json.optString("original_nickname");
        storeTotal = json.optInt("store_total");
        username = json.optString("username");
        storeTotal = json.optInt("store_total");
        if (json.has("user_types")) {
            JSONArray jsonUserType = json.optJSONArray("user_types");
            if (null != jsonUserType && jsonUserType.length() > 0) {
                List<UserType> typeList = new ArrayList<UserType>();
                for (int i = 0; i < jsonUserType.length(); i++) {
                    // getJSONObject throws on an entry that is not an object, which ends the pull
                    // before setUserTypes runs, so the previous list is kept.
                    JSONObject temObject = jsonUserType.getJSONObject(i);
                    if (null != temObject) {
                        UserType temUserType = new UserType();
                        temUserType.setTypeKey(temObject.optInt("type_key"));
                        temUserType.setTypeName(temObject.optString("type_name"));
                        typeList.add(temUserType);
                    }
                }
                setUserTypes(typeList);
            }
        }
    }

    /**
     * Writes under the same keys onPull reads; user types, remark and introduction are not
     * written. With org.json, putting a null value removes the key, so unset string fields are
     * left out of the object.
     */
    @Override
    public void onPush(JSONObject json) throws JSONException {
        json.put("uid", uid);
        json.put("auth_token", authToken);
        json.put("telnumber", telNumber);
        json.put("nickname", nickname);
        json.put("ID_card", idCard);
        json.put("icon_url", iconUrl);
        json.put("small_icon_url", smallIconUrl);
        json.put("store_type", storeType);
        json.put("store_id", storeId);
        json.put("original_nickname", originalNickname);
        json.put("store_total", storeTotal);
        json.put("username", username);
        json.put("store_total", storeTotal);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only uid and the typed list of user types, which readFromParcel must read back in
     * this order. Every other field arrives on the far side as null or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeTypedList(userTypes);
    }

    private void readFromParcel(Parcel source) {
        this.uid = source.readString();
        // createTypedArrayList rebuilds each entry with UserType.CREATOR; a null list written by
        // writeTypedList comes back as null.
        this.userTypes = source.createTypedArrayList(UserType.CREATOR);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Called only by CREATOR, which keeps all parcel reading in readFromParcel.
     */
    private User(Parcel source) {
        readFromParcel(source);
    }
}
