/*
 * Implements ScrollerBase by delegating to an android.widget.OverScroller and passing the
 * overscroll distances through to fling. In OverScroller's protocol, fling starts the motion, each
 * computeScrollOffset call advances it and returns false once it has ended, getCurrX and getCurrY
 * read the position, and forceFinished stops it.
 */
package app.scroll;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;

@TargetApi(9)
public class OverScrollerWrapper extends ScrollerBase {
    // When set, the next computeScrollOffset() runs one extra compute pass first.
    private boolean needsFirstCompute = false;
    /**
     * Protected so that DirectOverScroller can call it without the first-pass logic.
     */
    protected final OverScroller scroller;

    public OverScrollerWrapper(Context context) {
        this.scroller = new OverScroller(context);
    }

    @Override
    public boolean computeScrollOffset() {
        // The flag is cleared after the extra pass, so each time it is set costs at most one extra
        // step.
        if (needsFirstCompute) {
            scroller.computeScrollOffset();
            needsFirstCompute = false;
        }

        return scroller.computeScrollOffset();
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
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
