/*
 * Holds one int flag constant, FLAG_DEFAULT, whose value is 1.
 */
package app.constants;

public class DefaultFlags {
    public static final int FLAG_DEFAULT = 1;
}
