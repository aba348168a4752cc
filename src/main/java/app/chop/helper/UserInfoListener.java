/*
 * Marker type for observers; only the nested callback gets UserPageInfo changes.
 */
package app.chop.helper;

import com.garnevex.chop.model.UserPageInfo;

public interface UserInfoListener {
    public static abstract interface UserInfoCallback extends UserInfoListener {
        public abstract void onUserInfoChanged(UserPageInfo userInfo);
    }
}
