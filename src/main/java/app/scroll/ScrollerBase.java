/*
 * Declares the scroll operations a fling needs (starting it, stepping it, stopping it and reading
 * the position), so callers can work through one type whatever scroller lies beneath.
 */
package app.scroll;

/**
 * The scroller calls a fling needs, over android.widget.Scroller or OverScroller.
 */
public abstract class ScrollerBase {

    public abstract boolean computeScrollOffset();

    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY,
            int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);

    public abstract boolean isFinished();

    public abstract int getCurrX();

    public abstract int getCurrY();
}
