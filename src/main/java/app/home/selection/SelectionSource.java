package app.home.selection;

/**
 * Supplies the fixed array of entries shown for one home category.
 */
public interface SelectionSource {

    public SelectionItem[] getSelections();
}
