/*
 * Checks NumberUtils' formatting, JSON price reading and input checks. The check methods take a
 * Context because each refusal shows a toast with its reason, and that toast is read back through
 * ShadowToast.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garnevex.chop.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Prices and quantities as the screens show them, as the API sends them, and as users type them. */
@RunWith(RobolectricTestRunner.class)
public class NumberUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void moneyHasTwoDecimalsAndQuantitiesNoTrailingZeros() {
        // The double 2.675 is stored slightly below 2.675, so rounding its binary value would give
        // 2.67. The expected 2.68 requires rounding half up from the decimal form.
        assertEquals("2.68", NumberUtils.formatMoney(2.675));
        assertEquals("no grouping, so the text parses back", "12345.50", NumberUtils.formatMoney("12345.5"));
        assertEquals("0.00", NumberUtils.formatMoney("面议"));
        // The cast picks the Double overload. Both null and non-numeric text format as 0.00.
        assertEquals("0.00", NumberUtils.formatMoney((Double) null));
        assertEquals("3", NumberUtils.trimTrailingZeros(3));
    }

    @Test
    public void pricesAreReadFromApiObjects() throws Exception {
        JSONObject json = new JSONObject("{\"price\":12.50,\"pro_price\":\"8.00\",\"balance\":\"面议\",\"amount\":null}");
        // The JSON number 12.50 and the text "8.00" both lose their trailing zeros, while a JSON
        // null reads as an empty string.
        assertEquals("12.5", NumberUtils.optPrice(json));
        assertEquals("8", NumberUtils.optProPrice(json));
        assertEquals("text that is no number stays", "面议", NumberUtils.optPrice(json, "balance"));
        assertEquals("", NumberUtils.optPrice(json, "amount"));
        assertEquals(0d, NumberUtils.parseDoubleOrZero(""), 0d);
    }

    @Test
    public void typedPricesAndQuantitiesAreRefusedWithAReason() {
        assertTrue(NumberUtils.isValidPrice(context, "99.9"));
        assertFalse("three decimals", NumberUtils.isValidPrice(context, "1.234"));
        // ShadowToast keeps only the latest toast, so each refusal's reason is checked right after
        // the call that showed it.
        assertEquals(context.getString(R.string.put_price_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(NumberUtils.isValidPrice(context, "0"));

        assertTrue(NumberUtils.isValidQuantity(context, "20"));
        assertFalse(NumberUtils.isValidQuantity(context, "1.5"));
        assertEquals(context.getString(R.string.number_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(NumberUtils.isValidQuantity(context, "12345678"));
        assertEquals(context.getString(R.string.num_too_big), ShadowToast.getTextOfLatestToast());
        assertFalse(NumberUtils.isValidQuantity(context, "0"));
        assertEquals(context.getString(R.string.num_less_than_one), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void namesIdsAndCodesAreChecked() {
        assertTrue(NumberUtils.isValidUsername(context, "driver1"));
        assertFalse(NumberUtils.isValidUsername(context, "abc"));
        assertEquals(context.getString(R.string.user_name_too_short), ShadowToast.getTextOfLatestToast());
        // The length passes but the underscore does not, so a different reason shows.
        assertFalse(NumberUtils.isValidUsername(context, "driver_1"));
        assertEquals(context.getString(R.string.input_number_or_word), ShadowToast.getTextOfLatestToast());

        // An 18-character number whose last character is the check character computed from the
        // first 17. Changing it from X to 1 breaks the check.
        assertTrue(NumberUtils.isIdCard("11010519491231002X"));
        assertFalse("wrong check character", NumberUtils.isIdCard("110105194912310021"));
        assertTrue(NumberUtils.isAllChinese("张三"));
        assertFalse(NumberUtils.isAllChinese("张3"));
        // A Chinese first character gives "TEXT", a Latin letter gives its upper-case form, and
        // anything else gives null.
        assertEquals("TEXT", NumberUtils.firstCharType("张a"));
        assertEquals("A", NumberUtils.firstCharType("a张"));
        assertNull(NumberUtils.firstCharType("_a"));
        assertTrue(NumberUtils.isValidCode(context, "AB12", 20));
        assertFalse(NumberUtils.isValidCode(context, "AB-12", 20));
        assertTrue(NumberUtils.isPositiveInteger("12"));
        // A leading zero means the text is not a positive integer.
        assertFalse(NumberUtils.isPositiveInteger("012"));
    }
}
