/*
 * Implements ScrollerBase on top of android.widget.Scroller and delegates each call to one
 * Scroller created from the given context.
 */
package app.scroll;

import android.content.Context;
import android.widget.Scroller;

public class LegacyScroller extends ScrollerBase {
    final private Scroller scroller;

    public LegacyScroller(Context context) {
        this.scroller = new Scroller(context);
    }

    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        // Scroller.fling takes no overscroll range, so overX and overY are dropped and the fling
        // stops at the min and max bounds.
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    @Override
    public void forceFinished(boolean finished) {
        scroller.forceFinished(finished);
    }

    @Override
    public boolean isFinished() {
        return scroller.isFinished();
    }

    @Override
    public int getCurrX() {
        return scroller.getCurrX();
    }

    @Override
    public int getCurrY() {
        return scroller.getCurrY();
    }

}
