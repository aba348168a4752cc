/*
 * Base for controllers; each one gets the shared action bus when it is constructed.
 */
package app.action;

import session2.RequestDispatcher;

public abstract class Controller {
    public ActionBus bus;

    public Controller(RequestDispatcher dispatcher) {
        bus = ActionBus.getInstance(dispatcher);
    }
}
