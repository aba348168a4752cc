/*
 * Part of the replacement of the app's API server, for running and testing here: the "ccwComment"
 * paths. The comments on a car dismantling store ("store_comments", see StoreComment), newest first.
 */
package apiserver;

import com.google.gson.JsonElement;

import java.util.Map;

class CcwComment {

    private final Store store;

    CcwComment(Store store) {
        this.store = store;
    }

    void register(Map<String, ApiServer.Endpoint> routes) {
        routes.put("/CCW/ccwComment/getCcwCommentList.do", this::getCcwCommentList);
    }

    JsonElement getCcwCommentList(ApiRequest request) throws ApiServer.Failure {
        return CcwStoreManage.comments(store, request, "store_comments");
    }
}
