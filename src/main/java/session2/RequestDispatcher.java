/*
 * Routes actions from sender classes to at most one presenter at a time, held in pendingRequest.
 * replacePending swaps in a presenter and returns its observe stream, and clearPending removes it
 * only if it is still current. dispatch hands each action straight to that presenter on the
 * caller's thread.
 */
package session2;

import app.action.Action;
import app.bid2.BasePresenter;

import rx.Observable;

public class RequestDispatcher {
    private static RequestDispatcher instance;

    public static RequestDispatcher getInstance() {
        if (instance == null) {
            instance = new RequestDispatcher();
        }
        return instance;
    }

    RequestDispatcher() {
    }

    private volatile BasePresenter pendingRequest;
    public final String tag = RequestDispatcher.class.getSimpleName();

    public Observable<Object> replacePending(BasePresenter presenter) {
        Observable result = presenter != null ? presenter.observe() : null;
        pendingRequest = presenter;
        return result;
    }

    public void clearPending(BasePresenter presenter) {
        // Comparing identity lets a presenter that has already been replaced call this without
        // removing its successor.
        if (pendingRequest == presenter) {
            pendingRequest = null;
        }
    }

    public void dispatch(Action action) {
        deliver(action);
    }

    public void updatePending(BasePresenter presenter) {
        // Skips the swap when the presenter is already current, so observe is not called again for
        // it.
        if (pendingRequest != presenter) {
            replacePending(presenter);
        }
    }

    private void deliver(Action action) {
        // With no presenter registered, the action is dropped.
        if (pendingRequest != null) {
            pendingRequest.handleEvent(action);
        }
    }

}
