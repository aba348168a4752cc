/*
 * Fills in the paging and load-more parts of LoadController with nothing: onLoadMore and
 * stopLoadMore do nothing, isLoadingMore is always false, and the three setters ignore their
 * argument and return null.
 */
package ui.loading;

import android.content.Context;

/**
 * 默认加载器
 */

public abstract class DefaultLoader extends BaseLoader {

	public DefaultLoader(Context context) {
		super(context);
	}

	@Override
	public BaseLoader setPageSize(int pageSize) {
		return null;
	}

	@Override
	public BaseLoader setCurrentPage(int currentPage) {
		return null;
	}

	@Override
	public BaseLoader setLoadMoreEnabled(boolean enabled) {
		return null;
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void stopLoadMore() {
	}

	@Override
	public boolean isLoadingMore() {
		return false;
	}
}
