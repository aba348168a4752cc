/*
 * Detects and strips characters outside an allowed set and offers an InputFilter that rejects
 * typed text holding any of them. The static block builds a set of single-code-point strings from
 * inclusive hex ranges. The check, the cleanup and the filter all rely on isValidXmlChar, which
 * tests single UTF-16 chars.
 */
package app.util2;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class EmojiFilterUtil {
    /**
     * emoji 表情码点集合
     */
    private static Set<String> emojiCodePoints = null;


    static {
        emojiCodePoints = new HashSet<String>();

        //常用表情
        addCodePointRange(emojiCodePoints, 0x1F601, 0x1F64F);
        addCodePointRange(emojiCodePoints, 0x2702, 0x27B0);
        addCodePointRange(emojiCodePoints, 0x1F680, 0x1F6C0);
        addCodePointRange(emojiCodePoints, 0x24C2, 0x1F251);
        addCodePointRange(emojiCodePoints, 0x1F600, 0x1F636);
        addCodePointRange(emojiCodePoints, 0x1F681, 0x1F6C5);
        addCodePointRange(emojiCodePoints, 0x1F30D, 0x1F567);
    }

    /**
     * Ranges are inclusive and a reversed range adds nothing. Overlapping ranges add no duplicates
     * because a Set stores each string once.
     */
    private static void addCodePointRange(Set<String> emojiCodePoints, int startUnicodeCodePoint, int endUnicodeCodePoist) {
        if (emojiCodePoints == null || startUnicodeCodePoint > endUnicodeCodePoist) {
            return;
        }

        while (startUnicodeCodePoint <= endUnicodeCodePoist) {
            // Code points above 0xFFFF become two-char surrogate-pair strings.
            emojiCodePoints.add(new String(new int[]{startUnicodeCodePoint++}, 0, 1));
        }
    }

    /**
     * A null source throws on the equals call.
     */
    public static boolean containsInvalidChar(String source) {
        if (source.equals("")) {
            return false;
        }
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char c = source.charAt(i);
            if (!isValidXmlChar(c)) {
                return true; //是否包含非法字符
            }
        }
        return false;
    }

    /**
     * Surrogate halves fall outside every accepted range, so characters stored as surrogate pairs
     * (most emoji) are rejected, as is 0x2610 to 0x2728. 0x0 is accepted.
     */
    private static boolean isValidXmlChar(char c) {
        return (c < 0x2610 || c > 0x2728) && (c == 0x0 || c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
                || (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10FFFF));
    }

    /**
     * "a😀b" gives "ab". When every char is valid, the original instance is returned, and when none
     * is valid the result is "".
     */
    public static String removeInvalidChars(String text) {
        if (!TextUtils.isEmpty(text)) {
            int len = text.length();
            StringBuilder buf = null;
            for (int i = 0; i < len; i++) {
                char c = text.charAt(i);
                if (isValidXmlChar(c)) {
                    if (buf == null) {
                        buf = new StringBuilder(text.length());
                    }
                    buf.append(c);
                }
            }
            if (buf == null) {
                text = "";
            } else if (buf.length() != len) {
                text = buf.toString();
            }
        }
        return text;
    }

    public static class InvalidCharInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Rejects the whole inserted chunk if any char is invalid. Otherwise the input is
            // accepted unchanged.
            if (containsInvalidChar(source.toString())) {
                return "";
            }

            return source;
        }
    }
}
