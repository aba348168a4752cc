/*
 * Wraps any android.widget.Adapter in a PagerAdapter built in setAdapter, and keeps each built
 * page in pages by position so that the switch listener gets the view that was selected. The
 * indicator is refreshed on every page change and every data change, with the current item taken
 * modulo the real page count. Auto scrolling is one Runnable on a main-looper Handler.
 * scheduleNext always removes the pending post before posting again, so touches, attach and
 * detach, and new time spans never leave two timers running. A setSelection made before setAdapter
 * waits in pendingSelection until the adapter arrives.
 */
package com.garnevex.chop.ui.widget.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Swipeable pages made by an Adapter, for the banners and the guide. Once startAutoScroll is
 * called, it moves on by one page every time span (after the last page it goes back to the
 * first), pausing while a finger is on it. An adapter may report a very large count so that the
 * pages seem endless; the side buffer is then the number of real pages, which the indicator
 * shows as dots.
 */
public class ViewFlow extends ViewPager {

    public interface OnViewSwitchListener {
        void onViewSwitched(View view, int position);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Filled by instantiateItem and emptied by destroyItem, so it holds only the pages that are
     * built now.
     */
    private final SparseArray<View> pages = new SparseArray<View>();
    private final Runnable showNext = new Runnable() {
        @Override
        public void run() {
            // With 4 pages, item 3 wraps to item 0 with a smooth scroll; with 0 or 1 pages nothing
            // moves, and only the next run is scheduled.
            int count = getPageCount();
            if (count > 1) {
                int next = getCurrentItem() + 1;
                setCurrentItem(next < count ? next : 0, true);
            }
            // Reschedules itself, which stops only when autoScroll is false or the callbacks are
            // removed.
            scheduleNext();
        }
    };
    private Adapter adapter;
    private CircleFlowIndicator indicator;
    private OnViewSwitchListener switchListener;
    private int sideBuffer;
    private long timeSpan = 3000;
    private boolean autoScroll;
    /**
     * -1 when no selection is waiting for an adapter.
     */
    private int pendingSelection = -1;

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
                if (switchListener != null) {
                    switchListener.onViewSwitched(pages.get(position), position);
                }
            }
        });
    }

    public void setAdapter(final Adapter adapter) {
        this.adapter = adapter;
        // Pages of the old adapter are dropped, since their positions belong to it.
        pages.clear();
        final PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return getPageCount();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // convertView is always null, so the adapter builds a fresh view for every page
                // instance.
                View page = adapter.getView(position, null, container);
                container.addView(page);
                pages.put(position, page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                pages.remove(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so
                // changes to the adapter's data always show.
                return POSITION_NONE;
            }
        };
        if (adapter != null) {
            // Passes the adapter's change notice on to the pager and to the dots.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    pagerAdapter.notifyDataSetChanged();
                    updateIndicator();
                }
            });
        }
        super.setAdapter(pagerAdapter);
        // Applies a selection that was made before there was any adapter.
        if (pendingSelection >= 0) {
            setSelection(pendingSelection);
        }
        updateIndicator();
    }

    /**
     * Shows the page at this position; a position set before the adapter is kept until it comes.
     */
    public void setSelection(int position) {
        // With no adapter the count is 0, so any position waits; a position beyond the count of
        // the current adapter also waits, for a later setAdapter.
        if (position < getPageCount()) {
            pendingSelection = -1;
            setCurrentItem(position, false);
        } else {
            pendingSelection = position;
        }
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        this.indicator = indicator;
        updateIndicator();
    }

    public void setOnViewSwitchListener(OnViewSwitchListener listener) {
        this.switchListener = listener;
    }

    /**
     * The number of real pages (the dots), and how many pages are kept built on each side.
     */
    public void setmSideBuffer(int sideBuffer) {
        this.sideBuffer = sideBuffer;
        // The pages kept built on each side match the buffer, and are never fewer than 1.
        setOffscreenPageLimit(Math.max(1, sideBuffer));
        updateIndicator();
    }

    /**
     * The time, in ms, that each page stays while scrolling automatically.
     */
    public void setTimeSpan(long timeSpan) {
        this.timeSpan = timeSpan;
        // Restarts the wait so that the new span already applies to the next move.
        if (autoScroll) {
            scheduleNext();
        }
    }

    public void startAutoScroll() {
        autoScroll = true;
        scheduleNext();
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(showNext);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A finger down cancels the pending move; up or cancel starts a full time span again
            // when auto scroll is on.
            handler.removeCallbacks(showNext);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (autoScroll) {
                scheduleNext();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // No post outlives detachment, so the Runnable never moves a pager that is off screen;
        // onAttachedToWindow starts it again.
        handler.removeCallbacks(showNext);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            scheduleNext();
        }
    }

    private void scheduleNext() {
        handler.removeCallbacks(showNext);
        if (autoScroll) {
            handler.postDelayed(showNext, timeSpan);
        }
    }

    private int getPageCount() {
        return adapter != null ? adapter.getCount() : 0;
    }

    private void updateIndicator() {
        int count = getPageCount();
        // Example: an adapter of 10000 pages with sideBuffer 4 shows 4 dots, and item 10 lights
        // dot 10 % 4 = 2. A buffer of 0, or one not below the count, leaves the real count.
        if (sideBuffer > 0 && sideBuffer < count) {
            count = sideBuffer;
        }
        if (indicator != null) {
            // A count of 0 would make the modulo divide by zero, hence the check.
            indicator.update(count, count > 0 ? getCurrentItem() % count : 0);
        }
    }
}
