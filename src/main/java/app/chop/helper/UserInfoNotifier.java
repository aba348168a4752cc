/*
 * A lazily created, process-wide notifier that passes UserPageInfo changes to registered
 * listeners. getInstance is synchronized, so concurrent first calls share one instance. Only
 * listeners that implement UserInfoCallback are called; other listeners are kept but skipped.
 */
package app.chop.helper;

import com.garnevex.chop.model.UserPageInfo;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.chop.helper.UserInfoListener.UserInfoCallback;

public class UserInfoNotifier {
    private static UserInfoNotifier instance = null;

    private final List<UserInfoListener> listeners;

    private UserInfoNotifier() {
        // A copy-on-write list lets listeners be added or removed during notifyListeners, which
        // iterates a snapshot taken when it starts.
        this.listeners = new CopyOnWriteArrayList<UserInfoListener>();
    }

    public synchronized static UserInfoNotifier getInstance() {

        if (instance == null) {
            instance = new UserInfoNotifier();
        }
        return instance;
    }

    public void removeListener(UserInfoListener listener) {
        this.listeners.remove(listener);
    }

    public void addListener(UserInfoListener listener) {
        // Duplicates are not filtered, so a listener added twice is called twice per notify and
        // needs two removes.
        this.listeners.add(listener);
    }

    public void notifyListeners(UserPageInfo userInfo) {
        Iterator<UserInfoListener> localIterator = this.listeners.iterator();
        while (localIterator.hasNext()) {
            UserInfoListener localListener = localIterator.next();
            // Listeners are called in the order they were added, on the thread that calls
            // notifyListeners.
            if (localListener instanceof UserInfoCallback) {
                ((UserInfoCallback) localListener).onUserInfoChanged(userInfo);
            }
        }

    }

}
