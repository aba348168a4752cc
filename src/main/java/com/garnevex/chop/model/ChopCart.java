/*
 * Cart group for one vehicle type with its product list, plus a shared parser that builds it from
 * JSON. parseCart always returns a cart object and fills it only when both car_type and
 * product_list exist; parseProducts then turns each array element into a ChopDetatils, skipping
 * elements that fail.
 */
package com.garnevex.chop.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import http2.ItemParser;
import http2.ResultItem;

public class ChopCart implements ResultItem {
    private String carType;//车型
    private List<ChopDetatils> products;

    public String getCarType() {
        return carType;
    }

    public void setCarType(final String carType) {
        this.carType = carType;
    }

    public List<ChopDetatils> getProducts() {
        return products;
    }

    public void setProducts(final List<ChopDetatils> products) {
        this.products = products;
    }

    public static final ItemParser parser = new ItemParser() {
        @Override
        public Object parse(final JSONObject json) throws JSONException {
            return parseCart(json);
        }
        
        // Never returns null: for null json, or when either key is missing, the cart comes back
        // with carType and products both null. A product_list value that is not an array throws
        // JSONException out of this method.
        public ResultItem parseCart(final JSONObject json) throws JSONException {
            ChopCart cart=new ChopCart();
            if (json != null) {
                if (json.has("car_type") && json.has("product_list")) {
                    cart.setCarType(json.getString("car_type"));
                    cart.setProducts(parseProducts(new ArrayList<ChopDetatils>(), json.getJSONArray("product_list")));
                }
            }
            return cart;
        }
        
        // Appends to the given list and returns it, but an empty or null array returns null
        // instead, so products can be null even when product_list is present. Each element has its
        // own try/catch, so a bad element is printed and skipped while the rest are still parsed;
        // since the add comes last, a half-filled detail is never added.
        private ArrayList<ChopDetatils> parseProducts(final ArrayList<ChopDetatils> list, final JSONArray array) {
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject object = (JSONObject) array.get(i);
                        if (object != null) {
                            ChopDetatils detail=new ChopDetatils();
                            if(object.has("product_id")){
                                detail.setProductId(object.getLong("product_id"));
                            }
                            if(object.has("uid")){
                                detail.setUid(object.getInt("uid"));
                            }
                            if(object.has("title")){
                                detail.setTitle(object.getString("title"));
                            }
                            if(object.has("image")){
                                detail.setImageUrl(object.getString("image"));
                            }
                            if(object.has("city")){
                                detail.setCity(object.getString("city"));
                            }
                            // These four use opt methods, so absent keys give an empty county
                            // string and 0 for the three integer values rather than throwing.
                            detail.setCounty(object.optString("county"));
                            detail.setQuickPostStatus(object.optInt("quick_post_status"));
                            detail.setIsQuickPost(object.optInt("is_quick_post"));
                            detail.setAddDate(object.optInt("date_added"));
                            if(object.has("sale_way")){
                                detail.setSaleWay(object.getString("sale_way"));
                            }
                            // Price is read as a string, so it keeps the server's text form.
                            if(object.has("price")){
                                detail.setPrice(object.getString("price"));
                            }
                            if(object.has("quantity")){
                                detail.setQuantity(object.getInt("quantity"));
                            }
                            list.add(detail);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                return null;
            }
            return list;
        }
    };
}
