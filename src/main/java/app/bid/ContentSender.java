/*
 * Turns screen calls into ContentRequest actions and hands each one to the RequestDispatcher
 * inherited from Controller as bus. Each method builds a fresh builder, sets at most one field and
 * dispatches at once.
 */
package app.bid;

import app.action.Controller;
import app.bid.ContentRequest.ContentRequestBuilder;
import app.loadmore.ListPagedDelegate.ListPageLoad;
import session2.RequestDispatcher;

public class ContentSender extends Controller {

    public ContentSender(RequestDispatcher bus) {
        super(bus);
    }

    public void changeContent(int position) {
        bus.dispatch(new ContentRequestBuilder()
                .setPosition(position)
                .build(ContentRequest.CHANGE_CONTENT_TYPE));
    }

    public void updateData(ListPageLoad item) {
        bus.dispatch(new ContentRequestBuilder()
                .setItem(item)
                .build(ContentRequest.UPDATE_DATA_TYPE));
    }

    /**
     * onStart and init carry no payload, so receivers get only the type, with position 0 and a
     * null item.
     */
    public void onStart() {
        bus.dispatch(new ContentRequestBuilder()
                .build(ContentRequest.ONSTART_TYPE));
    }

    public void init() {
        bus.dispatch(new ContentRequestBuilder()
                .build(ContentRequest.INIT_TYPE));
    }
}
