/*
 * Switches between a content view and a loading view, according to one of five states. The loading
 * view holds a progress bar, a refresh image and a tips text. The state survives recreation
 * through saveState and the constructor's Bundle, and bind applies it once the views are found.
 * Calls made before bind only record the state. Clicks on the loading view reach the RetryListener
 * only in the error or retry states.
 */
package app.loadmore;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnevex.chop.R;

public class LoadingStateView implements View.OnClickListener {
    public static final int STATE_HIDDEN = 0; // 隐藏
    public static final int STATE_LOADING = 1; // 加载中
    public static final int STATE_ERROR = 2; // 错误
    public static final int STATE_EMPTY = 3; // 空
    public static final int STATE_RETRY = 4; // 重试

    private RetryListener listener;
    private View loadingView; //加载控件
    private View contentView;// 内容控件
    private TextView tipsText; //  提示文本
    private ImageView refreshImage; // 刷新图片
    private ProgressBar progressBar; // 进度条

    /**
     * Starts as loading, so a freshly bound view shows the progress bar until another show call.
     */
    private int state = STATE_LOADING;

    private final Activity activity;

    public LoadingStateView(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        if (savedInstanceState != null) { // 保留状态
            // Read with the same key that saveState writes; a bundle without that key yields 0,
            // which is STATE_HIDDEN.
            state = savedInstanceState.getInt("state_state1_empty");
        }
    }

    /**
     * Zero, the default, means unset, and refreshView then uses the common loading or empty
     * strings.
     */
    private int loadingTextRes;
    private int emptyTextRes;

    public void setMessageResIds(int loadingTextRes, int emptyTextRes) {
        this.loadingTextRes = loadingTextRes;
        this.emptyTextRes = emptyTextRes;
    }

    public void hide() {
        state = STATE_HIDDEN;
        refreshView(state);
    }

    public void setRetryListener(RetryListener listener) {
        this.listener = listener;
    }

    public View bind(View contentView, View loadingView) {
        this.loadingView = loadingView;
        this.contentView = contentView;
        // The three indicator views must exist inside loadingView under these ids, since
        // refreshView uses them directly.
        tipsText = (TextView) this.loadingView
                .findViewById(R.id.comm_tv_loading_tips);
        refreshImage = (ImageView) this.loadingView
                .findViewById(R.id.common_refresh_img);
        progressBar = (ProgressBar) this.loadingView
                .findViewById(R.id.comm_iv_loading);
        this.loadingView.setOnClickListener(this);
        // Applies any state that was set or restored before binding.
        refreshView(state);
        return this.loadingView;
    }


    /**
     * 绑定具体的布局
     */
    public View bind(View contentView, int loadingView) {
        // The id is looked up in the whole Activity, not inside contentView.
        return bind(contentView, activity.findViewById(loadingView));
    }

    public void saveState(Bundle savedInstanceState) {
        savedInstanceState.putInt("state_state1_empty", state);
    }

    public void showError() {
        state = STATE_ERROR;
        refreshView(state);
    }

    public void showLoading() {
        state = STATE_LOADING;
        refreshView(state);
    }

    /**
     * 描述：显示空或重试
     */
    public void showEmptyOrRetry(boolean isError) {
        this.state = isError ? STATE_RETRY : STATE_EMPTY;
        refreshView(state);
    }

    private void refreshView(int state) {
        // Nothing is bound yet, so the state is only stored and bind applies it later.
        if (contentView == null) {
            return;
        }
        // Hidden mode clears the indicators, hides the loading view and shows the content view.
        if (this.state == STATE_HIDDEN) {
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            refreshImage.setVisibility(View.GONE);
            tipsText.setVisibility(View.GONE);
            return;
        }

        // Only the loading state shows the progress bar; every other visible state shows the
        // refresh image instead.
        progressBar.setVisibility((this.state == STATE_LOADING) ? View.VISIBLE
                : View.GONE);
        refreshImage.setVisibility((this.state == STATE_LOADING) ? View.GONE
                : View.VISIBLE);
        tipsText.setVisibility(View.VISIBLE);
        if (this.state == STATE_LOADING) {
            if (loadingTextRes > 0) {
                tipsText.setText(loadingTextRes);
            } else {
                tipsText.setText(R.string.common_loading);
            }
            loadingView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        } else if (this.state == STATE_EMPTY) {
            if (emptyTextRes > 0) {
                tipsText.setText(emptyTextRes);
            } else {
                tipsText.setText(R.string.common_loading_empty);
            }
            // The empty state keeps the content view on screen and hides the loading view, so its
            // tips text is set but not visible. The retry state shows the same text with the
            // loading view visible and the content hidden.
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        } else if (this.state == STATE_RETRY) {
            if (emptyTextRes > 0) {
                tipsText.setText(emptyTextRes);
            } else {
                tipsText.setText(R.string.common_loading_empty);
            }
            loadingView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        } else if (this.state == STATE_ERROR) {
            tipsText.setText(R.string.common_loading_system_error);
            loadingView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Clicks in the loading, empty or hidden states are ignored.
        if ((state == STATE_ERROR) || (state == STATE_RETRY)) {
            if (listener != null) {
                listener.onRetry();
            }
        }

    }

    public static interface RetryListener {
        public void onRetry();
    }

}
