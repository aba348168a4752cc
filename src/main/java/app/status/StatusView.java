/*
 * Switches a screen between a loading layout, a message layout with image, text and optional retry
 * button, and an optional content view, for loading, content, empty, failure, network-error and
 * no-service states. Layout ids, icons and texts start from shared resources and can be replaced
 * by setters. Layout ids must be set before bindViews looks the views up under a parent, while
 * icons and texts are read only when a show method runs. Every visibility helper skips a view that
 * is still null, so calls made before bindViews only change stored settings. Each show method sets
 * the visibility of all three views, then applies a text and an icon to the message layout.
 */
package app.status;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.chop.R;

public class StatusView {

    /**
     * 显示成功内容的视图
     */
    private View contentView;

    /**
     * 加载中的视图
     */
    private View loadingLayout;

    /**
     * Only the loading and refresh layout ids have setters; the image and text ids always keep
     * these defaults.
     */
    private static final int LOADING_LAYOUT_ID = R.id.common_loading_layout;
    private static final int REFRESH_LAYOUT_ID = R.id.common_refresh_layout;
    private static final int REFRESH_IMG_ID = R.id.common_refresh_img;
    private static final int REFRESH_TEXT_ID = R.id.common_refresh_text;

    private int loadingLayoutId = LOADING_LAYOUT_ID;
    private int refreshLayoutId = REFRESH_LAYOUT_ID;
    private int refreshImageId = REFRESH_IMG_ID;
    private int refreshTextId = REFRESH_TEXT_ID;

    /**
     * 加载失败需要显示的视图
     */
    private View refreshLayout;
    private ImageView refreshImage;
    private TextView refreshText;
    private Button retryButton;
    private View.OnClickListener retryListener;


    /**
     * All four default icons point at the same drawable until a setter replaces one.
     */
    private static final int DEFAULT_EMPTY_ICON = R.drawable.default_loading_small;
    private static final int DEFAULT_ERROR_ICON = R.drawable.default_loading_small;
    private static final int DEFAULT_NET_ERROR_ICON = R.drawable.default_loading_small;
    private static final int DEFAULT_NO_SERVICE_ICON = R.drawable.default_loading_small;

    private static final int EMPTY_TEXT_RES = R.string.common_loading_empty;
    private static final int NET_ERROR_TEXT_RES = R.string.common_loading_net_error;
    private static final int FAIL_TEXT_RES = R.string.common_loading_fail;
    private static final int NO_SERVICE_TEXT_RES = R.string.common_loading_no_service;

    private int emptyIcon = DEFAULT_EMPTY_ICON;
    private int errorIcon = DEFAULT_ERROR_ICON;
    private int netErrorIcon = DEFAULT_NET_ERROR_ICON;
    private int noServiceIcon = DEFAULT_NO_SERVICE_ICON;


    /**
     * Filled from string resources in the constructor; bindViews reloads all four only when
     * emptyText is null, so setting it to null before binding also replaces any custom error,
     * network and no-service texts.
     */
    private CharSequence emptyText;
    private CharSequence errorText;
    private CharSequence netErrorText;
    private CharSequence noServiceText;

    public StatusView(Context context) {
        emptyText = context.getString(EMPTY_TEXT_RES);
        errorText = context.getString(FAIL_TEXT_RES);
        netErrorText = context.getString(NET_ERROR_TEXT_RES);
        noServiceText = context.getString(NO_SERVICE_TEXT_RES);
    }

    public void setLoadingLayoutId(int loadingLayoutId) {
        this.loadingLayoutId = loadingLayoutId;
    }

    public void setRefreshLayoutId(int refreshLayoutId) {
        this.refreshLayoutId = refreshLayoutId;
    }

    public void setEmptyIcon(int emptyIcon) {
        this.emptyIcon = emptyIcon;
    }

    public void setErrorIcon(int errorIcon) {
        this.errorIcon = errorIcon;
    }

    public int getErrorIcon() {
        return errorIcon;
    }

    public CharSequence getErrorText() {
        return errorText;
    }

    public void setNetErrorIcon(int netErrorIcon) {
        this.netErrorIcon = netErrorIcon;
    }

    public void setNoServiceIcon(int noServiceIcon) {
        this.noServiceIcon = noServiceIcon;
    }

    public void setEmptyText(CharSequence emptyText) {
        this.emptyText = emptyText;
    }

    public void setErrorText(CharSequence errorText) {
        this.errorText = errorText;
    }

    public void setNetErrorText(CharSequence netErrorText) {
        this.netErrorText = netErrorText;
    }

    public void setNoServiceText(CharSequence noServiceText) {
        this.noServiceText = noServiceText;
    }

    /**
     * 将加载状态信息加到指定的界面上
     *
     * @param parent 父视图
     */
    public void attachTo(View parent) {
        // No content view is bound, so the show methods leave whatever content is on screen
        // untouched.
        bindViews(parent, null);
    }

