/*
 * Represents a named product category that holds a list of ProductItem implementations.
 * JSON_PARSER builds one from a JSON object. Its product_list array becomes ComponentDetails
 * objects, one per element, and each field is copied only if its key is present.
 */
package com.garnevex.chop.model.home;

import com.garnevex.chop.model.ComponentDetails;

import app.util.NumberUtils;

import http2.ItemParser;
import http2.ResultItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCategory implements ResultItem {

    private String name;
    /**
     * Stays -1 when the parsed JSON has no category_id, so a real id can be told apart from a
     * missing one.
     */
    private int id = -1;
    private List<? extends ProductItem> products;

    /**
     * Unchecked cast, so the caller chooses T. A wrong T does not fail here; it fails later, when
     * an element is used as that type. Returns null if no products were ever set.
     */
    public <T extends ProductItem> List<T> getProducts() {
        return (List<T>) products;
    }

    public void setProducts(List<? extends ProductItem> products) {
        this.products = products;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public static final ItemParser JSON_PARSER = new ItemParser() {

        @Override
        public Object parse(JSONObject json) throws JSONException {
            return parseProductCategory(json);
        }

        public ResultItem parseProductCategory(JSONObject json) throws JSONException {
            ProductCategory category = new ProductCategory();

            category.setName(json.optString("category_name"));
            if (json.has("category_id")) {
                category.setId(json.optInt("category_id"));
            }

            // Unlike the other keys, product_list is required. getJSONArray throws JSONException
            // when the key is missing or is not an array. An empty array leaves products null.
            JSONArray products = json.getJSONArray("product_list");

            if (products != null && products.length() > 0) {
                List<ComponentDetails> componentDetailsList = new ArrayList<>();
                for (int i = 0; i < products.length(); i++) {
                    // An element that is not a JSON object makes this cast throw
                    // ClassCastException.
                    JSONObject productJson = (JSONObject) products.get(i);
                    if (productJson != null) {
                        ComponentDetails details = new ComponentDetails();
                        if (productJson.has("product_id")) {
                            details.setProductId(productJson.getLong("product_id"));
                        }
                        if (productJson.has("image")) {
                            details.setImageUrl(productJson.getString("image"));
                        }

                        if (productJson.has("price")) {
                            details.setPrice(NumberUtils.optPrice(productJson, "price"));
                        }
                        if (productJson.has("quantity")) {
                            details.setQuantity(productJson.getInt("quantity"));
                        }
                        if (productJson.has("name")) {
                            details.setName(productJson.getString("name"));
                        }

                        componentDetailsList.add(details);
                    }
                }
                // Stored as ComponentDetails, so getProducts callers must ask for that type or a
                // supertype of it.
                category.setProducts(componentDetailsList);
            }

            return category;
        }

    };

}
