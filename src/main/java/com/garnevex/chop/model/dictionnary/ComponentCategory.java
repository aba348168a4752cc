/*
 * Describes a component category: catId, catFid, name, picture, path and level, plus three list
 * fields. JSON_PARSER builds an instance from a JSON object and copies only the keys that are
 * present. Parcel support writes and reads the six scalar fields in matching order. The names,
 * nameGroups and idGroups lists are filled only through their setters. Neither the parser nor the
 * Parcel code touches them, so they are null after unparcelling or parsing.
 */
package com.garnevex.chop.model.dictionnary;

import android.os.Parcel;
import android.os.Parcelable;

import http2.ItemParser;
import http2.ResultItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ComponentCategory implements Parcelable, ResultItem {

    private int catId;
    private int catFid;
    private String catName;
    private String catPic;
    private String catPath;
    private int catLevel;
    private ArrayList<String> names;
    private ArrayList<List<String>> nameGroups;
    private ArrayList<List<Integer>> idGroups;

    public ComponentCategory() {

    }

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public int getCatFid() {
        return catFid;
    }

    public void setCatFid(int catFid) {
        this.catFid = catFid;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public String getCatPic() {
        return catPic;
    }

    public void setCatPic(String catPic) {
        this.catPic = catPic;
    }

    public String getCatPath() {
        return catPath;
    }

    public void setCatPath(String catPath) {
        this.catPath = catPath;
    }

    public int getCatLevel() {
        return catLevel;
    }

    public void setCatLevel(int catLevel) {
        this.catLevel = catLevel;
    }

    public ArrayList<String> getNames() {
        return names;
    }

    public void setNames(ArrayList<String> names) {
        this.names = names;
    }

    public ArrayList<List<String>> getNameGroups() {
        return nameGroups;
    }

    public void setNameGroups(ArrayList<List<String>> nameGroups) {
        this.nameGroups = nameGroups;
    }

    public ArrayList<List<Integer>> getIdGroups() {
        return idGroups;
    }

    public void setIdGroups(ArrayList<List<Integer>> idGroups) {
        this.idGroups = idGroups;
    }

    public static final ItemParser JSON_PARSER = new ItemParser() {

        @Override
        public Object parse(JSONObject json) throws JSONException {
            return parseCategory(json);
        }

        // Each key is copied only when present, so a missing key leaves the default: 0 for ints
        // and null for strings. A present value that cannot be converted makes getInt or getString
        // throw JSONException, which reaches the caller instead of being skipped. Example:
        // {"cat_id": 5, "cat_level": 2} gives catId 5, catLevel 2, catFid 0 and catName null.
        public ResultItem parseCategory(JSONObject json) throws JSONException {
            ComponentCategory category = new ComponentCategory();
            if (json.has("cat_id")) {
                category.setCatId(json.getInt("cat_id"));
            }
            if (json.has("cat_fid")) {
                category.setCatFid(json.getInt("cat_fid"));
            }
            if (json.has("cat_name")) {
                category.setCatName(json.getString("cat_name"));
            }
            if (json.has("cat_pic")) {
                category.setCatPic(json.getString("cat_pic"));
            }
            if (json.has("cat_path")) {
                category.setCatPath(json.getString("cat_path"));
            }
            if (json.has("cat_level")) {
                category.setCatLevel(json.getInt("cat_level"));
            }
            return category;
        }
    };

    /**
     * Prints only the six scalar fields; the three list fields are left out.
     */
    @Override
    public String toString() {
        return "ComponentCategory{" +
                "catId=" + catId +
                ", catFid=" + catFid +
                ", catName='" + catName + '\'' +
                ", catPic='" + catPic + '\'' +
                ", catPath='" + catPath + '\'' +
                ", catLevel=" + catLevel +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes catFid before catId, and the Parcel constructor reads them in that same order.
     * Swapping the order on one side alone would exchange the two ids.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.catFid);
        dest.writeInt(this.catId);
        dest.writeString(this.catName);
        dest.writeString(this.catPic);
        dest.writeString(this.catPath);
        dest.writeInt(this.catLevel);
    }

    protected ComponentCategory(Parcel in) {
        this.catFid = in.readInt();
        this.catId = in.readInt();
        this.catName = in.readString();
        this.catPic = in.readString();
        this.catPath = in.readString();
        this.catLevel = in.readInt();
    }

    /**
     * Android rebuilds Parcelable objects and arrays through this public static field named
     * CREATOR.
     */
    public static final Creator<ComponentCategory> CREATOR = new Creator<ComponentCategory>() {

        @Override
        public ComponentCategory createFromParcel(Parcel source) {
            return new ComponentCategory(source);
        }

        @Override
        public ComponentCategory[] newArray(int size) {
            return new ComponentCategory[size];
        }
    };
}
