/*
 * Shows one component supply listing passed in as a parcel: contact, title, description, publish
 * date and avatar, plus store and share buttons. onCreate takes the detail from the saved state
 * when one exists, otherwise from the intent, and closes with a toast if neither supplies one.
 * onSaveInstanceState writes the detail back under the same key, so a recreated screen does not
 * depend on the intent. bindData fills the views and prepares the share filter that the share
 * button passes to the share dialog. Clicks are ignored whenever AppUtils reports a double click.
 */
package com.garnevex.chop.ui.home.component;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.ChopSearchFilter;
import com.garnevex.chop.share.ShareUtils;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.util.AppUtils;
import app.util.ImageLoader;

import app.util2.DateTimeUtil;
import app.util2.ToastUtil;

import java.util.Date;

public class ComponentSupplyDetailActivity extends BaseActivity implements View.OnClickListener {


    private ImageButton shareButton;

    /**
     * Created in onCreate only on the path that has a detail, then filled by bindData.
     */
    private ChopSearchFilter shareParams;

    private ComponentDetails detail;
    private TextView nameView;
    private TextView titleView;
    private TextView detailView;
    private TextView dateView;
    private ImageView iconView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved detail takes priority over the intent extra after the screen is recreated.
        if (savedInstanceState != null) {
            detail = savedInstanceState.getParcelable("detail");
        } else {
            detail = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
        }
        if (detail == null) {
            ToastUtil.showToastRes(this, R.string.product_not_exist_error);
            finish();
        } else {
            // The layout is set only once a detail exists, so the path that finishes never
            // inflates views.
            setContentView(R.layout.activity_com_supply_detail);
            shareParams = new ChopSearchFilter();
            initView();
            bindData();
        }
    }

    private void bindData() {
        // Each empty field leaves the view's text as the layout defines it.
        if (!TextUtils.isEmpty(detail.getPhone())) {
            nameView.setText(detail.getPhone());
        }
        if (!TextUtils.isEmpty(detail.getTitle())) {
            titleView.setText(detail.getTitle());
        }
        if (!TextUtils.isEmpty(detail.getInfo())) {
            detailView.setText(detail.getInfo());
        }
        // The stored time is multiplied by 1000L as a long. For example, 1,700 becomes 1,700,000
        // milliseconds. A value of 0 leaves the date view unchanged.
        if (detail.getDateAdded() != 0) {
            dateView.setText(DateTimeUtil.formatMinuteDateTime(new Date(detail.getDateAdded() * 1000L)));
        }

        ImageLoader.load(this, iconView, detail.getAvatar());

        // The share filter gets the fixed values 2 and 1, the product id cast to int, and the
        // share URL.
        shareParams.setMaxPrice(2);
        shareParams.setMinCount(1);
        shareParams.setMaxCount((int) detail.getProductId());
        shareParams.setUnit(detail.getShareUrl());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (detail != null) {
            outState.putParcelable("detail", detail);
        }
    }

    private void initView() {
        final TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title);
        nameView = (TextView) findViewById(R.id.tv_name);
        titleView = (TextView) findViewById(R.id.tv_detail_title);
        detailView = (TextView) findViewById(R.id.tv_detail);
        dateView = (TextView) findViewById(R.id.tv_pub_date);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        shareButton = (ImageButton) findViewAndSetListener(R.id.ib_share, this);
        findViewAndSetListener(R.id.btn_in_store, this);

        topTitleView.setTopTitleViewClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!AppUtils.isDoubleClick()) {
            if (v.getId() == R.id.btn_left) {
                finish();
            } else if (v.getId() == R.id.btn_in_store) {
                // The store id string goes through Integer.parseInt, which throws for text that is
                // not a number. The values 2 and 8 are passed as they stand.
                if (detail.getStoreId() != null) {
                    AppUtils.startStoreDetailForResult(
                            ComponentSupplyDetailActivity.this,
                            Integer.parseInt(detail.getStoreId()),
                            2, 8);
                }
            } else if (v.getId() == R.id.ib_share) {
                if (detail != null && shareParams != null) {
                    String shareInfo = detail.getShareInfo();
                    String shareUrl = detail.getShareUrl();
                    // Both the share text and the share URL must be non-empty; otherwise only the
                    // share_error toast appears.
                    if (TextUtils.isEmpty(shareInfo) || TextUtils.isEmpty(shareUrl)) {
                        ToastUtil.showToastRes(this, R.string.share_error);
                    } else {
                        ShareUtils.showShareDialog(ComponentSupplyDetailActivity.this, detail.getShareTitle(),
                                shareInfo, shareUrl, detail.getShareImgUrl(), shareParams);
                    }
                }
            }
        }
    }
}
