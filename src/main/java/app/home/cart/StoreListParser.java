/*
 * Turns a cart response object into a product type and a list of stores, each store holding its
 * cart items. PARSER is the entry point: parseResult builds a StoreListParser, reads product_type
 * and only then reads store_list through parseStores. parseStores maps each store object to a
 * ChopOrderList and each product object to a CartItem, copying only the keys that are present. The
 * results are read back through the getters.
 */
package app.home.cart;

import com.garnevex.chop.model.CartItem;
import com.garnevex.chop.model.ChopOrderList;

import http2.ItemParser;
import http2.ResultItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreListParser implements ResultItem {
    /**
     * A shared parser with no state of its own; parse forwards to parseResult.
     */
    public static final ItemParser PARSER = new ItemParser() {

        @Override
        public Object parse(JSONObject item) throws JSONException {
            return parseResult(item);
        }

        public ResultItem parseResult(JSONObject json) throws JSONException {
            StoreListParser parser = new StoreListParser();

            // Without product_type nothing else is read, so productType stays 0 and stores stays
            // null; with product_type but no store_list, stores also stays null.
            if (json.has("product_type")) {
                parser.setProductType(json.getInt("product_type"));
                if (json.has("store_list")) {
                    List<ChopOrderList> orderList = new ArrayList<ChopOrderList>();
                    // The list is created as an ArrayList, so the cast succeeds; parseStores fills
                    // that same list and returns it.
                    parser.setStores(parseStores((ArrayList<ChopOrderList>) orderList, json.getJSONArray("store_list")));
                }
            }
            return parser;
        }

        private ArrayList<ChopOrderList> parseStores(ArrayList<ChopOrderList> orderList, JSONArray json) {
            // A null or empty array returns the list untouched, and the caller stores it as an
            // empty list.
            if (json != null && json.length() > 0) {
                for (int i = 0; i < json.length(); i++) {

                    // A JSONException anywhere in one store, including one of its products, is
                    // printed and that store is skipped, since it is added only after all its
                    // products are parsed; later stores are still read.
                    try {
                        JSONObject obj = (JSONObject) json.get(i);

                        ChopOrderList store = new ChopOrderList();
                        // The store id is kept in ChopOrderList's page-size field, and sell_uid is
                        // kept in its page-index field.
                        if (obj.has("store_id")) {
                            store.setPageSize(obj.getInt("store_id"));
                        }

                        if (obj.has("sell_uid")) {
                            store.setPageIndex(obj.getInt("sell_uid"));
                        }
                        if (obj.has("store_name")) {
                            store.setTitle(obj.getString("store_name"));
                        }

                        // optInt yields 0 when store_type is missing or not numeric.
                        store.setType(obj.optInt("store_type"));
                        if (obj.has("product_list")) {
                            JSONArray product_list = obj.getJSONArray("product_list");
                            // A store with an absent or empty product list is still added, without
                            // setItems being called.
                            if (product_list != null && product_list.length() > 0) {
                                List<CartItem> items = new ArrayList<CartItem>();
                                for (int j = 0; j < product_list.length(); j++) {
                                    JSONObject itemObj = (JSONObject) product_list.get(j);
                                    CartItem cartItem = new CartItem();
                                    if (itemObj.has("mall_cart_id")) {
                                        cartItem.setItemId(itemObj.getInt("mall_cart_id"));
                                    }
                                    // product_id is kept in the item's timestamp field.
                                    if (itemObj.has("product_id")) {
                                        cartItem.setTimestamp(itemObj.getLong("product_id"));
                                    }
                                    if (itemObj.has("title")) {
                                        cartItem.setTitle(itemObj.getString("title"));
                                    }
                                    if (itemObj.has("image")) {
                                        cartItem.setImage(itemObj.getString("image"));
                                    }
                                    if (itemObj.has("pro_price")) {
                                        cartItem.setPrice(itemObj.getDouble("pro_price"));
                                    }
                                    if (itemObj.has("pro_num")) {
                                        cartItem.setQuantity(itemObj.getInt("pro_num"));
                                    }
                                    // This is set after title, so when both keys are present, name
                                    // wins.
                                    if (itemObj.has("name")) {
                                        cartItem.setTitle(itemObj.getString("name"));
                                    }
                                    // The long 1000L keeps the multiplication from overflowing
                                    // int: 2,000,000,000 seconds times 1000 is far beyond the int
                                    // limit of about 2.1 billion.
                                    if (itemObj.has("dead_line")) {
                                        // dead_line is given in seconds
                                        cartItem.setCreateTime(new Date(itemObj.getInt("dead_line") * 1000L));

                                    }
                                    if (itemObj.has("sale_way")) {
                                        cartItem.setRemark(itemObj.getString("sale_way"));
                                    }
                                    // The quantity key goes to the item's status, separately from
                                    // pro_num, which sets the quantity.
                                    if (itemObj.has("quantity")) {
                                        cartItem.setStatus(itemObj.getInt("quantity"));
                                    }
                                    items.add(cartItem);
                                }
                                store.setItems(items);
                            }
                        }
                        orderList.add(store);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return orderList;
        }
    };

    private int productType;
    private List<ChopOrderList> stores;

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public List<ChopOrderList> getStores() {
        return stores;
    }

    public void setStores(List<ChopOrderList> stores) {
        this.stores = stores;
    }
}
