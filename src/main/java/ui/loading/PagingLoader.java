/*
 * Adds page tracking on top of the pull-refresh loader: reload asks for the start page, load-more
 * asks for the page after the current one, and each request is packed into a PageInfo that is
 * passed to the subclass's loadData. The current page advances only when the subclass reports back
 * through onLoaded, which copies the page of the last request into currentPage. showError leaves
 * currentPage unchanged, so the same page is asked for on the next load-more.
 */
package ui.loading;

import android.content.Context;

import app.bid.ClassifyFilter;

import ui.refresh.PullRefreshHelper;

/**
 * 分页加载器
 * 
 */

public abstract class PagingLoader extends PullRefreshHelper {
	/**
	 * 起始页数
	 */
	public static final int FIRST_PAGE = 1;
	/**
	 * 分页大小
	 */
	public static final int DEFAULT_PAGE_SIZE = 10;
	/**
	 * 起始加载页数
	 */
	private int startPage = FIRST_PAGE;
	/**
	 * 当前页数
	 */
	private volatile int currentPage = FIRST_PAGE;

	/**
	 * 分页大小
	 */
	private int pageSize = DEFAULT_PAGE_SIZE;
	/**
	 * 当前分页大小
	 */
	private volatile int activePageSize = DEFAULT_PAGE_SIZE;
	/**
	 * 最近一次请求的分页信息
	 */
	private PageInfo pageInfo;

	public PagingLoader(Context context) {
		super(context);
	}

	/**
	 * 获取分页大小
	 * 
	 * @return
	 */
	public int getPageSize() {
		return pageSize;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Describes one request: page is the number asked for, and currentPage is the page the loader
	 * was on when the request was made, so isSamePage tells whether the request fetches the
	 * current page again.
	 */
	public static class PageInfo implements ClassifyFilter {
		int page = FIRST_PAGE;
		int pageSize;
		int currentPage = FIRST_PAGE;

		public PageInfo(int page, int pageSize) {
			this.page = page;
			this.pageSize = pageSize;
		}

		public PageInfo(int page, int pageSize, int currentPage) {
			this.page = page;
			this.pageSize = pageSize;
			this.currentPage = currentPage;
		}

		/**
		 * 获取当前查询的页码
		 * 
		 * @return
		 */
		public int getPage() {
			return page;
		}

		/**
		 * 设置当前查询的页码
		 * 
		 * @param page
		 */
		public void setPage(int page) {
			this.page = page;
		}

		/**
		 * 获取分页大小
		 * 
		 * @return
		 */
		public int getPageSize() {
			return pageSize;
		}

		/**
		 * 设置分页大小
		 * 
		 * @param pageSize
		 */
		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		/**
		 * 查询的页码是否与当前页码相同
		 * 
		 * @return
		 */
		public boolean isSamePage() {
			return page == currentPage;
		}

	}

	/**
	 * 子类重载此方法,加载分页数据.
	 * 
	 * @param pageInfo
	 *            页面信息
	 */
	public abstract void loadData(PageInfo pageInfo);

	@Override
	public BaseLoader setCurrentPage(int currentPage) {
		// Also sets the page that reload goes back to.
		this.startPage = currentPage;
		this.currentPage = currentPage;
		return this;
	}

	@Override
	public BaseLoader setPageSize(int pageSize) {
		this.pageSize = pageSize;
		this.activePageSize = pageSize;
		return this;
	}

	@Override
	public void reload() {
		// 如果是当前为空，则尝试重加载
		if (isEmpty()) {
			switchState(STATE_LOADING);
		}
		// 下拉刷新，从起始页重新加载
		currentPage = startPage;
		requestPage(startPage);
	}

	@Override
	public void onLoadMore() {
		loadNextPage();
	}

	private void loadNextPage() {
		requestPage(0);

	}

	/**
	 * 请求指定的页码
	 * 
	 * @param pageNumberCommend
	 *            页码，为0时在当前页码上加一
	 */
	private void requestPage(int pageNumberCommend) {
		int realPageNumber = 0;
		// With currentPage 3, a command of 0 asks for page 4; any other value is used as given.
		if (pageNumberCommend == 0) {
			realPageNumber = currentPage + 1;
		} else {
			realPageNumber = pageNumberCommend;
		}
		// Kept so that onLoaded can store this page number as the current page once data arrives.
		pageInfo = new PageInfo(realPageNumber, activePageSize, currentPage);
		loadData(pageInfo);
	}

	@Override
	public void onLoaded(int dataSize, boolean isRefresh) {
		super.onLoaded(dataSize, isRefresh);
		stopLoadMore();
		// 每次加载完成后，更新当前的页码
		if (pageInfo != null) {
			currentPage = pageInfo.getPage();
		}
	}

	@Override
	public void showError(String error) {
		stopLoadMore();
		super.showError(error);
	}
}
