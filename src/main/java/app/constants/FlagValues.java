/*
 * Off and on flag values as the ints 0 and 1.
 */
package app.constants;

public class FlagValues {
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;
}
