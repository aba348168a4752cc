/*
 * Stand-in for ShareSDK's PlatformActionListener (served by no registry): told how a sign-in or a
 * share on a Platform ended. action is Platform.ACTION_USER_INFO or Platform.ACTION_SHARE.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
