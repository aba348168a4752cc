/*
 * Fragment counterpart of the flux activity base. The store is fetched once, after the host
 * activity is created. subscribe attaches one cached listener to the observable the shared
 * RequestDispatcher returns for it, forwarding payloads to onStoreChanged while the host activity
 * exists and is not finishing. setUserVisibleHint records isVisible, and onStart only updates the
 * dispatcher and resubscribes for a visible fragment, so hidden pager pages skip that work.
 * Pending work for the store is cleared on destroy, and an activity result updates and
 * resubscribes.
 */
package com.garnevex.chop.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import session2.RequestDispatcher;
import app.bid2.BasePresenter;

public abstract class BaseFluxFragment extends TabFragment implements FluxView {
    private static final String TAG = "BaseFluxFragment";

    public RequestDispatcher dispatcher;
    private BasePresenter store;
    private rx.functions.Action1 listener;

    protected View view;
    /**
     * Starts true so a fragment that never receives a visibility hint, such as one outside a
     * pager, is treated as visible.
     */
    public boolean isVisible = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatcher = RequestDispatcher.getInstance();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Unlike the activity base, the store is taken only once, so a null here disables store
        // handling for the fragment's whole life.
        store = getStore();
        if (store != null) {
            dispatcher.replacePending(store);
            subscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (store != null) {
            store.onStart();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A hidden fragment skips the dispatcher update and subscription until it starts again
        // while visible.
        if (store != null && isVisible) {
            dispatcher.updatePending(store);
            subscribe();
            store.onStop();
        }
    }

    private void subscribe() {
        // Subscribes only when there is no subscription or the existing one's isUnsubscribed() is true, which
        // avoids duplicate listeners.
        if (store.getSubscription() == null || store.getSubscription().isUnsubscribed()) {
            rx.Observable<Object> observable = dispatcher.replacePending(store);
            if (observable != null) {
                store.setSubscription(observable.subscribe(createListener()));
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (store != null) {
            store.onDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (store != null) {
            dispatcher.clearPending(store);
            store.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (store != null) {
            store.onPause();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (store != null) {
            dispatcher.updatePending(store);
            subscribe();
            store.onStop();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        // The hint can arrive before onActivityCreated, while store is still null, so the null
        // check keeps an early hint from touching the dispatcher.
        if (store != null && isVisible) {
            dispatcher.updatePending(store);
        }
    }

    private rx.functions.Action1 createListener() {
        if (listener == null) {
            listener = new rx.functions.Action1() {
                @Override
                public void call(Object payload) {
                    // After detach getActivity() is null, so late payloads are dropped instead of
                    // reaching a detached fragment.
                    if (getActivity() != null && !getActivity().isFinishing()) onStoreChanged(payload);
                }
            };
        }
        return listener;
    }
}
