/*
 * String keys for Intent extras, a pair of mode ints and a group of FROM_ strings. Each key is
 * only a name: the value that travels under it is set by whoever puts the extra and read by
 * whoever gets it, so both sides must use the same constant.
 */
package app.constants;

public class IntentKeys {
    /**
     * The mode values skip 1: normal is 0 and special is 2.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SPECIAL = 2;

    /**
     * Not every key string carries the INTENT_ prefix, so a key's value cannot be inferred from
     * its constant name; always reference the constant.
     */
    public static final String EXTRA_CAR_WAY = "CAR_WAY";
    public static final String EXTRA_CANCEL_WAY = "CANCEL_WAY";
    public static final String EXTRA_INTENT_ID_LIST = "INTENT_ID_LIST";
    public static final String EXTRA_SELL_COUNT = "INTENT_SELL_COUNT";
    public static final String EXTRA_REPERTORY_COUNT = "INTENT_REPERTORY_COUNT";
    public static final String EXTRA_TRACKING_NUMBER = "TRACKING_NUMBER";
    public static final String EXTRA_STORE_NAME = "STORE_NAME";
    public static final String EXTRA_STORE_TYPE = "INTENT_STORE_TYPE";

    public static final String EXTRA_BALANCE_BEAN = "INTENT_BALANCE_BEAN";
    public static final String EXTRA_FROM_CREATE_STORE = "FROM_CREATE_STORE";
    public static final String EXTRA_WX_OPENID = "INTENT_WX_OPENID";
    public static final String EXTRA_WX_ACCESS_TOKEN = "INTENT_WX_ACCESS_TOKEN";

    public static final String EXTRA_STORE_LIST = "INTENT_STORE_LIST";

    public static final String EXTRA_CONTACT = "INTENT_CONTACT";
    public static final String EXTRA_CONTACT_PHONE = "INTENT_CONTACT_PHONE";

    public static final String EXTRA_DETAIL_DESCRIBE = "INTENT_DETAIL_DESCRIBE";

    public static final String EXTRA_TITLE = "INTENT_TITLE";
    public static final String EXTRA_FROM = "INTENT_FROM";

    /**
     * The FROM_ constants are strings equal to their own names, so compare them with equals.
     */
    public static final String FROM_CHOP_DETAIL = "FROM_CHOP_DETAIL";
    public static final String FROM_COMPONENT_DETAIL = "FROM_COMPONENT_DETAIL";
    public static final String FROM_PUBLISH_COMPONENT_DETAIL = "FROM_PUBLISH_COMPONENT_DETAIL";
    public static final String FROM_PUBLISH_WASTE_DETAIL = "FROM_PUBLISH_WASTE_DETAIL";
    public static final String FROM_WASTE_DETAIL = "FROM_WASTE_DETAIL";
    public static final String FROM_ORDER_DETAIL = "FROM_ORDER_DETAIL";

    /**
     * RESULT_CONTENT and RESULT_ID have no INTENT_ prefix, unlike most keys here.
     */
    public static final String EXTRA_RESULT_CONTENT = "RESULT_CONTENT";
    public static final String EXTRA_RESULT_ID = "RESULT_ID";

    public static final String EXTRA_BUNDLE = "BUNDLE";

    public static final String EXTRA_TYPE = "INTENT_TYPE";
    /**
     * This is the only lowercase key, and extra lookups are case-sensitive, so the exact string
     * matters.
     */
    public static final String EXTRA_CONTANT_TYPE = "contant_type";
    public static final String EXTRA_TYPE_URL = "INTENT_TYPE_URL";
    public static final String EXTRA_TYPE_BOOLEAN = "INTENT_TYPE_BOOLEAN";
    public static final String EXTRA_TYPE_PAR = "INTENT_TYPE_PAR";
    public static final String EXTRA_UID = "INTENT_UID";
    public static final String EXTRA_STORE_ID = "INTENT_STOREID";
    public static final String EXTRA_CURRENT_INDEX = "INTENT_CURRENT_INDEX";
    public static final String EXTRA_SET_PORTRAIT = "EXTRA_SET_PORTRAIT";

    public static final String EXTRA_PRODUCT_ID = "INTENT_PRODUCT_ID";
    /**
     * The value keeps the constant's spelling; changing the string would stop it matching extras
     * put under the old value.
     */
    public static final String EXTRA_TO_MIAL = "INTENT_TO_MIAL";
    public static final String EXTRA_TO_ORDER = "INTENT_TO_ORDER";

    /**
     * From here on the keys drop the EXTRA_ and INTENT_ prefixes and use bare uppercase names
     * equal to their values.
     */
    public static final String PRICE = "PRICE";
    public static final String DESCRIBE = "DESCRIBE";
    public static final String DESCRIBE_COMPONENT = "DESCRIBE_COMPONENT";
    public static final String OEM_CODE = "OEM_CODE";
    public static final String OEM_NUMBER_CLASSIFY = "OEM_NUMBER_CLASSIFY";
    public static final String PHONE_NUMBER = "PHONE_NUMBER";
    public static final String NAME = "NAME";
    public static final String COMPONENT_NAME = "COMPONENT_NAME";
    public static final String WASTE_NAME = "WASTE_NAME";
    public static final String NUM = "NUM";
    public static final String ORIGINAL = "ORIGINAL";//是否是原厂

}
