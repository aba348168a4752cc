/*
 * Maps a category code to its cached selection provider. TYPE_OTHER and any unknown code fall back
 * to the chop provider, as TYPE_CHOP does.
 */
package app.home.selection;

import android.content.Context;

public class SelectionFactory {

    public static final int TYPE_CHOP = 1;
    public static final int TYPE_COMPONENT = 2;
    public static final int TYPE_WASTE = 3;
    public static final int TYPE_OTHER = 4;

    /**
     * Passed to the providers' getInstance, but it only matters for whichever provider is created
     * first.
     */
    private Context context;

    public SelectionFactory(Context context) {
        this.context = context;
    }

    public SelectionSource getProvider(int type) {
        SelectionSource provider;
        switch (type) {
            case TYPE_CHOP:
                provider = ChopSelectionProvider.getInstance(context);
                break;
            case TYPE_COMPONENT:
                provider = ComponentSelectionProvider.getInstance(context);
                break;
            case TYPE_WASTE:
                provider = WasteSelectionProvider.getInstance(context);
                break;
            // TYPE_OTHER has no case of its own and ends up here.
            default:
                provider = ChopSelectionProvider.getInstance(context);
                break;
        }
        return provider;
    }
}
