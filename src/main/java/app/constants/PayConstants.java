/*
 * Payment purpose strings, payment channel strings and status ints.
 */
package app.constants;

public class PayConstants {

    public static final String PAY_BOND = "BOND";
    public static final String PAY_ORDER = "ORDER";

    public static final String PAY_ALIPAY = "ALIPAY";
    public static final String PAY_WXPAY = "WXPAY";
    public static final String PAY_UNIONPAY = "UNIONPAY";
    public static final String PAY_OFFLINE = "OFFLINEPAY";

    public static final int STATUS_ENABLED = 1;
    public static final int STATUS_DISABLED = 0;
    public static final int STATUS_PENDING = 2;
    /**
     * STATUS_DEFAULT shares the value 1 with STATUS_ENABLED, so the two cannot be told apart by
     * value.
     */
    public static final int STATUS_DEFAULT = 1;
}
