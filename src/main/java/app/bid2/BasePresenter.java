package app.bid2;

import android.os.Bundle;

import app.action.Action;
import lifecycle.EventBus;
import lifecycle.LifecycleListener;

/**
 * Base presenter that sends events through the shared EventBus and disposes its load task and
 * subscription when the owner is destroyed.
 */
public abstract class BasePresenter implements LifecycleListener {

    private boolean autoLoad = true;
    protected ge.k_2 task;
    private ge.k_2 subscription;

    protected BasePresenter() {
    }

    public void setSubscription(ge.k_2 subscription) {
        this.subscription = subscription;
    }

    public ge.k_2 getSubscription() {
        return subscription;
    }


    public ge.d_2<Object> observe() {
        return EventBus.getInstance().getSubject();
    }

    public void handleEvent(Event event) {
        EventBus.getInstance().post(event);
    }

    public abstract void handleEvent(Action action);

    public abstract Event createEvent(String str);

    public void loadOnVisible() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
        // While autoLoad stays true, every stop calls loadOnVisible. The default body does
        // nothing, so subclasses decide what that does.
        if (autoLoad) {
            loadOnVisible();
        }
    }

    @Override
    public void onDestroy() {
        cancelLoad();
        dispose(subscription);
    }

    protected void cancelLoad() {
        dispose(task);
    }

    /**
     * Skips null handles and ones whose b() reports true, so disposing twice or before any load
     * has started does nothing.
     */
    protected void dispose(ge.k_2 dis) {
        if (dis != null && !dis.b()) {
            dis.e_();
        }
    }

    protected void postType(String str) {
        handleEvent(createEvent(str));
    }

    public class Event {
        private String type;

        public String getType() {
            return type;
        }

        public Event(String type) {
            this.type = type;
        }
    }
}
