/*
 * Index sentinels: -1 for unset, 0 for start positions, and 1 for first or default.
 */
package app.constants;

public class IndexValues {
    public static int INDEX_UNSET = -1;
    public static int INDEX_DEFAULT = 1;
    public static int INDEX_START = 0;
    public static int INDEX_SECONDARY_START = 0;
    public static int INDEX_FIRST = 1;
}
