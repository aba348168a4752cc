/*
 * Shows a web page in a WebView. The URL, title and mode come from intent extras set by the static
 * start helpers. onCreate must call initViews, which reads the extras and finds the views, before
 * initWebSettings, which configures that WebView, and before loadPage, which needs the URL.
 * WebChromeClient keeps url, title, the back and forward buttons and historyIndex in step with
 * each finished load. The share button reads that state to choose between a centre-page share and
 * a detail-page share.
 */
package com.garnevex.chop.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopSearchFilter;
import com.garnevex.chop.share.ShareUtils;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.util.AppUtils;

import app.util2.ToastUtil;

public class WebActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";
    //用于判断哪个类型跳转到webView
    public static final String EXTRA_CURRENT_TYPE = "currentType";
    /**
     * When true, the bottom bar with back, forward, refresh and skip buttons is shown and wired.
     */
    public static final String EXTRA_IS_OPERATION = "IS_OPERATION";

    private TopTitleView titleBar;
    private WebView webView;
    private ProgressBar progressBar;
    private Button backButton;
    private Button forwardButton;
    private Button refreshButton;
    private Button skipButton;
    private ImageButton shareButton;
    /**
     * Starts as the intent URL and is replaced by the WebView's current URL after each finished
     * load, so skip and share act on the page being shown.
     */
    private String url;
    /**
     * Set only from the page's own document title in onReceivedTitle, not from EXTRA_TITLE.
     */
    private String title;
    private String shareTitle;
    private boolean isOperation;
    private boolean isLoading;
    /**
     * A value of 1 is read by the share button as being on the centre page; any other value
     * selects the detail-page share.
     */
    private int historyIndex = 1;
    /**
     * -1 means no share type was chosen, and the detail-page share then shows no dialog.
     */
    private int currentType = -1;
    // 用于设置shareDialog界面信息
    private ChopSearchFilter shareInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        initViews();
        initWebSettings();
        loadPage();
    }

    /**
     * The only starter that passes EXTRA_CURRENT_TYPE; the other starters leave initViews to fall
     * back to type 1.
     */
    public static void startWithType(Activity activity, String title, String url,
                                     boolean isOperation, int currentType) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_CURRENT_TYPE, currentType);
        intent.putExtra(EXTRA_IS_OPERATION, isOperation);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, String title, String url) {
        startWithOperation(activity, title, url, false);
    }

    public static void startWithOperation(Activity activity, String title,
                                          String url, boolean isOperation) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_IS_OPERATION, isOperation);
        activity.startActivity(intent);
    }

    /**
     * args must be non-null. Only title, URL and the operation flag are copied.
     */
    public static void startWithBundle(Activity activity, Bundle args) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(EXTRA_TITLE, args.getString(EXTRA_TITLE));
        intent.putExtra(EXTRA_URL, args.getString(EXTRA_URL));
        intent.putExtra(EXTRA_IS_OPERATION, args.getBoolean(EXTRA_IS_OPERATION));
        activity.startActivity(intent);
    }

    private void initViews() {
        // 标题栏
        titleBar = (TopTitleView) findView(R.id.title_bar);
        titleBar.setTopTitleViewClickListener(this);

        webView = (WebView) findViewById(R.id.web_view);
        shareButton = (ImageButton) findViewAndSetListener(R.id.ib_share, this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // This local variable hides the title field, which stays null until the page reports its
        // own title.
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            ((TextView) titleBar.findViewById(R.id.tv_title)).setText(title);
        }
        url = getIntent().getStringExtra(EXTRA_URL);
        isOperation = getIntent().getBooleanExtra(EXTRA_IS_OPERATION, false);
        backButton = (Button) findViewById(R.id.btn_back);
        forwardButton = (Button) findViewById(R.id.btn_forward);
        refreshButton = (Button) findViewById(R.id.btn_refresh);
        // 底部导航栏
        if (isOperation) {
            findView(R.id.rl_bottom).setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this);
            forwardButton.setOnClickListener(this);
            refreshButton.setOnClickListener(this);
            findViewById(R.id.btn_skip).setOnClickListener(this);
        }
        // Sharing is set up only when the intent title equals the waste_selection_3 string. Types
        // 1, 2 and 3 pick a share title prefix and store the type number in maxPrice. Any other
        // type leaves shareInfo created but shareTitle null.
        if (getString(R.string.waste_selection_3).equals(title)) {
            shareInfo = new ChopSearchFilter();
            shareButton.setVisibility(View.VISIBLE);
            currentType = getIntent().getIntExtra(EXTRA_CURRENT_TYPE, 1);
            if (currentType == 1) {
                shareTitle = getString(R.string.share_title_chop).concat(getString(R.string.share_news));
                shareInfo.setMaxPrice(1);
            } else if (currentType == 2) {
                shareTitle = getString(R.string.share_title_component).concat(getString(R.string.share_news));
                shareInfo.setMaxPrice(2);
            } else if (currentType == 3) {
                shareTitle = getString(R.string.share_title_waste).concat(getString(R.string.share_news));
                shareInfo.setMaxPrice(3);
            }
        }
    }

    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        // 允许使用Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        // 启用应用缓存
        webSettings.setAppCacheEnabled(true);
        // 允许显示网络图片
        webSettings.setBlockNetworkImage(false);
        // 当页面包含多图的时候 当页面加载完成之后 多图同时显示
        webSettings.setLoadsImagesAutomatically(true);
        // 支持多窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 允许访问文件
        webSettings.setAllowFileAccess(true);
        // 设置支持dom
        webSettings.setDomStorageEnabled(true);
        // 设置缓存支持
        webSettings.setAppCacheMaxSize(1024 * 1024 * 20);
        // Keeps the WebView's app cache under the app's private "cache" directory.
        webSettings.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        // 设置缓存模式 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 支持变焦
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // 将图片调整到合适大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The work below happens only when a load reports 100, and it repeats each time a
                // load reports 100.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                    // historyIndex changes only while the title bar shows the waste_selection_3
                    // title. On the first page, with no back history, it is set to 1. After
                    // following a link, a finished load with back history lowers it to 0. Any
                    // finished load that can go forward raises it by one.
                    if (webView.canGoBack()) {
                        backButton.setVisibility(View.VISIBLE);
                        String currentSearch = ((TextView) titleBar.findViewById(R.id.tv_title)).getText().toString();
                        if (currentSearch.equals(getString(R.string.waste_selection_3))) {
                            historyIndex--;
                        }
                    } else {
                        backButton.setVisibility(View.INVISIBLE);
                        String currentSearch = ((TextView) titleBar.findViewById(R.id.tv_title)).getText().toString();
                        if (currentSearch.equals(getString(R.string.waste_selection_3))) {
                            historyIndex = 1;
                        }
                    }
                    if (webView.canGoForward()) {
                        historyIndex++;
                        forwardButton.setVisibility(View.VISIBLE);
                    } else {
                        forwardButton.setVisibility(View.INVISIBLE);
                    }
                    url = webView.getUrl();

                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Stored for the share button, which refuses to share until a page title has
                // arrived.
                WebActivity.this.title = title;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });
    }

    private void loadPage() {
        // 加载需要显示的网页
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_left) {
            onBackPressed();
        } else if (viewId == R.id.btn_back) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if (viewId == R.id.btn_forward) {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        } else if (viewId == R.id.btn_refresh) {
            webView.reload();
        } else if (viewId == R.id.btn_skip) {
            // Passes the currently shown page, not the original intent URL, to ToastUtil.openUrl.
            ToastUtil.openUrl(WebActivity.this, url);
        } else if (viewId == R.id.ib_share) {
            String shareContent = getResources().getString(R.string.share_content_7);
            String detailsShareContent = getResources().getString(R.string.share_content_6);
            // Repeated quick taps are ignored so the share dialog does not open twice.
            if (!AppUtils.isDoubleClick()) {
                // shareInfo exists only for the waste_selection_3 title, so other pages always get
                // the share_error toast, as do pages with no URL or no title yet.
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title) && shareInfo != null) {
                    shareInfo.setUnit(url);
                    // 分享中心页
                    if (historyIndex == 1) {
                        shareInfo.setMaxCount(0);
                        shareInfo.setMinCount(5);
                        ShareUtils.showShareDialog(this, shareTitle, shareContent, url, null, shareInfo);
                    } else {
                        // 分享详情页
                        shareInfo.setMinCount(3);
                        // 从链接中解析id
                        int idStart = url.lastIndexOf("/") + 1;
                        // The text between the last slash and the final five characters is read as
                        // the id, so a last segment of "1234.html" gives "1234". A last segment
                        // shorter than five characters gives an empty string. An empty or
                        // non-numeric string throws NumberFormatException, which is caught, and
                        // maxCount keeps its previous value.
                        String newString = idStart <= url.length() - 5 ? url.substring(idStart, url.length() - 5) : "";
                        try {
                            shareInfo.setMaxCount(Integer.valueOf(newString));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        String qqShareTitle = null;
                        // Only types 1, 2 and 3 produce a title; any other type, including -1,
                        // closes the detail share without showing a dialog.
                        if (currentType != -1) {
                            if (currentType == 1) {
                                qqShareTitle = getString(R.string.share_title_chop).concat(title);
                            } else if (currentType == 2) {
                                qqShareTitle = getString(R.string.share_title_component).concat(title);
                            } else if (currentType == 3) {
                                qqShareTitle = getString(R.string.share_title_waste).concat(title);
                            }
                            if (qqShareTitle != null) {
                                ShareUtils.showShareDialog(this, qqShareTitle, detailsShareContent, url, null, shareInfo);
                            }
                        }
                    }
                } else {
                    ToastUtil.showToast(this, R.string.share_error);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history and closes the activity only when no earlier
        // page is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

}
