/*
 * Extends ProductCategory with a list of sale-way labels. JSON_PARSER2 builds it from JSON.
 * Numeric codes in sale_ways become localized string resources, and each product_list element
 * becomes a WasteDetails carrying time, address, price and trade fields. Because the new parser
 * has a different name, the inherited JSON_PARSER is still reachable through this class and
 * produces a plain ProductCategory, not a SaleCategory.
 */
package com.garnevex.chop.model.home;

import com.garnevex.chop.ChopApplication;
import com.garnevex.chop.R;
import com.garnevex.chop.model.WasteDetails;

import app.util.NumberUtils;

import http2.ItemParser;
import http2.ResultItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleCategory extends ProductCategory {

    private List<String> saleWays;

    public List<String> getSaleWays() {
        return saleWays;
    }

    public void setSaleWays(List<String> saleWays) {
        this.saleWays = saleWays;
    }

    public static final ItemParser JSON_PARSER2 = new ItemParser() {

        @Override
        public Object parse(JSONObject json) throws JSONException {
            return parseSaleCategory(json);
        }

        public ResultItem parseSaleCategory(JSONObject json) throws JSONException {

            SaleCategory category = new SaleCategory();

            category.setName(json.optString("category_name"));
            if (json.has("category_id")) {
                category.setId(json.optInt("category_id"));
            }
            // An absent or empty sale_ways array leaves saleWays null rather than an empty list.
            if (json.has("sale_ways")) {
                JSONArray ways = json.getJSONArray("sale_ways");
                if (ways != null && ways.length() > 0) {
                    List<String> salways = new ArrayList<>();
                    for (int i = 0; i < ways.length(); i++) {
                        // The element is cast to int through Integer, so a code sent as a string
                        // or a decimal throws ClassCastException. Codes 0 to 3 map to four string
                        // resources, and any other code is skipped. Example: [1, 7, 3] yields two
                        // labels, for codes 1 and 3, in that order.
                        int way = (int) ways.get(i);
                        if (way == 0) {
                            salways.add(ChopApplication.getContext().getString(R.string.priceTranslate));
                        } else if (way == 1) {
                            salways.add(ChopApplication.getContext().getString(R.string.dutchAction));
                        } else if (way == 2) {
                            salways.add(ChopApplication.getContext().getString(R.string.against_deal));
                        } else if (way == 3) {
                            salways.add(ChopApplication.getContext().getString(R.string.dian_deal));
                        }
                    }
                    category.setSaleWays(salways);
                }
            }
            // As in ProductCategory, product_list is required: getJSONArray throws when it is
            // missing. An empty array leaves products null.
            JSONArray products = json.getJSONArray("product_list");
            if (products != null && products.length() > 0) {
                List<WasteDetails> componentDetailsList = new ArrayList<>();
                for (int i = 0; i < products.length(); i++) {
                    JSONObject productJson = (JSONObject) products.get(i);
                    if (productJson != null) {
                        WasteDetails details = new WasteDetails();
                        // optInt gives 0 when date_added is missing or cannot be read as a number.
                        details.setPublishTime(productJson.optInt("date_added"));
                        // dead_line is read as seconds and multiplied by the long literal 1000l,
                        // which promotes the product to long before it can overflow int. For
                        // example, 3,000,000 becomes 3,000,000,000 ms. A missing key gives 0,
                        // which is the epoch.
                        details.setDeadLine(new Date(productJson.optInt("dead_line") * 1000l));
                        // category-level address first, overridden below by the product's own address
                        details.setAddress(json.optString("address"));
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
                        // Here the product name comes from the title key, while ProductCategory
                        // reads it from name.
                        if (productJson.has("title")) {
                            details.setName(productJson.getString("title"));
                        }
                        // Kept as the raw string. Unlike the category's sale_ways codes, it is not
                        // mapped to a resource label.
                        if (productJson.has("sale_way")) {
                            details.setSaleWay(productJson.getString("sale_way"));
                        }
                        if (productJson.has("origin")) {
                            details.setOrigin(productJson.getString("origin"));
                        }
                        if (productJson.has("spec")) {
                            details.setSpecifications(productJson.getString("spec"));
                        }
                        // This runs after the category-level address was set, so a product's own
                        // address wins whenever the key is present.
                        if (productJson.has("address")) {
                            details.setAddress(productJson.getString("address"));
                        }
                        if (productJson.has("contract_price")) {
                            details.setContractPrice(productJson.getString("contract_price"));
                        }
                        if (productJson.has("premium_discount")) {
                            details.setPremiumDiscount(NumberUtils.optPrice(productJson, "premium_discount"));
                        }
                        if (productJson.has("delivery_way")) {
                            details.setDeliveryWay(productJson.getInt("delivery_way"));
                        }
                        componentDetailsList.add(details);
                    }
                }
                // Stored as WasteDetails, so getProducts callers must use that type or a supertype
                // of it.
                category.setProducts(componentDetailsList);
            }
            return category;
        }

    };

}
