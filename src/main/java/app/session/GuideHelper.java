/*
 * Keeps a one-shot guide flag in the custom int NEED_SHOW_GUIDE. An unset key reads as -1 in
 * SharedPreferenceStore, so the guide shows until markGuideShown stores 1. A null store means no
 * guide and no write.
 */
package app.session;

import android.content.Context;

import app.chop.helper.SessionResolver;

public class GuideHelper {

    public static boolean needShowGuide(Context context) {
        PreferenceStore store = SessionResolver.getSession(context);
        if (store != null) {
            int val = store.getCustomInt("NEED_SHOW_GUIDE");
            return val == -1;
        }
        return false;
    }

    public static void markGuideShown(Context context) {
        PreferenceStore store = SessionResolver.getSession(context);
        if (store != null) {
            store.setCustomInt("NEED_SHOW_GUIDE", 1);
        }
    }
}
