/*
 * Flat category record plus a shared parser that turns a JSON response envelope into a list of
 * these records. The parser checks the envelope's result flag, then walks the data array and
 * copies each present key into a new record, leaving absent keys at their defaults of 0 or null.
 */
package com.garnevex.chop.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import http2.JsonParser;

public class CategoryInfo {
    private int catId;//类目id
    private int catFid;//父catid
    private int catLevel;//类目等级
    private String catName;//类目名
    private String catPic;//类目图片url
    private String catPath;//类目层级关系
    public int getCatId() {
        return catId;
    }
    public void setCatId(final int catId) {
        this.catId = catId;
    }
    public int getCatFid() {
        return catFid;
    }
    public void setCatFid(final int catFid) {
        this.catFid = catFid;
    }
    public String getCatName() {
        return catName;
    }
    public void setCatName(final String catName) {
        this.catName = catName;
    }
    public int getCatLevel() {
        return catLevel;
    }
    public void setCatLevel(final int catLevel) {
        this.catLevel = catLevel;
    }
    public String getCatPath() {
        return catPath;
    }
    public void setCatPath(final String catPath) {
        this.catPath = catPath;
    }
    public String getCatPic() {
        return catPic;
    }
    public void setCatPic(final String catPic) {
        this.catPic = catPic;
    }

    /**
     * Shared static instance with no fields of its own, so one object serves every category
     * response.
     */
    public static final JsonParser<ArrayList<CategoryInfo>> parser = new JsonParser<ArrayList<CategoryInfo>>(){

        @Override
        public ArrayList<CategoryInfo> parse(final JSONObject json) throws JSONException {
            return parseCategories(json);
        }
        
        // Returns null, not an empty list, when json is null, the result is anything but
        // "success", or data is empty, so callers must check for null. A missing result or data
        // key or a non-numeric cat_id throws JSONException, and a non-object array element throws
        // ClassCastException, so one bad element aborts the whole parse. Example: data
        // [{"cat_id":5,"cat_name":"A"}] yields one record with catId 5, catFid 0, catLevel 0 and
        // catPath null.
        public ArrayList<CategoryInfo> parseCategories(final JSONObject json) throws JSONException {
            ArrayList<CategoryInfo> list = null;
            if (json != null && "success".equals(json.getString("result"))) {
                JSONArray array = json.getJSONArray("data");
                if (array != null && array.length() > 0) {
                    list = new ArrayList<CategoryInfo>();
                    
                    JSONObject object = null;
                    for (int i = 0; i < array.length(); i++) {
                        object = (JSONObject) array.get(i);
                        if (object != null) {
                            CategoryInfo info = new CategoryInfo();
                            // Each has check keeps the default when a key is absent, since the get
                            // methods throw on a missing key.
                            if(object.has("cat_id")){
                                info.setCatId(object.getInt("cat_id"));
                            }
                            if(object.has("cat_fid")){
                                info.setCatFid(object.getInt("cat_fid"));
                            }
                            if(object.has("cat_level")){
                                info.setCatLevel(object.getInt("cat_level"));
                            }
                            if(object.has("cat_name")){
                                info.setCatName(object.getString("cat_name"));
                            }
                            if(object.has("cat_pic")){
                                info.setCatPic(object.getString("cat_pic"));
                            }
                            if(object.has("cat_path")){
                                info.setCatPath(object.getString("cat_path"));
                            }
                            list.add(info);
                        }
                    }
                }
            }
            return list;
        }
    };
}
