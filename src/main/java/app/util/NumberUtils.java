/*
 * Turns numbers into the text screens show, and checks the text users type. Money goes through
 * BigDecimal with scale 2 and HALF_UP, so no locale grouping or exponent appears. Quantities and
 * API prices go through the private trim, which rounds to two decimals and then strips zeros.
 * Parsing never throws: bad text becomes null inside the class and 0 or "0.00" for callers. The
 * validators return a boolean and, except isValidCode, toast only the first rule broken.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.constants.InputPatterns;
import app.util2.ToastUtil;

import com.garnevex.chop.R;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

/**
 * Number text: money with two decimals, quantities without trailing zeros, prices read from the
 * API's JSON, and the checks of typed numbers, names and codes. The isValid* checks that take a
 * Context show the reason in a toast when they fail.
 */
public final class NumberUtils {

    /**
     * firstCharType results: a Chinese character, or a Latin letter or digit.
     */
    private static final String TYPE_TEXT = "TEXT";
    private static final String TYPE_A = "A";

    private static final Pattern DIGITS = Pattern.compile("[0-9]+");
    /**
     * The first digit must be 1 to 9, so "0" and "007" fail.
     */
    private static final Pattern POSITIVE_INTEGER = Pattern.compile("[1-9][0-9]*");
    /**
     * Covers only the block U+4E00 to U+9FA5, so rarer characters and Chinese punctuation do not
     * match.
     */
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]+");
    private static final Pattern LETTERS_DIGITS = Pattern.compile("[a-zA-Z0-9]+");
    private static final Pattern USERNAME = Pattern.compile(InputPatterns.USERNAME_PATTERN);
    /**
     * At most two decimals, as money is counted in fen.
     */
    private static final Pattern PRICE = Pattern.compile("[0-9]+(\\.[0-9]{1,2})?");
    private static final Pattern ID_CARD = Pattern.compile("[0-9]{15}|[0-9]{17}[0-9Xx]");
    /**
     * One weight for each of the first 17 digits of an 18-character ID number. The weighted sum
     * mod 11 picks the expected character from ID_CARD_CHECK_CODES.
     */
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CARD_CHECK_CODES = "10X98765432";

    private static final int USERNAME_MIN = 6;
    private static final int USERNAME_MAX = 16;
    /**
     * Quantities of more digits are refused as too big.
     */
    private static final int MAX_QUANTITY_DIGITS = 7;

    private static final String ZERO_MONEY = "0.00";

    private NumberUtils() {
    }

    // ---------------------------------------------------------------- formatting

    /**
     * Two decimals, rounded half up, no grouping: 12.5 gives "12.50", so the text parses back.
     */
    public static String formatMoney(double value) {
        // NaN and the infinities have no BigDecimal form, and valueOf would throw on them, so they
        // print as "0.00".
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return ZERO_MONEY;
        }
        // valueOf starts from the double's shortest decimal text, so 1.005 rounds to "1.01" rather
        // than the "1.00" its binary value would give. toPlainString keeps large values out of
        // exponent form.
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatMoney(Double value) {
        return value == null ? ZERO_MONEY : formatMoney(value.doubleValue());
    }

    /**
     * Empty or non-numeric text gives "0.00".
     */
    public static String formatMoney(String value) {
        BigDecimal number = parse(value);
        // Surrounding spaces are trimmed before parsing, so " 7.456 " gives "7.46".
        return number == null ? ZERO_MONEY : number.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * At most two decimals and no trailing zeros: 3.0 gives "3", 1.50 gives "1.5".
     */
    public static String trimTrailingZeros(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "0";
        }
        return trim(BigDecimal.valueOf(value));
    }

    /**
     * A weight in tons, written like trimTrailingZeros.
     */
    public static String formatWeight(double value) {
        return trimTrailingZeros(value);
    }

    private static String trim(BigDecimal number) {
        // Rounded before stripping, so 2.005 gives "2.01" and 3.10 gives "3.1". 1200 stays "1200"
        // because toPlainString undoes the 1.2E+3 form that stripTrailingZeros leaves.
        BigDecimal rounded = number.setScale(2, RoundingMode.HALF_UP);
        // Anything that rounds to zero, such as 0.004 or -0.001, returns "0" directly.
        if (rounded.signum() == 0) {
            return "0";
        }
        return rounded.stripTrailingZeros().toPlainString();
    }

    private static BigDecimal parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            // BigDecimal accepts forms such as "1e3" and "+5", but not "1,000". A failure is
            // turned into null.
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static float parseFloatOrZero(String value) {
        return (float) parseDoubleOrZero(value);
    }

    /**
     * Empty or non-numeric text gives 0.
     */
    public static double parseDoubleOrZero(String value) {
        BigDecimal number = parse(value);
        return number == null ? 0d : number.doubleValue();
    }

    /**
     * Plain long addition, so a sum past Long.MAX_VALUE wraps around to a negative number.
     */
    public static long add(long a, long b) {
        return a + b;
    }

    // ---------------------------------------------------------------- prices in JSON

    /**
     * The "price" of an API object, see {@link #optPrice(JSONObject, String)}.
     */
    public static String optPrice(JSONObject json) {
        return optPrice(json, "price");
    }

    /**
     * The promotion price ("pro_price") of an API object.
     */
    public static String optProPrice(JSONObject json) {
        return optPrice(json, "pro_price");
    }

    /**
     * The price under the key, given as a number or as text, written without trailing zeros
     * ("12.50" gives "12.5"); "" when the key is missing or null, and text that is no number as
     * it is.
     */
    public static String optPrice(JSONObject json, String key) {
        // has and isNull are both checked because optString returns the text "null" for a key that
        // holds JSON null.
        if (json == null || !json.has(key) || json.isNull(key)) {
            return "";
        }
        // optString renders a numeric value as text, so 12.5 and "12.50" both arrive as strings
        // that can be parsed.
        String raw = json.optString(key).trim();
        BigDecimal number = parse(raw);
        // For example, "12.50" gives "12.5", 8 gives "8", and "N/A" is returned unchanged.
        return number == null ? raw : trim(number);
    }

    // ---------------------------------------------------------------- checks

    public static boolean isDigitsOnly(String text) {
        // The + needs at least one digit, so empty text fails.
        return text != null && DIGITS.matcher(text).matches();
    }

    /**
     * 1 or more, without a sign or leading zeros.
     */
    public static boolean isPositiveInteger(String text) {
        return text != null && POSITIVE_INTEGER.matcher(text).matches();
    }

    public static boolean isAllChinese(String text) {
        return text != null && CHINESE.matcher(text).matches();
    }

    /**
     * A resident ID number: 15 digits, or 17 digits and a check character (digit or X) that
     * matches the weighted sum of the first 17.
     */
    public static boolean isIdCard(String text) {
        if (text == null || !ID_CARD.matcher(text).matches()) {
            return false;
        }
        // 15-digit numbers carry no check character, so the format alone decides.
        if (text.length() == 15) {
            return true;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // For example, seventeen 1s sum to the weights' total, 100. 100 % 11 is 1, which
            // selects '0', so "11111111111111111" followed by 0 passes.
            sum += (text.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        // Upper-casing lets a lower-case x match the X in the check string.
        return Character.toUpperCase(text.charAt(17)) == ID_CARD_CHECK_CODES.charAt(sum % 11);
    }

    /**
     * "TEXT" when the text starts with a Chinese character, "A" when it starts with a Latin letter
     * or digit, null otherwise.
     */
    public static String firstCharType(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // Only the first UTF-16 unit is tested, so text that starts with a space or a surrogate
        // pair gives null.
        String first = text.substring(0, 1);
        if (CHINESE.matcher(first).matches()) {
            return TYPE_TEXT;
        }
        if (LETTERS_DIGITS.matcher(first).matches()) {
            return TYPE_A;
        }
        return null;
    }

    /**
     * A code of Latin letters and digits only, 1 to maxLength long. Shows no toast.
     */
    public static boolean isValidCode(Context context, String code, int maxLength) {
        return code != null && code.length() <= maxLength && LETTERS_DIGITS.matcher(code).matches();
    }

    /**
     * A price above zero with at most two decimals.
     */
    public static boolean isValidPrice(Context context, String price) {
        // The null test here keeps trim from running on null. parse is lenient, so the pattern is
        // checked too: "1e2" parses but fails PRICE, "3.456" fails on its three decimals, and
        // "0.00" matches but fails the sign test.
        BigDecimal number = price == null ? null : parse(price);
        if (number == null || !PRICE.matcher(price.trim()).matches() || number.signum() <= 0) {
            ToastUtil.showToast(context, R.string.put_price_msg);
            return false;
        }
        return true;
    }

    /**
     * A whole quantity of at least 1 and at most seven digits.
     */
    public static boolean isValidQuantity(Context context, String quantity) {
        // Only the first failing rule is toasted. The seven-digit cap is checked before parseInt,
        // so the value always fits in an int, and "12345678" is reported as too big rather than
        // parsed.
        String text = quantity == null ? "" : quantity.trim();
        if (text.length() == 0) {
            ToastUtil.showToast(context, R.string.num_none);
        } else if (!isDigitsOnly(text)) {
            ToastUtil.showToast(context, R.string.number_wrong);
        } else if (text.length() > MAX_QUANTITY_DIGITS) {
            ToastUtil.showToast(context, R.string.num_too_big);
        } else if (Integer.parseInt(text) < 1) {
            // Only all-zero text such as "0" or "000" can reach this branch.
            ToastUtil.showToast(context, R.string.num_less_than_one);
        } else {
            return true;
        }
        return false;
    }

    /**
     * A user name per InputPatterns.USERNAME_PATTERN: 6 to 16 Latin letters or digits.
     */
    public static boolean isValidUsername(Context context, String username) {
        // Length is checked before the pattern, so a 5-character name is reported as too short
        // even if it also has bad characters. Null is treated as empty.
        String text = username == null ? "" : username;
        if (text.length() < USERNAME_MIN) {
            ToastUtil.showToast(context, R.string.user_name_too_short);
        } else if (text.length() > USERNAME_MAX) {
            ToastUtil.showToast(context, R.string.user_name_too_long);
        } else if (!USERNAME.matcher(text).matches()) {
            ToastUtil.showToast(context, R.string.input_number_or_word);
        } else {
            return true;
        }
        return false;
    }
}
