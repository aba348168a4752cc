/*
 * Binds a status view and a pull-to-refresh PtrFrameLayout to a screen's root view, and keeps the
 * last shown screen state in a field. Each show method records that state, updates the status view
 * when one exists and mostly ends the pull animation, so restoreState can replay it after a
 * rebind. refresh shows loading and calls the subclass's requestData. Results come back through
 * onCacheLoaded, onFailure or onCancel, and isListEmpty decides between status screen and content.
 */
package app.loadmore;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.garnevex.chop.R;

import app.status.StatusView;

import app.util2.ToastUtil;

import hk.taldazo.common.log.Logger;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

public abstract class RefreshDelegate extends BaseDelegate {

    /**
     * 默认异常外层布局ID
     */
    private static final int DEFAULT_LAYOUT_ID = R.id.common_pulltorefresh_layout;
    /**
     * Both ids name the same layout, so by default the status view binds around the
     * pull-to-refresh layout.
     */
    private static final int PULL_LAYOUT_ID = R.id.common_pulltorefresh_layout;
    private int contentViewId = PULL_LAYOUT_ID; // 内容实际外层布局ID
    private int pullLayoutId = PULL_LAYOUT_ID; // 刷新Layout的ID
    public static final int BASE_CODE = 10000;
    public static final int STATE_CONTENT = 0; // 正常态
    public static final int STATE_LOADING = 1; // 正在加载态
    public static final int STATE_IDLE = 2; // 闲置态
    public static final int STATE_EMPTY = 3; // 空数据
    public static final int STATE_MESSAGE = 4; // 自定义信息态
    public static final int STATE_ERROR = 5; // 错误
    public static final int STATE_NO_NETWORK = 6; // 网络错误
    protected boolean cacheRefreshEnabled = false; // 缓存过期后显示刷新，非继承对象慎用
    /**
     * Measured in milliseconds against System.currentTimeMillis() differences; it defaults to 0,
     * so with cacheRefreshEnabled on, any cache age qualifies.
     */
    protected long cacheTimeout; // 缓存过期后显示刷新时限
    /**
     * Set by bindView; subclasses look up their own views inside it.
     */
    protected View rootView;
    private PtrFrameLayout pullLayout;
    private boolean pullEnabled = true;
    private StatusView stateView;

    /**
     * When false, clicks on the status view's retry button are ignored.
     */
    private boolean clickRetryEnabled = true;

    public boolean isClickRetryEnabled() {
        return clickRetryEnabled;
    }

    public void setClickRetryEnabled(boolean clickRetryEnabled) {
        this.clickRetryEnabled = clickRetryEnabled;
    }

    public PtrFrameLayout getPullLayout() {
        return pullLayout;
    }

    // 启动控制
    private boolean loadOnStart = true;

    // 状态控制
    private int state = STATE_CONTENT;
    /**
     * Keeps the text of the last showText call so restoreState can show it again under
     * STATE_MESSAGE.
     */
    private String pendingMessage = null;
    private boolean hasStateView;
    private boolean hasPullLayout;

    public int getState() {
        return state;
    }

    public void setHasStateView(boolean hasStateView) {
        this.hasStateView = hasStateView;
    }

    public RefreshDelegate(Activity activity, boolean hasStateView, boolean hasPullLayout) {
        super(activity);
        this.hasStateView = hasStateView;
        this.hasPullLayout = hasPullLayout;
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        this.rootView = view;
        if (hasStateView) {
            // getStateView creates the status view on first use. The content comes from
            // contentViewId inside the root, and the recorded state is then replayed.
            getStateView().bindViews(view, view.findViewById(contentViewId));
            restoreState();
        }
        if (hasPullLayout) {
            this.pullLayout = (PtrFrameLayout) view.findViewById(pullLayoutId);
            if (pullLayout != null) {
                // A resistance of 1.7 and a kept header shape the pull gesture; horizontal moves
                // do not start a pull.
                pullLayout.setResistance(1.7f);
                pullLayout.setKeepHeaderWhenRefresh(true);
                pullLayout.disableWhenHorizontalMove(true);
                pullLayout.setPtrHandler(new PtrDefaultHandler() {
                    @Override
                    public void onRefreshBegin(PtrFrameLayout frame) {
                        // A pull gesture always counts as a user refresh.
                        refresh(true);
                    }
                });
            }
        } else {
            // Without a pull layout, the view under pullLayoutId is disabled instead, so it still
            // has to exist in the root view.
            view.findViewById(pullLayoutId).setEnabled(false);
        }
    }

    public boolean isRefreshing() {
        // False when no pull layout was bound.
        return pullLayout != null ? pullLayout.isRefreshing() : false;
    }

    public void showMessage(String message, View.OnClickListener clk) {
        if (this.stateView != null) {
            this.stateView.setRetryButton(message, clk);
        }
    }

    public void showLoading() {
        if (stateView != null) {
            stateView.hideRetryButton();
        }
    }

    /**
     * Replays the recorded state. STATE_LOADING goes through startLoading, which moves the state
     * to STATE_CONTENT when the list is empty.
     */
    private void restoreState() {
        if (state == STATE_CONTENT) {
            showContent();
        } else if (state == STATE_IDLE) {
            showIdle();
        } else if (state == STATE_LOADING) {
            startLoading();
        } else if (state == STATE_EMPTY) {
            showEmpty();
        } else if (state == STATE_MESSAGE) {
            showText(pendingMessage);
        } else if (state == STATE_ERROR) {
            showError();
        } else if (state == STATE_NO_NETWORK) {
            showNoNetwork();
        }
    }

