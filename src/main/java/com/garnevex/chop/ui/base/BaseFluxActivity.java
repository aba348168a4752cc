/*
 * Connects an activity to a store presenter through the shared RequestDispatcher. The subclass
 * supplies the store through getStore(), and subscribe attaches one cached listener to the
 * observable the dispatcher returns for that store. Each payload goes to onStoreChanged unless the
 * activity is finishing. On stop the dispatcher's pending work for the store is cleared and the
 * listener dropped, while an activity result updates pending work and resubscribes. Each lifecycle
 * callback also forwards to one of the store's lifecycle methods.
 */
package com.garnevex.chop.ui.base;

import android.content.Intent;
import android.os.Bundle;

import session2.RequestDispatcher;
import app.bid2.BasePresenter;

public abstract class BaseFluxActivity extends BaseActivity implements FluxView {
    private BasePresenter store;
    private rx.functions.Action1 listener;
    /**
     * Obtained in onCreate, so it is null until then.
     */
    public RequestDispatcher dispatcher;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatcher = RequestDispatcher.getInstance();
    }

    @Override
    protected void onStart() {
        // getStore() is asked again on every start, so a subclass may switch stores; a null store
        // turns off all store handling until the next start.
        store = getStore();
        if (store != null) {
            subscribe();
            store.onStop();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (store != null) {
            store.onDestroy();
            dispatcher.clearPending(store);
            // Dropping the reference makes the next subscribe build a fresh Action1.
            listener = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (store != null) {
            store.onResume();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (store != null) {
            store.onStart();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (store != null) {
            dispatcher.updatePending(store);
            subscribe();
        }
    }

    /**
     * Built lazily and reused, so resubscribing while a listener exists hands the same object to
     * the new subscription.
     */
    private rx.functions.Action1 createListener() {
        if (listener == null) {
            listener = new rx.functions.Action1() {
                @Override
                public void call(Object payload) {
                    // Payloads that arrive while the activity is closing are discarded.
                    if (!isFinishing()) onStoreChanged(payload);
                }
            };
        }
        return listener;
    }

    private void subscribe() {
        // Subscribes only when there is no subscription or the current one's isUnsubscribed() is true, so
        // repeated starts do not stack listeners.
        if (store.getSubscription() == null || store.getSubscription().isUnsubscribed()) {
            rx.Observable<Object> observable = dispatcher.replacePending(store);
            // A null observable from the dispatcher leaves the store without a subscription.
            if (observable != null) {
                store.setSubscription(observable.subscribe(createListener()));
            }
        }
    }
}
