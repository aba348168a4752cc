/*
 * Holds a LogisticsInfo given at construction and exposes it through getLogistics. It ignores
 * every action, and createEvent returns null.
 */
package app.bid2;

import com.garnevex.chop.model.LogisticsInfo;

import app.action.Action;

public class LogisticsPresenter extends BasePresenter {
    private LogisticsInfo logistics;
    @Override
    public Event createEvent(String typeId) {
        return null;
    }

    public LogisticsInfo getLogistics() {
        return logistics;
    }

    public LogisticsPresenter(LogisticsInfo logistics) {
        this.logistics = logistics;
    }

    @Override
    public void handleEvent(Action action) {

    }
}
