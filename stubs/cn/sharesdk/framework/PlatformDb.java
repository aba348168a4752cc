/*
 * Stand-in for ShareSDK's account record of a Platform (served by no registry): the user id,
 * token, name and avatar that a completed sign-in leaves.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    private String userId;
    private String token;
    private String userName;
    private String userIcon;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    void set(String userId, String token, String userName, String userIcon) {
        this.userId = userId;
        this.token = token;
        this.userName = userName;
        this.userIcon = userIcon;
    }
}
