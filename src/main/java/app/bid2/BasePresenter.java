/*
 * Gives screen presenters a shared event channel and lifecycle cleanup. Events go out on the
 * EventBus singleton and come back through observe(). Two rx handles are kept: task for the
 * current load and subscription for an outside stream. onDestroy disposes both through dispose().
 */
package app.bid2;

import android.os.Bundle;

import app.action.Action;
import lifecycle.EventBus;
import lifecycle.LifecycleListener;

public abstract class BasePresenter implements LifecycleListener {

    private boolean autoLoad = true;
    /**
     * Holds the load that is currently running; subclasses replace it, and cancelLoad and
     * onDestroy dispose it.
     */
    protected rx.Subscription task;
    protected rx.Subscription subscription;

    protected BasePresenter() {
    }

    public void setSubscription(rx.Subscription subscription) {
        this.subscription = subscription;
    }

    public rx.Subscription getSubscription() {
        return subscription;
    }


    /**
     * The bus subject is shared by every presenter, so subscribers also see events that other
     * presenters post.
     */
    public rx.Observable<Object> observe() {
        return EventBus.getInstance().getSubject();
    }

    public void handleEvent(Event event) {
        EventBus.getInstance().post(event);
    }

    public abstract void handleEvent(Action action);

    public abstract Event createEvent(String type);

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
        // autoLoad is never reassigned in this class, so every onStop calls loadOnVisible.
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

    protected void cancelSubscription() {
        dispose(subscription);
    }

    /**
     * Skips null handles and ones whose isUnsubscribed() reports true, so disposing twice or before any load
     * has started does nothing.
     */
    protected void dispose(rx.Subscription dis) {
        if (dis != null && !dis.isUnsubscribed()) {
            dis.unsubscribe();
        }
    }

    protected void postType(String type) {
        handleEvent(createEvent(type));
    }

    /**
     * Event is a non-static inner class, so each instance needs an enclosing presenter, which is
     * why subclasses build them in createEvent.
     */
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
