/*
 * Turns a JSON reply holding a message and either a product list or a store list into one
 * CollectionResult whose items are CollectionDetails, one per array entry. JSON_PARSER.build hands
 * the object to parse, which reads the message, picks the list key and lets parseItems copy each
 * entry's known keys onto a new CollectionDetails. The message is passed down so every item of one
 * reply gets the same type flag. Entries that fail to convert are skipped, so the item count can
 * be lower than the array length.
 */
package com.garnevex.chop.model;

import java.util.ArrayList;
import java.util.List;

import http2.ResultItem;
import http2.ItemParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionResult implements ResultItem {

    private String message;
    /**
     * Stays null when the reply has neither product_list nor store_list, and becomes an empty list
     * when the chosen array is empty.
     */
    private List<CollectionDetails> items;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<CollectionDetails> getItems() {
        return items;
    }

    public void setItems(List<CollectionDetails> items) {
        this.items = items;
    }

    public static final ItemParser JSON_PARSER = new ItemParser() {
        @Override
        public Object build(JSONObject json) throws JSONException {
            return parse(json);
        }

        public ResultItem parse(JSONObject json) throws JSONException {
            CollectionResult result = new CollectionResult();
            // getString throws JSONException when message is absent, so a reply without it fails
            // the whole parse rather than giving a result with no items.
            String message = json.getString("message");
            result.setMessage(message);

            // product_list is checked first, so a reply carrying both arrays yields only the
            // products. getJSONArray throws if the key holds something other than an array.
            if (json.has("product_list")) {
                result.setItems(parseItems(new ArrayList<CollectionDetails>(), json.getJSONArray("product_list"), message));
            } else if (json.has("store_list")) {
                result.setItems(parseItems(new ArrayList<CollectionDetails>(), json.getJSONArray("store_list"), message));
            }
            return result;
        }

        // Appends to the list it is given and returns that same list. Each value is copied only
        // when its key is present, so absent keys leave CollectionDetails at its own defaults.
        // Product and store entries share this one mapping and differ only in which keys they
        // carry; for example, a store entry with store_id 7 and a name gets setUpdateTime(7) and
        // setShareInfo(name).
        private ArrayList<CollectionDetails> parseItems(ArrayList<CollectionDetails> list, JSONArray array, String message) {
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    // The try sits inside the loop, so one bad entry is logged and dropped while
                    // the remaining entries are still read. Examples are a non-object element,
                    // which fails the cast, or a price that getDouble cannot read.
                    try {
                        JSONObject json = (JSONObject) array.get(i);
                        CollectionDetails details = new CollectionDetails();

                        if (json.has("product_id")) {
                            details.setAddTime(json.optLong("product_id"));
                        }

                        if (json.has("product_type")) {
                            details.setBidId(json.getInt("product_type"));
                        }

                        if (json.has("province")) {
                            details.setProvince(json.getString("province"));
                        }

                        if (json.has("city")) {
                            details.setCity(json.getString("city"));
                        }

                        if (json.has("county")) {
                            details.setCounty(json.getString("county"));
                        }

                        if (json.has("title")) {
                            details.setTitle(json.getString("title"));
                        }

                        if (json.has("product_id")) {
                            details.setAddTime(json.getLong("product_id"));
                        }

                        if (json.has("image")) {
                            details.setIntroduction(json.getString("image"));
                        }

                        if (json.has("image_small")) {
                            details.setBrand(json.getString("image_small"));
                        }

                        if (json.has("price")) {
                            details.setAmount(json.getDouble("price"));
                        }

                        if (json.has("good_rate")) {
                            details.setQuantity(json.getInt("good_rate"));
                        }


                        if (json.has("sales_num")) {
                            details.setRate(json.getInt("sales_num"));
                        }

                        //店铺信息
                        if (json.has("store_id")) {
                            details.setUpdateTime(json.getLong("store_id"));
                        }

                        if (json.has("name")) {
                            details.setShareInfo(json.getString("name"));
                        }

                        if (json.has("logo")) {
                            details.setLogo(json.getString("logo"));
                        }

                        if (json.has("intro")) {
                            details.setShareImage(json.getString("intro"));
                        }

                        if (json.has("tel")) {
                            details.setShareUrl(json.getString("tel"));
                        }

                        if (json.has("sales_count")) {
                            details.setSalesCount(json.getInt("sales_count"));
                        }

                        if (json.has("rate")) {
                            details.setCommentSum(json.getInt("rate"));
                        }

                        if (json.has("sale_way")) {
                            details.setWebUrl(json.getString("sale_way"));
                        }

                        if (json.has("the_way")) {
                            details.setOrderCount(json.getInt("the_way"));
                        }

                        if (json.has("store_type")) {
                            details.setBuyCount(json.getInt("store_type"));
                        }

                        if (json.has("collect_id")) {
                            details.setCollectionId(json.getInt("collect_id"));
                        }

                        // Type is 1 only when the message is exactly the empty string. A null or
                        // any non-empty message gives 0, and all items of one reply get the same
                        // value.
                        if (message != null && message.equals("")) {
                            details.setType(1);
                        } else {
                            details.setType(0);
                        }

                        list.add(details);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            return list;
        }
    };
}
