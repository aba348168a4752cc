/*
 * Part of the replacement of the app's API server, for running and testing here: the
 * "activityControl" paths (promotions). Activities are the rows of the "activities" table
 * (activity_id, activity_key, type: 1 cars, 2 components, 3 waste; title, info, image_url,
 * activity_image, act_lists_image, http_url, date_start and date_end in seconds, status: 1 on,
 * entrance: 1 when the home page points at it); the products of an activity hold its
 * "activity_key" (components in "parts", other products in "products").
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class ActivityControl {

    private final Store store;

    ActivityControl(Store store) {
        this.store = store;
    }

    void register(Map<String, ApiServer.Endpoint> routes) {
        routes.put("/CCW/activityControl/getActivityEntrance.do", this::getActivityEntrance);
        routes.put("/CCW/activityControl/getActivitiesList.do", this::getActivitiesList);
        routes.put("/CCW/activityControl/getActivitiesListV2.do", this::getActivitiesListV2);
        routes.put("/CCW/activityControl/searchMallActivityProducts.do", this::searchMallActivityProducts);
    }

    private static boolean running(JsonObject row) {
        long now = ProductManage.now();
        return "1".equals(ProductManage.text(row, "status"))
                && ProductManage.number(row, "date_start").longValue() <= now
                && now <= ProductManage.number(row, "date_end").longValue();
    }

    /** The running activities of a type (and key, when given), newest start first. */
    private List<JsonObject> activities(ApiRequest request) throws ApiServer.Failure {
        String type = request.required("type");
        String key = request.str("activity_key");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : store.filter("activities", "type", type)) {
            if (running(row) && (key == null || key.equals(ProductManage.text(row, "activity_key")))) {
                rows.add(view(row));
            }
        }
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return ProductManage.number(b, "date_start").compareTo(ProductManage.number(a, "date_start"));
            }
        });
        return rows;
    }

    private JsonObject view(JsonObject row) {
        JsonObject out = row.deepCopy();
        for (String key : new String[] {"image_url", "activity_image", "act_lists_image", "http_url"}) {
            if (out.has(key)) {
                out.addProperty(key, store.absolute(ProductManage.text(row, key)));
            }
        }
        out.remove("entrance");
        return out;
    }

    /**
     * The home page's activity of a section ("type"): {"activity_info": the newest running
     * activity marked as entrance}, or no "activity_info" when there is none.
     */
    JsonElement getActivityEntrance(ApiRequest request) throws ApiServer.Failure {
        JsonObject data = new JsonObject();
        for (JsonObject row : activities(request)) {
            if (store.find("activities", "activity_id", ProductManage.text(row, "activity_id")).has("entrance")) {
                JsonObject info = new JsonObject();
                info.add("id", row.get("activity_id"));
                for (String key : new String[] {"activity_key", "title", "image_url", "info", "http_url"}) {
                    info.add(key, row.get(key));
                }
                data.add("activity_info", info);
                break;
            }
        }
        return data;
    }

    /** The running activities of a type, paged. */
    JsonElement getActivitiesList(ApiRequest request) throws ApiServer.Failure {
        return ProductManage.page(activities(request), request);
    }

    /** The same page with what the list's share button sends, from the seed's "activity_share". */
    JsonElement getActivitiesListV2(ApiRequest request) throws ApiServer.Failure {
        JsonObject data = new JsonObject();
        for (Map.Entry<String, JsonElement> e : store.seedObject("activity_share").entrySet()) {
            data.addProperty(e.getKey(), store.absolute(e.getValue().getAsString()));
        }
        data.add("activity_list", ProductManage.page(activities(request), request));
        return data;
    }

    /**
     * The components of an activity ("activity_id"), newest first or by "order_add_date", paged:
     * the activity's picture and status and its products' ids and pictures.
     */
    JsonElement searchMallActivityProducts(ApiRequest request) throws ApiServer.Failure {
        JsonObject activity = store.find("activities", "activity_id", request.required("activity_id"));
        if (activity == null) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This activity does not exist");
        }
        List<JsonObject> rows = store.filter("parts", "activity_key", ProductManage.text(activity, "activity_key"));
        ProductManage.sort(rows, request);
        JsonArray products = new JsonArray();
        for (JsonElement e : ProductManage.page(rows, request)) {
            JsonObject item = new JsonObject();
            item.add("product_id", e.getAsJsonObject().get("product_id"));
            item.addProperty("product_image", store.absolute(ProductManage.text(e.getAsJsonObject(), "image")));
            products.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("image_url", store.absolute(ProductManage.text(activity, "activity_image")));
        data.add("status", activity.get("status"));
        data.add("product_list", products);
        return data;
    }
}
