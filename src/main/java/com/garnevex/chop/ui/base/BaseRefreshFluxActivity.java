/*
 * Flux activity base that, after the base start work, ends any refresh still running on the
 * delegate a subclass returns from getRefreshDelegate(); a null delegate is skipped.
 */
package com.garnevex.chop.ui.base;

import app.loadmore.RefreshDelegate;

/**
 * description：上拉下拉刷新基类
 */
public abstract class BaseRefreshFluxActivity extends BaseFluxActivity implements FluxView {

    @Override
    protected void onStart() {
        super.onStart();
        if (getRefreshDelegate() != null && getRefreshDelegate().isRefreshing()){
            getRefreshDelegate().finishRefresh();
        }
    }

    public abstract RefreshDelegate getRefreshDelegate();
}
