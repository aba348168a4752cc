/*
 * Stand-in for the help desk UI kit's Notifier (Hyphenate easeui, served by no registry): tells
 * the user of a new message. viberateAndPlayTone vibrates briefly and plays the default
 * notification sound, where the device lets it. The info provider is kept for notifications; none
 * are posted here, since no message arrives from the service.
 */
package com.hyphenate.helpdesk.easeui;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.hyphenate.chat.Message;

public class Notifier {

    /** What a notification of a message shows and opens. */
    public interface NotificationInfoProvider {
        String getDisplayedText(Message message);

        String getLatestText(Message message, int fromUsersNum, int messageNum);

        String getTitle(Message message);

        int getSmallIcon(Message message);

        Intent getLaunchIntent(Message message);
    }

    private final Context context;
    private NotificationInfoProvider notificationInfoProvider;

    Notifier(Context context) {
        this.context = context;
    }

    public void setNotificationInfoProvider(NotificationInfoProvider provider) {
        notificationInfoProvider = provider;
    }

    public void viberateAndPlayTone(Message message) {
        if (context == null) {
            return;
        }
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(200);
            }
        } catch (SecurityException e) {
            // the app may not vibrate
        }
        Ringtone tone = RingtoneManager.getRingtone(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (tone != null) {
            tone.play();
        }
    }
}
