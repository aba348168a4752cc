/*
 * Stand-in for the help desk UI kit's UIProvider (Hyphenate easeui, served by no registry): holds
 * the Notifier, the user profile provider that the chat screen asks for names and avatars, and the
 * chat screens now in front (BaseChatActivity pushes and pops itself).
 */
package com.hyphenate.helpdesk.easeui;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.hyphenate.chat.Message;

import java.util.ArrayList;
import java.util.List;

public class UIProvider {

    /** Sets the name and avatar shown beside a message. */
    public interface UserProfileProvider {
        void setNickAndAvatar(Context context, Message message, ImageView userAvatarView);
    }

    private static final UIProvider INSTANCE = new UIProvider();

    private final List<Activity> activities = new ArrayList<Activity>();
    private Notifier notifier;
    private UserProfileProvider userProfileProvider;

    private UIProvider() {
    }

    public static UIProvider getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        notifier = new Notifier(context.getApplicationContext());
    }

    public void setUserProfileProvider(UserProfileProvider provider) {
        userProfileProvider = provider;
    }

    public UserProfileProvider getUserProfileProvider() {
        return userProfileProvider;
    }

    public synchronized Notifier getNotifier() {
        if (notifier == null) {
            notifier = new Notifier(null);
        }
        return notifier;
    }

    public synchronized boolean hasForegroundActivies() {
        return !activities.isEmpty();
    }

    public synchronized void pushActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(0, activity);
        }
    }

    public synchronized void popActivity(Activity activity) {
        activities.remove(activity);
    }
}
