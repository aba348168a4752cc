/*
 * Defines the action that carries list-content events. It pairs a type string from the constants
 * below with a builder whose item, position and label fields form the payload. Callers fill a
 * ContentRequestBuilder through its chained setters, then call build with a type, which wraps the
 * builder in a new ContentRequest ready for dispatch.
 */
package app.bid;

import app.action.Action;
import app.action.ActionBuilder;
import app.loadmore.ListPagedDelegate.ListPageLoad;

public class ContentRequest extends Action {

    public static final String CHANGE_CONTENT_TYPE = "TYPE_CHANGE_CONTENT";
    public static final String UPDATE_DATA_TYPE = "TYPE_UPDATE_DATA";
    public static final String INIT_TYPE = "TYPE_INIT";
    public static final String ONSTART_TYPE = "TYPE_ONSTART";
    public static final String CURRENT_POSITION_TYPE = "TYPE_CURRENT_POSITION";
    public static final String RESET_ADAPTER_TYPE = "TYPE_RESET_ADAPTER";


    public ContentRequest(String type, ContentRequestBuilder builder) {
        super(type, builder);
    }

    /**
     * Fields left unset keep Java defaults, so a receiver sees a null item or label and position 0
     * for any value the sender did not set.
     */
    public static class ContentRequestBuilder implements ActionBuilder {
        private ListPageLoad item;
        private int position;
        private String label;


        public ListPageLoad getItem() {
            return item;
        }

        public ContentRequestBuilder setItem(ListPageLoad item) {
            this.item = item;
            return this;
        }

        public int getPosition() {
            return position;
        }

        public ContentRequestBuilder setPosition(int position) {
            this.position = position;
            return this;
        }

        public String getLabel() {
            return label;
        }

        public ContentRequestBuilder setLabel(String label) {
            this.label = label;
            return this;
        }

        @Override
        public Action build(String type) {
            return new ContentRequest(type, this);
        }
    }
}
