/*
 * Three string change-type codes plus CHANGE_DEFAULT, an int default of 1.
 */
package app.constants;

public class GroupChangeTypes {
    public static final String CHANGE_GROUP_ADD = "TYPE_GROUPADD";
    public static final String CHANGE_ADD = "TYPE_ADD";
    public static final String CHANGE_REMOVE = "TYPE_REMOVE";
    public static final int CHANGE_DEFAULT = 1;
}
