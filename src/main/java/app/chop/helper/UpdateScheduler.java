/*
 * Starts data updates at most once a day. Each method compares the current day of the month with
 * an int stored under an action key in the session, and starts the matching UpdateDataService job
 * when the two differ.
 */
package app.chop.helper;

import android.content.Context;

import com.garnevex.chop.service.UpdateDataService;

import java.util.Calendar;

import app.session.PreferenceStore;

public class UpdateScheduler {

    public static void updateComponentAndWaste(Context context) {
        // Calendar.DATE is the day of the month, 1 to 31, so a value stored on the 5th also
        // matches the 5th of a later month.
        int date = Calendar.getInstance().get(Calendar.DATE);
        PreferenceStore session = SessionResolver.getSession(context);
        if (session != null) {
            if (session.getCustomInt("com.garnevex.chop.service.action.UPDATE_COMPONENT") != date) {
                UpdateDataService.startComponentUpdate(context);
            }
            if (session.getCustomInt("com.garnevex.chop.service.action.UPDATE_WASTEB") != date) {
                UpdateDataService.startWasteUpdate(context);
            }
        }
    }

    public static void updateCarDb(Context context) {
        int date = Calendar.getInstance().get(Calendar.DATE);
        PreferenceStore session = SessionResolver.getSession(context);
        if (session != null && session.getCustomInt("com.garnevex.chop.service.action.CAR_DB") != date) {
            // Passes the application context, so the started update does not depend on the
            // caller's lifetime.
            UpdateDataService.startCarDbUpdate(context.getApplicationContext());
        }
    }
}
