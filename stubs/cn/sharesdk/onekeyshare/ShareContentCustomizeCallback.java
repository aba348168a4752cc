/*
 * Stand-in for ShareSDK's one-click share customize hook (served by no registry): lets the caller
 * change what is sent to the chosen platform just before the share.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
