/*
 * Pulls the status code out of the payment SDK's result text; parse must run before
 * getResultStatus, which returns null until then.
 */
package pay.alipay;

import android.text.TextUtils;

/**
 * The result text the Alipay SDK returns, in the form
 * resultStatus={9000};memo={...};result={...}.
 */
public class PayResult {

    private static final String STATUS_KEY = "resultStatus={";

    private final String rawResult;
    private String resultStatus;

    public PayResult(String rawResult) {
        this.rawResult = rawResult;
    }

    public void parse() {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // Splits on ';' and keeps what lies between the key and the closing brace:
        // 'resultStatus={9000};memo={}' gives '9000'. A later matching part overwrites an earlier
        // one.
        for (String part : rawResult.split(";")) {
            if (part.startsWith(STATUS_KEY) && part.endsWith("}")) {
                resultStatus = part.substring(STATUS_KEY.length(), part.length() - 1);
            }
        }
    }

    /**
     * "9000" is success, "8000" still being confirmed; null before parse or when absent.
     */
    public String getResultStatus() {
        return resultStatus;
    }
}
