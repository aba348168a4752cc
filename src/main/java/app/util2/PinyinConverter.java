/*
 * Builds pinyin one character at a time. convert keeps ASCII letters and digits and drops other
 * ASCII. Every other character becomes a single reading, taken from the place-name table or from
 * pinyin4j's first reading. The public methods differ only in whether they keep whole readings or
 * first letters, and in the final case. The table and FORMAT are filled in static blocks and never
 * changed afterwards.
 */
package app.util2;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Chinese text to pinyin (pinyin4j, without tones, ü as v), for the area list's spellings and index
 * letters and the contacts' sort keys. Latin letters and digits are kept; other characters are
 * dropped.
 */
public final class PinyinConverter {

    /**
     * Characters with several readings whose first pinyin4j reading is not the one place names
     * use (长沙, 重庆, 厦门, 蚌埠, 成都, 西藏).
     */
    private static final Map<Character, String> PLACE_READINGS = new HashMap<Character, String>();

    static {
        // An override applies wherever the character occurs, not only in place names, so "重要"
        // becomes "chongyao".
        PLACE_READINGS.put('长', "chang");
        PLACE_READINGS.put('重', "chong");
        PLACE_READINGS.put('厦', "xia");
        PLACE_READINGS.put('蚌', "beng");
        PLACE_READINGS.put('都', "du");
        PLACE_READINGS.put('藏', "zang");
    }

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private PinyinConverter() {
    }

    /**
     * Full pinyin in lower case: "张三" gives "zhangsan".
     */
    public static String toPinyin(String text) {
        return convert(text, false);
    }

    /**
     * Full pinyin in upper case, the area's spelling: "北京" gives "BEIJING".
     */
    public static String toSpell(String text) {
        return convert(text, false).toUpperCase(Locale.US);
    }

    /**
     * The first letter of each character in upper case: "北京" gives "BJ", "bj" gives "BJ".
     */
    public static String toLetter(String text) {
        return convert(text, true).toUpperCase(Locale.US);
    }

    /**
     * The index letter A to Z of the text, "#" when it does not start with one.
     */
    public static String toFirstLetter(String text) {
        String spell = toSpell(text);
        // Text that starts with a digit gives "#", and so does null or empty text, since toSpell
        // then returns "". Leading symbols are dropped first, so "!abc" gives "A".
        if (spell.length() > 0 && spell.charAt(0) >= 'A' && spell.charAt(0) <= 'Z') {
            return spell.substring(0, 1);
        }
        return "#";
    }

    private static String convert(String text, boolean initialsOnly) {
        StringBuilder out = new StringBuilder();
        // Null gives "", so every public method returns an empty string rather than null.
        if (text == null) {
            return "";
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // ASCII keeps only letters and digits, so "A-1 b" gives "A1b". Characters from 128 up
            // go to the lookup, and those with no reading are dropped.
            if (c < 128) {
                if (Character.isLetterOrDigit(c)) {
                    out.append(c);
                }
                continue;
            }
            String reading = reading(c);
            if (reading != null) {
                // Initials mode keeps only the first letter of each reading, so zh, ch and sh give
                // Z, C and S.
                out.append(initialsOnly ? reading.substring(0, 1) : reading);
            }
        }
        return out.toString();
    }

    private static String reading(char c) {
        String reading = PLACE_READINGS.get(c);
        if (reading != null) {
            return reading;
        }
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            // pinyin4j returns null for characters that are not Chinese, and an empty array has no
            // reading to use.
            if (readings != null && readings.length > 0 && readings[0].length() > 0) {
                return readings[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return null;
    }
}
