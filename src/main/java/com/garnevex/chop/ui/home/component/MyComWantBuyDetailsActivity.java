/*
 * Shows one of the user's own purchase requests and lets them end it, republish it or open its
 * messages. The starting ComponentDetails comes from the saved state or the launch intent under
 * "INTENT_TYPE_PAR", and its product id is then passed to ComponentPresenter to load the full
 * record. Results arrive in onStoreChanged, which redraws the screen through showDetails or
 * switches the action button's label. The button's label is the only record of which action a tap
 * will run, so showDetails and onStoreChanged must keep it in step with the request's status.
 */
package com.garnevex.chop.ui.home.component;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.user.MyPublishListActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.area.AreaDao;

import app.bid.StockSender;

import app.bid2.BasePresenter;
import app.bid2.ComponentPresenter;
import app.bid2.ComponentPublisher;

import app.util.DialogHelper;

import app.util2.DateTimeUtil;
import app.util2.ToastUtil;

import java.util.ArrayList;

public class MyComWantBuyDetailsActivity extends BaseFluxActivity implements View.OnClickListener {

	private LinearLayout pictureLayout; // 图片
	private TextView contactNameView, titleView; // 联系人
	private TextView contactTelView; // 联系电话
	private TextView deadlineView; // 截止日期
	private TextView addressView; // 地址
	private TextView describeView; // 描述
	private TextView messageCountView; // 留言数量

	private Button changeButton;
	private RelativeLayout loadingLayout;
	/**
	 * The record on screen; it starts as the parcel from the intent or saved state and is replaced
	 * each time the presenter delivers a TYPE_PCOM_UPATE result.
	 */
	private ComponentDetails details;

