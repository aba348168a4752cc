/*
 * Defines the action for mail list updates, shaped like ContentRequest. It pairs a type string
 * with a MailRequestBuilder holding item, position and label slots, which build wraps in a new
 * MailRequest.
 */
package app.bid;

import app.action.Action;
import app.action.ActionBuilder;
import app.loadmore.ListPagedDelegate.ListPageLoad;

public class MailRequest extends Action {

    /**
     * Same string as DeliveryRequest.MAIL_UPDATE_TYPE, so a handler that checks only the type
     * string must also check the action class to know which builder fields apply.
     */
    public static final String MAIL_UPDATE_TYPE = "TYPE_MAIL_UPDATE";


    public MailRequest(String type, MailRequestBuilder builder) {
        super(type, builder);
    }

    public static class MailRequestBuilder implements ActionBuilder {
        private ListPageLoad item;
        private int position;
        private String label;


        public ListPageLoad getItem() {
            return item;
        }

        public MailRequestBuilder setItem(ListPageLoad item) {
            this.item = item;
            return this;
        }

        public int getPosition() {
            return position;
        }

        public MailRequestBuilder setPosition(int position) {
            this.position = position;
            return this;
        }

        public String getLabel() {
            return label;
        }

        public MailRequestBuilder setLabel(String label) {
            this.label = label;
            return this;
        }

        @Override
        public Action build(String type) {
            return new MailRequest(type, this);
        }
    }
}
