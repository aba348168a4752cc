/*
 * Wires a PtrFrameLayout, found by id in the bound view, into the loader so that pulling down
 * calls reload and stopRefresh ends the pull animation. The layout is optional: each method that
 * touches it after setView checks for null, except applyPullEnabled, which catches the failure and
 * logs it. setView also switches to the loading state through onViewAttached before the layout is
 * looked up.
 */
package ui.refresh;

import android.content.Context;
import android.view.View;

import com.garnevex.chop.R;

import hk.taldazo.common.log.Logger;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import ui.loading.BaseLoader;
import ui.loading.DefaultLoader;

/**
 * 集成了下拉刷新的加载器
 */

public abstract class PullRefreshHelper extends DefaultLoader {
	/**
	 * 默认的刷新布局id
	 */
	private static final int REFRESH_LAYOUT_ID = R.id.common_pulltorefresh_layout;
	private PtrFrameLayout ptrLayout;
	/**
	 * 刷新布局id
	 */
	private int refreshLayoutId = REFRESH_LAYOUT_ID;

	public PullRefreshHelper(Context context) {
		super(context);
	}

	@Override
	public BaseLoader setPullEnabled(boolean enabled) {
		return applyPullEnabled(enabled);
	}

	public PullRefreshHelper applyPullEnabled(boolean enabled) {
		try {
			ptrLayout.setEnabled(enabled);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("BaseRefreshHelper", "sure the view alealy create");
		}
		return this;
	}

	@Override
	public void setView(View view) {
		super.setView(view);
		// Runs after LoadingStateHelper.setView has already switched to loading when enabled, so
		// the loading state is set a second time.
		onViewAttached();
		// 初始化下拉刷新
		ptrLayout = (PtrFrameLayout) view.findViewById(refreshLayoutId);
		if (ptrLayout != null) {
			ptrLayout.setResistance(1.7f);
			ptrLayout.setKeepHeaderWhenRefresh(true);
			ptrLayout.disableWhenHorizontalMove(true);
			ptrLayout.setPtrHandler(new PtrDefaultHandler() {
				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					reload();
				}
			});
		}
	}

	@Override
	public void stopRefresh() {
		if (hasLayout()) {
			ptrLayout.refreshComplete();
		}
	}

	/**
	 * 当前视图已经绑定
	 */
	protected void onViewAttached() {
		if (enabled) {
			switchState(STATE_LOADING);
		}
	}

	@Override
	public boolean isRefreshing() {
		return hasLayout() ? ptrLayout.isRefreshing() : false;
	}

	private boolean hasLayout() {
		return ptrLayout != null;
	}

	/**
	 * 通过此方法来展示或隐藏下拉刷新的头部
	 * 
	 * @param visible
	 */
	public void setHeaderVisible(boolean visible) {
		if (hasLayout()) {
			if (visible) {
				if (ptrLayout.getVisibility() == View.GONE) {
					ptrLayout.setVisibility(View.VISIBLE);
				}
			} else {
				ptrLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onLoaded(int dataSize, boolean isRefresh) {
		super.onLoaded(dataSize, isRefresh);
		// 当有数据，且绑定了下拉刷新布局，展示头部
		if (dataSize > 0 && hasLayout()) {
			setHeaderVisible(true);
		}
	}

	public void startRefresh() {
		if (hasLayout()) {
			// Starts the pull animation from code, which leads to the handler's onRefreshBegin and
			// so to reload.
			ptrLayout.autoRefresh();
		}
	}
}
