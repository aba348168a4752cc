/*
 * String action codes, all lowercase, plus an int mode pair where 1 means enabled and 0 means
 * disabled.
 */
package app.constants;

public class AccountActions {

    public static final String ACTION_RENEW = "renew";
    public static final String ACTION_REGISTER = "register";
    public static final String ACTION_UPDATE_TEL = "updatetel";
    public static final String ACTION_USERNAME = "username";
    public static final String ACTION_PUBLISH_CAR = "pubcar";
    public static final int MODE_ENABLED = 1;
    public static final int MODE_DISABLED = 0;

}
