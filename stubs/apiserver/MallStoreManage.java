/*
 * Part of the replacement of the app's API server, for running and testing here: the
 * "mallStoreManage" paths. The page of a component store of the mall (see CcwStoreManage.storePage)
 * and its comments, which are the buyers' ratings of its orders ("order_comments").
 */
package apiserver;

import com.google.gson.JsonElement;

import java.util.Map;

class MallStoreManage {

    private final Store store;

    MallStoreManage(Store store) {
        this.store = store;
    }

    void register(Map<String, ApiServer.Endpoint> routes) {
        routes.put("/CCW/mallStoreManage/getStoreInfo.do", this::getStoreInfo);
        routes.put("/CCW/mallStoreManage/getMallCommentList.do", this::getMallCommentList);
    }

    JsonElement getStoreInfo(ApiRequest request) throws ApiServer.Failure {
        return CcwStoreManage.storePage(store, request, "order_comments");
    }

    /** The store's order comments, newest first, paged by "page_number" and "page_size". */
    JsonElement getMallCommentList(ApiRequest request) throws ApiServer.Failure {
        return CcwStoreManage.comments(store, request, "order_comments");
    }
}
