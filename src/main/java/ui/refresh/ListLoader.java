/*
 * Binds the paging loader to a QLXListView found by the listview id in the bound view, turning the
 * list's bottom-reached callback into onLoadMore and keeping the footer in step with the size of
 * the last page. After a load the list is shown again and the footer appears only when the page
 * came back full; after an error with no data, the list and the pull header are hidden so the
 * state view shows. setLoadMoreEnabled needs setView to have run, and isEmpty reads the list
 * adapter once a view is bound.
 */
package ui.refresh;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.widget.xlistview.QLXListView;

import ui.loading.BaseLoader;
import ui.loading.PagingLoader;

/**
 * 基于listview的分页加载器
 */

public abstract class ListLoader extends PagingLoader {
	private QLXListView listView;
	private boolean adapterAttached = false;

	public ListLoader(Context context) {
		super(context);
	}

	@Override
	public BaseLoader setLoadMoreEnabled(boolean enabled) {
		listView.setPullLoadEnable(enabled);
		return this;
	}

	@Override
	public boolean isLoadingMore() {
		return hasListView() ? listView.isLoadingMore() : false;
	}

	public boolean isAdapterAttached() {
		return adapterAttached;
	}

	public ListLoader setAdapter(BaseAdapter adapter) {
		// Without a list view the adapter is not set and adapterAttached keeps its old value.
		if (listView != null) {
			if (adapter == null) {
				adapterAttached = false;
			} else {
				adapterAttached = true;
			}
			listView.setAdapter(adapter);
		}
		return this;
	}

	public ListAdapter getAdapter() {
		return listView != null ? listView.getAdapter() : null;
	}

	@Override
	public void reload() {
		super.reload();
		if (hasView() && listView.isPullLoadEnable()) {
			// A size of 0 fails the full-page test in updateFooter, so the footer is hidden after
			// a reload until a load reports a full page.
			updateFooter(0);
		}
	}

	@Override
	public void stopLoadMore() {
		if (hasListView()) {
			listView.stopLoadMore();
		}
	}

	/**
	 * 设置listview底部是否展示
	 */
	public void setFooterVisible(boolean visible) {
		if (hasListView()) {
			listView.showFooter(visible);
		}
	}

	/**
	 * 设置点击监听
	 */
	public void setOnItemClickListener(@NonNull AdapterView.OnItemClickListener onClick) {
		if (listView != null) {
			listView.setOnItemClickListener(onClick);
		}
	}

	@Override
	public void setView(View view) {
		super.setView(view);
		listView = (QLXListView) view.findViewById(R.id.listview);
		// 默认关闭底部刷新
		listView.showFooter(false);
		// 添加listview增加分页功能
		listView.setXListViewListener(new QLXListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// 此方法意味着触发触底事件
				if (listView != null && listView.isPullLoadEnable()) {
					ListLoader.this.onLoadMore();
				}
			}
		});
	}

	@Override
	public void showError(String error) {
		super.showError(error);
		// 要展示错误信息
		if (hasView() && enabled && isEmpty()) {
			setHeaderVisible(false);
			listView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoaded(int dataSize, boolean isRefresh) {
		super.onLoaded(dataSize, isRefresh);
		if (hasView()) {
			if (listView.getVisibility() == View.GONE) {
				listView.setVisibility(View.VISIBLE);
			}
			updateFooter(dataSize);
		}
	}

	@Override
	public boolean isEmpty() {
		// 没绑定listview或者没有数据才会显示暂无数据
		return !hasView() || listView.getAdapter().getCount() <= 1;
	}

	/**
	 * 根据加载的数据长度决定是否展示底部
	 * 
	 * @param dataSize
	 *            加载的数据长度
	 */
	public void updateFooter(int dataSize) {
		// 当有数据且加载的数据不少于分页大小时展示底部刷新
		if (!isEmpty() && dataSize >= getPageSize()) {
			setFooterVisible(true);
		} else {
			setFooterVisible(false);
		}
	}

	@Override
	public boolean isRefreshing() {
		// Reports refreshing while either load-more or the pull header is active.
		return isLoadingMore() || super.isRefreshing();
	}

	private boolean hasListView() {
		return listView != null;
	}
}
