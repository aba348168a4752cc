/*
 * Base fragment that, on each start, ends any refresh still running on the controller a subclass
 * returns from getRefreshController(); a null controller is skipped.
 */
package com.garnevex.chop.ui.base;

import app.loadmore.RefreshDelegate;
import com.garnevex.chop.ui.tab.BaseTabFragment;

/**
 * description：fragment基类
 */
public abstract class BaseFragment extends BaseTabFragment implements FluxView {

    @Override
    public void onStart() {
        super.onStart();
        if (getRefreshController() != null && getRefreshController().isRefreshing()){
            getRefreshController().finishRefresh();
        }
    }

    public abstract RefreshDelegate getRefreshController();
}
