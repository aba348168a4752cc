/*
 * Whole-input regexes for usernames of 6 to 16 ASCII letters or digits, and for 11-digit phone
 * numbers.
 */
package app.constants;

public class InputPatterns {
    public static final String USERNAME_PATTERN = "^[a-z0-9A-Z]{6,16}$";
    public static String PHONE_PATTERN = "^[1][358]\\d{9}$";
}
