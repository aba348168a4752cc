/*
 * Three int level codes: 0 for none, then 1 and 2.
 */
package app.constants;

public class LevelCodes {
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
}