	private ComponentPresenter presenter;
	private StockSender bidManager;
	private TextView photoLabelView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_com_want_buy_details);
		bidManager = new StockSender(dispatcher);
		presenter = new ComponentPresenter(this);
		// Saved state wins over the intent, so a recreated activity keeps the newest details
		// stored in onSaveInstanceState rather than the original launch extra.
		if (savedInstanceState != null) {
			details = savedInstanceState.getParcelable("INTENT_TYPE_PAR");
		} else {
			details = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
		}
		// With no details from either source the activity finishes, and the return skips initViews
		// and loadDetails, so no views are bound.
		if (details == null) {
			ToastUtil.showToastRes(this, R.string.product_not_exist_error);
			finish();
			return;
		}
		initViews();
		// The loading layout stays visible until onStoreChanged passes the loaded record to
		// showDetails.
		loadDetails();
	}

	private void loadDetails() {
		if (details != null)
			presenter.loadComponentDetails(details.getProductId());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (details != null) {
			// Uses the same key that onCreate reads back.
			outState.putParcelable("INTENT_TYPE_PAR", details);
		}
	}

	private void initViews() {
		TopTitleView titleView = (TopTitleView) findView(R.id.rl_title);
		titleView.setTopTitleViewClickListener(this);

		this.titleView = (TextView) findView(R.id.tv_details_title);
		contactNameView = (TextView) findView(R.id.tv_telName);
		contactTelView = (TextView) findView(R.id.tv_tel);
		deadlineView = (TextView) findView(R.id.tv_time);
		addressView = (TextView) findView(R.id.tv_address);
		describeView = (TextView) findView(R.id.tv_describe);
		messageCountView = (TextView) findView(R.id.tv_msg_num);
		changeButton = (Button) findViewAndSetListener(R.id.btn_change, this);
		loadingLayout = (RelativeLayout) findView(R.id.rl_loding);
		pictureLayout = (LinearLayout) findViewById(R.id.ll_picture);
		photoLabelView = (TextView) findViewById(R.id.tv_photo);
		findViewAndSetListener(R.id.rl_msg, this);
	}

	@Override
	public void onClick(View v) {
		// btn_left belongs to the title bar, whose click listener was set to this activity in
		// initViews.
		if (v.getId() == R.id.btn_left) {
			finish();
		} else if (v.getId() == R.id.rl_msg) { // 查看留言详情
			if (details != null)
				ComponentSaleBidInfoActivity.start(this, details.getProductId(), true);
		} else if (v.getId() == R.id.btn_change) {
			// The action is chosen by comparing the button text with the stop_bid and
			// again_publish strings; any other label makes the tap do nothing.
			if (changeButton.getText().toString().equals(getString(R.string.stop_bid))) { // 结束采购
				if (details != null)
					bidManager.endRequest(details.getUid(), details.getProductId());
			} else if (changeButton.getText().toString().equals(getString(R.string.again_publish))) { // 重新发布
				if (details != null) {
					DialogHelper mDialogHelper = new DialogHelper(this);
					mDialogHelper.setOkListener(new DialogHelper.DialogButtonListener() {
						@Override
						public void onAction(Context context, View layoutView) {
							// details is read when OK is pressed, so the republish request uses
							// whatever record is current at that moment.
							bidManager.republishSale(details);
						}
					});
					mDialogHelper.showPromptWithTitle(null, getString(R.string.confirm_republish));
				}
			}
		}
	}

	// 更新采购信息
	@Override
	public void onStoreChanged(Object event) {
		// Presenter results either redraw the screen, flip the button to republish after the
		// request ends, or open the publish list on success; a publisher success flips the button
		// back to stop.
		if (event instanceof ComponentPresenter.ComponentResult) {
			ComponentPresenter.ComponentResult component = (ComponentPresenter.ComponentResult) event;
			if ("TYPE_PCOM_UPATE".equals(component.getType())) {
				details = component.getDetails();
				if (details != null)
					showDetails(details, component.getImages());
			} else if ("TYPE_END".equals(component.getType())) { // 结束竞价
				changeButton.setText(R.string.again_publish);
			} else if ("TYPE_SUCCESS".equals(component.getType())) {
				Intent intent = new Intent(this, MyPublishListActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing list instance
				// instead of stacking a new copy on top of them.
				intent.putExtra("contant_type", "TYPE_COMPONENT_FLASH_SALE").setFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		} else if (event instanceof ComponentPublisher.ComponentMessage) {
			ComponentPublisher.ComponentMessage message = (ComponentPublisher.ComponentMessage) event;
			if ("TYPE_SUCCESS".equals(message.getType()))
				changeButton.setText(R.string.stop_bid);
		}
	}

	public void showDetails(ComponentDetails details, ArrayList<ImageView> imgViewList) {
		loadingLayout.setVisibility(View.GONE);
		titleView.setText(details.getTitle());
		contactNameView.setText(details.getContactUser());
		contactTelView.setText(details.getContact_tel());
		deadlineView.setText(DateTimeUtil.formatMinuteDateTime(details.getDeadLine()));
		String address = AreaDao.getFullNameByCode(this, details.getCounty());
		// The county code is turned into a full area name, and the stored address is shown only
		// when that lookup is empty; the fallback reads the field, which is the same object as the
		// parameter when called from onStoreChanged.
		addressView.setText(TextUtils.isEmpty(address) ? this.details.getAddress() : address);
		describeView.setText(details.getInfo());
		messageCountView.setText(String.valueOf(details.getMessage()));
		// Status 1 offers stop_bid, status 0 or 3 offers again_publish, and any other status, for
		// example 2, hides the button.
		if (details.getStatus() == 1)
			changeButton.setText(getString(R.string.stop_bid));
		else if (details.getStatus() == 0 || details.getStatus() == 3)
			changeButton.setText(getString(R.string.again_publish));
		else
			changeButton.setVisibility(View.GONE);

		// Image views are added in list order after any old ones are cleared; with a null or empty
		// list, both the photo label and the picture row are hidden.
		if (imgViewList != null && imgViewList.size() > 0) {
			pictureLayout.removeAllViews();
			for (int i = 0; i < imgViewList.size(); i++) {
				pictureLayout.addView(imgViewList.get(i), i);
			}
		} else {
			photoLabelView.setVisibility(View.GONE);
			pictureLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public BasePresenter getStore() {
		return presenter;
	}
}
