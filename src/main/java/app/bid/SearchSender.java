/*
 * Sends RefreshSearchRequest actions through the inherited bus. search passes the keyword with
 * SEARCH_TYPE, and refresh sends REFRESH_TYPE with a null keyword.
 */
package app.bid;

import app.action.Controller;
import session2.RequestDispatcher;

public class SearchSender extends Controller {
    public SearchSender(RequestDispatcher bus) {
        super(bus);
    }

    /**
     * The keyword is forwarded as is, without filtering empty or null text.
     */
    public void search(String keyword) {
        bus.dispatch(
                new RefreshSearchRequest.RequestBuilder()
                        .setKeyword(keyword)
                        .build(RefreshSearchRequest.SEARCH_TYPE));
    }

    public void refresh() {
        bus.dispatch(
                new RefreshSearchRequest.RequestBuilder()
                        .build(RefreshSearchRequest.REFRESH_TYPE));
    }
}
