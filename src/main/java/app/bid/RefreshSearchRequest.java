/*
 * Defines the action for search screens: REFRESH_TYPE or SEARCH_TYPE plus a RequestBuilder whose
 * only slot is the keyword, which build wraps in a new RefreshSearchRequest.
 */
package app.bid;

import app.action.Action;
import app.action.ActionBuilder;

public class RefreshSearchRequest extends Action {

    public static final String REFRESH_TYPE = "TYPE_REFRESH";
    public static final String SEARCH_TYPE = "TYPE_SEARCH";


    public RefreshSearchRequest(String type, RequestBuilder builder) {
        super(type, builder);
    }

    public static class RequestBuilder implements ActionBuilder {
        /**
         * Null unless set, which is what REFRESH_TYPE actions carry.
         */
        private String keyword;

        public String getKeyword() {
            return keyword;
        }

        public RequestBuilder setKeyword(String keyword) {
            this.keyword = keyword;
            return this;
        }

        @Override
        public Action build(String type) {
            return new RefreshSearchRequest(type, this);
        }
    }
}
