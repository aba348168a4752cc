/*
 * Part of the replacement of the app's API server, for running and testing here: the
 * "feedbackControl" path. Feedback that a logged-in user sends is kept in the "feedback" table
 * (uid, content, time), for the operator to read.
 */
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class FeedbackControl {

    private final Store store;

    FeedbackControl(Store store) {
        this.store = store;
    }

    void register(Map<String, ApiServer.Endpoint> routes) {
        routes.put("/CCW/feedbackControl/saveFeedback.do", this::saveFeedback);
    }

    JsonElement saveFeedback(ApiRequest request) throws ApiServer.Failure {
        JsonObject row = new JsonObject();
        row.addProperty("uid", store.loggedInUser(request).get("uid").getAsString());
        row.addProperty("content", request.required("content").trim());
        row.addProperty("time", System.currentTimeMillis() / 1000);
        store.table("feedback").add(row);
        return null;
    }
}
