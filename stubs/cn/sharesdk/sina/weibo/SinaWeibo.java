/*
 * Stand-in for ShareSDK's Sina Weibo platform (served by no registry); see Platform for what it
 * does.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    @Override
    public String getName() {
        return NAME;
    }
}
