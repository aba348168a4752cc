/*
 * Shows one state view over the bound layout (loading, idle, network error, empty or failure) and
 * tracks the current state. setView finds the state layout and its text inside the bound view, so
 * it must run before any showState call, because showState writes to those views directly. The
 * enabled flag gates switchState and the first display, and taps on the state layout call retry
 * only when clicks are enabled, the loader is enabled and no load is in progress.
 */
package ui.loading;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnevex.chop.R;

/**
 * 状态视图
 */
public abstract class LoadingStateHelper extends ViewBinding implements StateView {
	public static final int STATE_LOADING = 0;
	public static final int STATE_IDLE = 1;
	public static final int STATE_NET_ERROR = 2;
	public static final int STATE_EMPTY = 3;
	public static final int STATE_FAIL = 4;// 自定义异常
	/**
	 * Read by the click listener to block retries while loading; it starts as STATE_IDLE until
	 * setView switches to loading.
	 */
	private volatile int state = STATE_IDLE;
	private View stateLayout;
	private int stateLayoutId = R.id.common_refresh_layout;
	private TextView stateText;
	private int stateTextId = R.id.common_refresh_text;
	private Button retryButton;
	public boolean enabled = true;
	protected boolean clickEnabled = true;

	public int getState() {
		return state;
	}

	public LoadingStateHelper(Context context) {
		super(context);
	}

	/**
	 * 视图是否可用
	 * 
	 * @return 默认可用
	 */
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setView(View view) {
		super.setView(view);
		// 绑定状态视图
		stateLayout = view.findViewById(stateLayoutId);
		// The state layout must exist in the bound view; the text is looked up inside that layout,
		// not in the whole view.
		stateText = (TextView) stateLayout.findViewById(stateTextId);
		if (enabled) {
			stateLayout.setVisibility(View.VISIBLE);
			switchState(STATE_LOADING);
		} else {
			stateLayout.setVisibility(View.GONE);
		}
		stateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 当前状态不为加载中才可以点击重新加载
				if (clickEnabled && state != STATE_LOADING && enabled) {
					retry();
				}
			}
		});

		// The retry button is optional; showButton and setButtonVisible do nothing when the bound
		// view has no btn_click view.
		retryButton = (Button) view.findViewById(R.id.btn_click);
	}

	public void switchState(int state) {
		if (enabled) {
			showState(state, null);
		}
	}

	public void showButton(String text, View.OnClickListener listener) {
		if (retryButton != null) {
			retryButton.setVisibility(View.VISIBLE);
			retryButton.setText(text);
			retryButton.setOnClickListener(listener);
		}
	}

	public void setButtonVisible(boolean visible) {
		if (retryButton != null) {
			retryButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void showState(int state, String error) {
		this.state = state;
		// 根据状态展示视图
		switch (state) {
		case STATE_LOADING:
			stateText.setText(R.string.common_loading);
			stateLayout.setVisibility(View.VISIBLE);
			break;
		case STATE_IDLE:
			stateLayout.setVisibility(View.GONE);
			break;
		case STATE_NET_ERROR:
			stateText.setText(R.string.common_loading_net_error);
			stateLayout.setVisibility(View.VISIBLE);
			break;
		case STATE_EMPTY:
			stateText.setText(R.string.common_loading_empty);
			stateLayout.setVisibility(View.VISIBLE);
			break;
		case STATE_FAIL:
			if (!TextUtils.isEmpty(error)) {
				stateText.setText(error);
			} else {
				stateText.setText(R.string.common_loading_fail);
			}
			stateLayout.setVisibility(View.VISIBLE);
			break;
		}
	}
}
