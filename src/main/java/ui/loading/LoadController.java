package ui.loading;

import android.view.View;

/**
 * 加载器需要实现的方式
 */
public interface LoadController {
	/**
	 * 绑定视图
	 * 
	 * @param view
	 *            外界传入的视图，必须包含的属性id有: common_refresh_layout
	 *            common_refresh_text listview common_pulltorefresh_layout
	 */
	BaseLoader attachView(View view);

	/**
	 * 下拉刷新
	 */
	void reload();

	/**
	 * 是否为下拉刷新
	 */
	boolean isRefreshing();

	/**
	 * 是否在上拉加载更多状态
	 */
	boolean isLoadingMore();

	/**
	 * 如果有下一页自动触发此方法
	 */
	void onLoadMore();

	/**
	 * 停止下拉刷新的状态
	 */
	void stopRefresh();

	/**
	 * 停止上拉加载更多的状态
	 */
	void stopLoadMore();

	/**
	 * 加载成功，将参数分别返回
	 * 
	 * @param dataSize
	 *            加载的数据长度
	 * @param isRefresh
	 *            是否为下拉刷新
	 */
	void onLoaded(int dataSize, boolean isRefresh);

	/**
	 * 显示错误信息
	 * 
	 * @param error
	 *            错误信息
	 */
	void showError(String error);

	/**
	 * 设置分页大小
	 * 
	 * @param pageSize
	 * @return
	 */
	BaseLoader setPageSize(int pageSize);

	/**
	 * 设置当前的分页
	 * 
	 * @param currentPage
	 * @return
	 */
	BaseLoader setCurrentPage(int currentPage);

	/**
	 * 设置是否关闭上拉加载更多
	 * 
	 * @param enabled
	 * @return
	 */
	BaseLoader setLoadMoreEnabled(boolean enabled);

	/**
	 * 设置是否关闭下拉刷新
	 * 
	 * @param enabled
	 * @return
	 */
	BaseLoader setPullEnabled(boolean enabled);

	/**
	 * 是否没有数据，即没有获取到过列表数据
	 */
	boolean isEmpty();
}
