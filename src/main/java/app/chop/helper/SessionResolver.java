/*
 * Returns a PreferenceStore for any context. For an activity, a service or the application itself
 * it returns the application's chat session when that session is not null. In any other case it
 * builds a new SharedPreferenceStore on the given context, so the result is never null.
 */
package app.chop.helper;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import com.garnevex.chop.ChopApplication;

import app.session.PreferenceStore;
import app.session.SharedPreferenceStore;

public class SessionResolver {

    public static PreferenceStore getSession(final Context context) {
        PreferenceStore session;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // The cast requires the activity's application to be a ChopApplication, and the same
            // holds for services.
            session = ((ChopApplication) activity.getApplication()).getChatSession();
            if (session != null) {
                return session;
            }
        } else if (context instanceof Service) {
            Service service = (Service) context;
            session = ((ChopApplication) service.getApplication()).getChatSession();
            if (session != null) {
                return session;
            }
        } else if (context instanceof ChopApplication) {
            ChopApplication app = (ChopApplication) context;
            session = app.getChatSession();
            if (session != null) {
                return session;
            }
        }
        return new SharedPreferenceStore(context);
    }
}