    /**
     * 绑定界面上的几个视图
     *
     * @param parent  父容器
     * @param content 意味着需要显示的主界面内容
     */
    public void bindViews(View parent, View content) {
        // Fails early with an explicit message instead of a later NullPointerException on parent.
        if (parent == null) {
            throw new IllegalStateException("parent can not be null!");
        }

        Context context = parent.getContext();
        if (emptyText == null) {
            // 还没有设置的情况
            emptyText = context.getString(EMPTY_TEXT_RES);
            errorText = context.getString(FAIL_TEXT_RES);
            netErrorText = context.getString(NET_ERROR_TEXT_RES);
            noServiceText = context.getString(NO_SERVICE_TEXT_RES);
        }

        contentView = content;
        // The parent must contain the refresh layout, since its children are looked up
        // immediately; the loading layout may be missing, as the visibility helpers skip null.
        refreshLayout = parent.findViewById(refreshLayoutId);
        loadingLayout = parent.findViewById(loadingLayoutId);

        refreshImage = (ImageView) refreshLayout.findViewById(refreshImageId);
        refreshText = (TextView) refreshLayout.findViewById(refreshTextId);
        // The button id is fixed; a layout without it leaves retryButton null, and the
        // retry-button methods then do nothing.
        retryButton = (Button) refreshLayout.findViewById(R.id.btn_click);
        // Applies a listener given earlier through setRetryListener, so it works whether that call
        // came before or after binding.
        refreshLayout.setOnClickListener(retryListener);

        // A freshly bound view shows the loading layout and hides the message layout.
        setRefreshShown(false);
    }

    /**
     * 显示一个按钮用来手工重试
     *
     * @param buttonText 按钮文本
     * @param listener   点击监听
     */
    public void setRetryButton(String buttonText, View.OnClickListener listener) {
        // Does nothing before bindViews or when the layout has no retry button.
        if (retryButton == null) {
            return;
        }

        retryButton.setVisibility(View.VISIBLE);
        retryButton.setText(buttonText);
        retryButton.setOnClickListener(listener);
    }

    public void hideRetryButton() {
        if (retryButton == null) {
            return;
        }

        retryButton.setVisibility(View.GONE);
    }

    public void setContentView(View view) {
        contentView = view;
    }


    public void setLoadingVisible(boolean visible) {
        if (loadingLayout != null) {
            if (visible) {
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setRefreshVisible(boolean visible) {
        if (refreshLayout != null) {
            if (visible) {
                refreshLayout.setVisibility(View.VISIBLE);
            } else {
                refreshLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Content is hidden as INVISIBLE, keeping its space in the layout, whereas the loading and
     * refresh layouts use GONE.
     */
    public void setContentVisible(boolean visible) {
        if (contentView != null) {
            if (visible) {
                contentView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Exactly one of the refresh and loading layouts is visible after this call; content is
     * untouched.
     */
    public void setRefreshShown(boolean shown) {
        if (shown) {
            setRefreshVisible(true);
            setLoadingVisible(false);
        } else {
            setRefreshVisible(false);
            setLoadingVisible(true);
        }
    }

    public void showNetError() {
        showNetErrorMessage(netErrorText, netErrorIcon);
    }

    /**
     * The icon parameter shadows the field, so the value passed in is used, not netErrorIcon.
     */
    public void showNetErrorMessage(CharSequence text, int netErrorIcon) {
        setLoadingVisible(false);
        setRefreshVisible(true);
        setContentVisible(false);
        applyMessage(text, netErrorIcon);
    }

    public void showFail() {
        showFailMessage(errorText, errorIcon);
    }

    public void showFailMessage(CharSequence text, int errorIcon) {
        setLoadingVisible(false);
        setRefreshVisible(true);
        setContentVisible(false);
        applyMessage(text, errorIcon);
    }

    public void showEmpty() {
        showEmptyMessage(emptyText, emptyIcon);
    }

    public void showEmptyMessage(CharSequence text, int icon) {
        setLoadingVisible(false);
        setRefreshVisible(true);
        setContentVisible(false);
        applyMessage(text, icon);
    }


    public void showNoService() {
        showNoServiceMessage(noServiceText, noServiceIcon);
    }

    public void showNoServiceMessage(CharSequence text, int icon) {
        setLoadingVisible(false);
        setRefreshVisible(true);
        setContentVisible(false);
        applyMessage(text, icon);
    }

    /**
     * Works even when only some views are bound, because each one is checked for null separately.
     */
    private void applyMessage(CharSequence text, int icon) {

        if (refreshText != null) {
            refreshText.setText(text);
        }

        if (refreshImage != null) {
            // An icon of 0 clears the image instead of loading a resource.
            if (icon == 0) {
                refreshImage.setImageDrawable(null);
            } else {
                refreshImage.setImageResource(icon);
            }
        }
    }

    public void showContent() {
        setLoadingVisible(false);
        setRefreshVisible(false);
        setContentVisible(true);
    }

    public void showLoading() {
        setLoadingVisible(true);
        setRefreshVisible(false);
        setContentVisible(false);
    }

    /**
     * Content visibility is left as it was.
     */
    public void hideAll() {
        setLoadingVisible(false);
        setRefreshVisible(false);
    }

    /**
     * Stored for a later bindViews and applied at once if the refresh layout is already bound.
     */
    public void setRetryListener(View.OnClickListener listener) {
        this.retryListener = listener;

        if (refreshLayout != null) {
            refreshLayout.setOnClickListener(listener);
        }
    }

    /**
     * hideRetryButton does not clear the text, so a hidden button that was given text still
     * reports true.
     */
    public boolean hasRetryButton() {
        if (retryButton == null) {
            return false;
        }
        if (TextUtils.isEmpty(retryButton.getText())) {
            return false;
        }
        return true;
    }
}
