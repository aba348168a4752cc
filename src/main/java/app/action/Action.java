/*
 * Pairs an action type string with the builder that made it, which serves as the action's payload.
 */
package app.action;

public abstract class Action<T extends ActionBuilder> {
    private final String type;
    private final T data;

    public Action(String type, T data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public T getData() {
        return data;
    }

}
