/*
 * Paged component listing with selling and storage counters, plus a shared parser that builds it
 * from a JSON object. parseComponentList reads the two counters and, when data exists, hands the
 * array to parseComponents, which turns each element into a ComponentDetails with its nested image
 * list. Elements are parsed independently: any exception inside one is printed and that element is
 * dropped, while the others continue. Order matters inside an element, because some keys are
 * written more than once and the later write wins.
 */
package com.garnevex.chop.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.NumberUtils;
import http2.ItemParser;
import http2.ResultItem;

public class ComponentList implements ResultItem{
    /**
     * Both counters stay 0 when their key is absent, and a non-numeric value also gives 0 because
     * optInt is used.
     */
    private int selling;
    private int storage;
    /**
     * 组件列表数据
     */
    private List<ComponentDetails> components;

    public List<ComponentDetails> getComponents() {
        return components;
    }

    public void setComponents(final List<ComponentDetails> components) {
        this.components = components;
    }

    public int getSelling() {
        return selling;
    }

    public void setSelling(final int selling) {
        this.selling = selling;
    }

    public int getStorage() {
        return storage;
    }

    public void setStorage(final int storage) {
        this.storage = storage;
    }

    public static final ItemParser parser = new ItemParser() {
        @Override
        public Object parse(final JSONObject json) throws JSONException {
            return parseComponentList(json);
        }
        
        // Requires a non-null json, since has is called on it directly. If data is missing,
        // components stays null; if data is an empty array, components becomes an empty list, not
        // null. A data value that is not an array throws JSONException out of this method.
        public ResultItem parseComponentList(final JSONObject json) throws JSONException {
            ComponentList componentList= new ComponentList();
            if(json.has("selling")){
                componentList.setSelling(json.optInt("selling"));
            }
            if(json.has("storage")){
                componentList.setStorage(json.optInt("storage"));
            }
            if(json.has("data")) {
                componentList.setComponents(parseComponents(new ArrayList<ComponentDetails>(), json.getJSONArray("data")));
            }
            return componentList;
        }
        
        // Fills and returns the list it is given, so an empty or null array returns that list
        // still empty.
        private ArrayList<ComponentDetails> parseComponents(final ArrayList<ComponentDetails> list, final JSONArray array) {
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        // A non-object element makes this cast throw ClassCastException, which the
                        // catch below turns into a skipped element.
                        JSONObject object = (JSONObject) array.get(i);
                        ComponentDetails componentDetails=new ComponentDetails();
                        if(object.has("store_id")){
                            componentDetails.setStoreId(object.getString("store_id"));
                        }
                        if(object.has("info")){
                            componentDetails.setInfo(object.getString("info"));
                        }
                        // category_id is read as text and converted with Integer.valueOf: text
                        // such as "12" gives 12, while non-numeric text throws
                        // NumberFormatException and drops the element.
                        if(object.has("category_id")){
                            componentDetails.setCategoryId(Integer.valueOf(object.getString("category_id")));
                        }
                        if(object.has("model_name")){
                            componentDetails.setModelName(object.getString("model_name"));
                        }
                        if(object.has("uid")){
                            componentDetails.setUid(object.getInt("uid"));
                        }
                        if(object.has("last_edit_time")){
                            componentDetails.setLastEditTime(object.getInt("last_edit_time"));
                        }
                        if(object.has("store_name")){
                            componentDetails.setStoreName(object.getString("store_name"));
                        }
                        if(object.has("linkman")){
                            componentDetails.setLinkman(object.getString("linkman"));
                        }
                        if(object.has("service_tel")){
                            componentDetails.setServiceTel(object.getString("service_tel"));
                        }
                        componentDetails.setPrice(NumberUtils.optPrice(object));
                        if(object.has("name")){
                            componentDetails.setName(object.getString("name"));
                        }
                        if(object.has("sales_num")){
                            componentDetails.setSales_num(object.getInt("sales_num"));
                        }
                        if(object.has("good_rate")){
                            componentDetails.setGood_rate(object.getInt("good_rate"));
                        }
                        if(object.has("product_id")){
                            componentDetails.setProductId(object.getLong("product_id"));
                        }
                        if(object.has("code")){
                            componentDetails.setCode(object.getString("code"));
                        }
                        // Applied after name, so when both title and name keys exist, the title
                        // value is what setName keeps.
                        if(object.has("title")){
                            componentDetails.setName(object.getString("title"));
                        }
                        if(object.has("city")){
                            componentDetails.setCity(object.getString("city"));
                        }
                        if(object.has("county")){
                            componentDetails.setCounty(object.getString("county"));
                        }
                        // Runs after the has check above and overwrites its result, so county ends
                        // up as the key's string, or an empty string when absent; province
                        // likewise becomes empty when missing.
                        componentDetails.setCounty(object.optString("county"));
                        componentDetails.setProvince(object.optString("province"));
                        if(object.has("image")){
                            componentDetails.setImageUrl(object.getString("image"));
                        }
                        componentDetails.setPrice(NumberUtils.optPrice(object));
                        if(object.has("quantity")){
                            componentDetails.setQuantity(object.getInt("quantity"));
                        }
                        // dead_line is in seconds and is scaled to milliseconds for Date:
                        // 1500000000 becomes 1500000000000 ms, and a missing key gives 0, the
                        // epoch.
                        componentDetails.setDeadLine(new Date(object.optLong("dead_line") * 1000));
                        // A missing unread_messages key gives a message count of 0.
                        componentDetails.setMessageCount(object.optInt("unread_messages"));
                        if(object.has("status")){
                            componentDetails.setStatus(object.optInt("status"));
                        }
                        // status and is_collected use optInt after has, so a present but
                        // non-numeric value gives 0 instead of throwing.
                        if(object.has("is_collected")){
                            componentDetails.setCollect(object.optInt("is_collected"));
                        }
                        if(object.has("pro_original")){
                            // pro_original, soldout and total_amount use getInt, so a non-numeric
                            // value throws and drops the element.
                            componentDetails.setProductOriginal(object.getInt("pro_original"));
                        }
                        if(object.has("soldout")){
                            componentDetails.setSoldOut(object.getInt("soldout"));
                        }
                        if(object.has("pro_detail_url")){
                            componentDetails.setProDetailUrl(object.getString("pro_detail_url"));
                        }
                        if(object.has("total_amount")){
                            componentDetails.setTotalAmount(object.getInt("total_amount"));
                        }
                        if(object.has("category_name")){
                            componentDetails.setCategoryName(object.getString("category_name"));
                        }
                        // Builds one ImageInfo per object element with opt reads, so a missing
                        // image_id becomes 0 and missing URLs become empty strings. The same list
                        // instance goes to both setImages and setImageInfoList. An empty array
                        // calls neither setter, and a non-object element makes getJSONObject
                        // throw, which drops the whole component, not just the image.
                        if(object.has("product_images")){
                            JSONArray imgArray=object.getJSONArray("product_images");
                            if(imgArray!=null && imgArray.length()>0){

                                ArrayList<ImageInfo> imageList=new ArrayList<ImageInfo>();
                                ImageInfo imageInfo=null;
                                JSONObject obj=null;
                                for (int j = 0; j < imgArray.length(); j++) {
                                    obj=imgArray.getJSONObject(j);
                                    if(obj!=null)
                                    {
                                        imageInfo=new ImageInfo();
                                        imageInfo.setImage_id(obj.optInt("image_id"));
                                        imageInfo.setImageUrl(obj.optString("image_url"));
                                        imageInfo.setSmallUrl(obj.optString("small_url"));
                                        imageList.add(imageInfo);
                                    }
                                }
                                componentDetails.setImages(imageList);
                                componentDetails.setImageInfoList(imageList);
                            }
                        }
                        // Added only after every key succeeded, so a component that threw partway
                        // never reaches the list.
                        list.add(componentDetails);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return list;
        }
    };
}
