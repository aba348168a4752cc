/*
 * Holds the loader behaviour that links data callbacks to the state views: after a load succeeds
 * or fails, it ends the pull-refresh indicator and picks which state view, or which toast, to
 * show. The choice depends on isEmpty and on the enabled flag from LoadingStateHelper, while
 * subclasses supply reload, stopRefresh and isEmpty.
 */
package ui.loading;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.garnevex.chop.R;

import app.util2.ToastUtil;

/**
 * 定义基类
 * 
 *
 */
public abstract class BaseLoader extends LoadingStateHelper implements LoadController {
	/**
	 * Created on the thread that constructs the loader, so posted retries run on that thread's
	 * looper.
	 */
	Handler handler = new Handler();

	public BaseLoader(Context context) {
		super(context);
	}

	@Override
	public BaseLoader attachView(View view) {
		setView(view);
		return this;
	}

	@Override
	public BaseLoader setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	@Override
	public BaseLoader setClickEnabled(boolean enabled) {
		this.clickEnabled = enabled;
		return this;
	}

	@Override
	public void retry() {
		// 只有没有数据的时候才可以点击重新加载
		if (isEmpty()) {
			switchState(STATE_LOADING);
			// The loading state is shown first, and reload is called 50 ms later from the handler.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					reload();
				}
			}, 50);
		}
	}

	/**
	 * 结束加载状态并显示内容
	 */
	public void refresh() {
		// A nonzero size means the empty state is never chosen here, so the loader ends in
		// STATE_IDLE.
		onLoaded(10, false);
	}

	/**
	 * 数据加载成功后，请调用此方法，进行相关的UI更新
	 * 
	 * @param dataSize
	 *            加载的数据长度
	 * @param isRefresh
	 *            是否为下拉刷新
	 */
	@Override
	public void onLoaded(int dataSize, boolean isRefresh) {
		stopRefresh();
		// The empty state needs both no existing data and an empty result; a later page that
		// returns 0 items on a non-empty list still goes idle.
		if (isEmpty() && dataSize == 0) {
			switchState(STATE_EMPTY);
		} else {
			switchState(STATE_IDLE);
		}
	}

	/**
	 * 接受加载出错的error事件
	 * 
	 * @param error
	 *            错误信息
	 */
	@Override
	public void showError(String error) {
		stopRefresh();
		// A non-empty message goes into the fail state view only when there is no data and the
		// loader is enabled; otherwise it is toasted so existing content stays visible. With no
		// message, network availability picks between net-error and a generic failure.
		if (!TextUtils.isEmpty(error)) {
			if (isEmpty() && enabled) {
				showState(STATE_FAIL, error);
			} else {
				ToastUtil.showToast(context, error);
			}
		} else {
			if (!ToastUtil.isNetworkAvailable(context)) {
				if (isEmpty() && enabled) {
					switchState(STATE_NET_ERROR);
				} else {
					ToastUtil.showToast(context, R.string.common_no_network);
				}
			} else {
				if (isEmpty() && enabled) {
					showState(STATE_FAIL, context.getString(R.string.common_load_fail_refresh));
				} else {
					ToastUtil.showToast(context, R.string.operation_fail);
				}
			}
		}
	}

}