    public StatusView getStateView() {
        // Created once and kept, so the retry listener is installed once; retries go through
        // onRetry, which refreshes as a user action.
        if (stateView == null) {
            stateView = new StatusView(activity);
            stateView.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    if (clickRetryEnabled) {
                        onRetry();
                    }
                }
            });
        }
        return stateView;
    }


    public void setPullLayoutEnabled(boolean enabled) {
        if (pullLayout != null) {
            pullLayout.setEnabled(enabled);
        }
    }

    public <T extends View> T getContentView() {
        // Returns the pull layout's first child, or null when there is no pull layout or it has no
        // children. The cast is unchecked, so a wrong T fails at the caller.
        return (T) ((pullLayout != null && pullLayout.getChildCount() != 0) ? pullLayout.getChildAt(0) : null);
    }

    /**
     * The paged delegates replace this with their own page bookkeeping before loading.
     */
    public void refresh(boolean fromUser) {
        startLoading();
        requestData(fromUser);
    }

    protected abstract boolean isListEmpty();

    protected abstract void requestData(boolean fromUser);

    public void showNoNetwork() {
        state = STATE_NO_NETWORK;
        if (stateView != null) {
            stateView.showEmpty();
        }
        completeRefresh();
    }

    protected void showError() {
        state = STATE_ERROR;
        if (stateView != null) {
            stateView.showNoService();
        }
        completeRefresh();
    }

    public void showEmpty() {
        state = STATE_EMPTY;
        if (stateView != null) {
            // Only an empty list switches the status view away from the content.
            if (isListEmpty()) {
                stateView.showNetError();
            } else {
                stateView.showContent();
            }
        }
        completeRefresh();
    }

    protected void showDefaultMessage() {
        showText(null);
    }

    protected void showText(String message) {
        pendingMessage = message;
        state = STATE_MESSAGE;
        if (stateView != null) {
            // A null message falls back to the status view's own error text; an empty string is
            // shown as is.
            String text = message == null ? (String) stateView.getErrorText() : message;
            if (isListEmpty()) {
                stateView.showFailMessage(text, stateView.getErrorIcon());
            } else {
                stateView.showContent();
            }
        }
        completeRefresh();
    }

    public void showContent() {
        state = STATE_CONTENT;
        if (stateView != null) {
            // An empty list shows the status view's loading screen instead of blank content.
            if (isListEmpty()) {
                stateView.showLoading();
            } else {
                stateView.showContent();
            }
        }
        completeRefresh();
    }

    public void startLoading() {
        state = STATE_LOADING;
        // With an empty list, showContent overwrites the state with STATE_CONTENT; otherwise the
        // state stays STATE_LOADING.
        if (isListEmpty()) {
            showContent();
        } else {
            if (stateView != null) {
                stateView.showContent();
            }
            resetPullState();
        }
    }

    public void showIdle() {
        state = STATE_IDLE;
        if (stateView != null) {
            stateView.showContent();
        }
        // completeRefresh runs only while the header is refreshing.
        if (isRefreshing()) {
            completeRefresh();
        }
    }

    /** Ends a running refresh animation; the screens' bases call it when they start again. */
    public void finishRefresh() {
        completeRefresh();
    }

    protected void completeRefresh() {
        // Does nothing without a pull layout; refreshComplete ends the header animation.
        if (pullLayout != null) {
            pullLayout.refreshComplete();
            Logger.debug("AbsRefreshDelegate", "refresh complete...");
        }
    }

    protected void resetPullState() {
        // autoRefresh(false) puts the header into its refreshing display; setPullEnabled(false)
        // turns this off.
        if (pullEnabled && pullLayout != null) {
            pullLayout.autoRefresh(false);
        }
    }

    public void setPullEnabled(boolean enabled) {
        this.pullEnabled = enabled;
    }

    /**
     * The state chosen depends on isListEmpty. If the cache is at least cacheTimeout old, a user
     * request triggers a reload, e.g. cached at t=0 with timeout 60000 and now 60000 reloads.
     */
    public void onCacheLoaded(boolean fromUser, long time) {
        completeRefresh();
        if (isListEmpty()) {
            showNoNetwork();
        } else {
            showIdle();
        }
        if (fromUser && cacheRefreshEnabled && (System.currentTimeMillis() - time >= cacheTimeout)) {
            refresh(true);
        }
        lastCacheTime = time;
    }

    public void onCancel() {
        completeRefresh();
        // A cancelled request changes the screen only when there is nothing to show.
        if (isListEmpty()) {
            showEmpty();
        }
    }

    public void onFailure(String message) {
        completeRefresh();
        // An empty list shows the message on the status view. Otherwise a non-empty message is
        // shown as a toast and the content stays.
        if (isListEmpty()) {
            showText(message);
        } else if (!TextUtils.isEmpty(message)) {
            ToastUtil.showToast(activity, message);
        }
    }

    protected void onRetry() {
        refresh(true);
    }

    public void resetToIdle() {
        showIdle();
    }

    @Override
    public void release() {
        // Leaves the screen idle with the header stopped; the extra completeRefresh covers the
        // case where showIdle skipped it.
        showIdle();
        completeRefresh();
    }

    private long lastCacheTime;
}
