/*
 * A single process-wide bus that forwards every dispatched action to the request dispatcher it was
 * first created with.
 */
package app.action;

import session2.RequestDispatcher;

public class ActionBus {

    private static ActionBus instance;

    final RequestDispatcher dispatcher;

    public RequestDispatcher getDispatcher() {
        return dispatcher;
    }

    ActionBus(RequestDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Only the first call's dispatcher is kept; later calls return the same bus and ignore their
     * argument.
     */
    public static ActionBus getInstance(RequestDispatcher dispatcher) {
        if (instance == null) {
            instance = new ActionBus(dispatcher);
        }
        return instance;
    }

    public void dispatch(Action action) {
        dispatcher.dispatch(action);
    }
}
