/*
 * Builders produce an Action tagged with the given type string.
 */
package app.action;

public interface ActionBuilder {
    public Action build(String type);
}
