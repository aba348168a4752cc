/*
 * OverScrollerWrapper subclass that advances the shared OverScroller with exactly one
 * computeScrollOffset per call, whatever the parent's flag holds.
 */
package app.scroll;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(14)
public class DirectOverScroller extends OverScrollerWrapper {

    public DirectOverScroller(Context context) {
        super(context);
    }

    // Computes directly, without the extra first pass.
    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }
}
