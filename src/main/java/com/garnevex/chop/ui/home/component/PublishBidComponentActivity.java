/*
 * Form for publishing a component purchase request, with a title, description, deadline and
 * photos. If the intent carries a PublishCompomentDetails under "INTENT_TYPE_PAR", the form edits
 * that product: title and description are locked and the existing photos are shown. Without it,
 * the deadline defaults to 90 days ahead and the region comes from the session. Text fields are
 * edited in InputActivity and come back through onActivityResult by request code; the deadline
 * comes back as a TYPE_TIME_UPDATES event. submitPublish fills the presenter's own details object
 * and sends it, and the publish button stays disabled until the presenter reports success or
 * failure.
 */
package com.garnevex.chop.ui.home.component;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.Area;
import com.garnevex.chop.model.PublishCompomentDetails;
import com.garnevex.chop.model.Region;
import com.garnevex.chop.model.User;
import com.garnevex.chop.ui.InputActivity;
import com.garnevex.chop.ui.LoginActivity;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.user.MyPublishListActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.session.PreferenceStore;
import app.session.UserSession;

import app.bid.DeliverySender;

import app.bid2.BasePresenter;
import app.bid2.ComponentPublisher;

import app.chop.helper.DateTextCache;
import app.chop.helper.DetailPhotoPicker;
import app.chop.helper.PublishPhotoPicker;
import app.chop.helper.SessionResolver;

import app.util.ActivityIntents;
import app.util.AppUtils;
import app.util.NumberUtils;

import app.util2.DateTimeUtil;
import app.util2.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PublishBidComponentActivity extends BaseFluxActivity implements View.OnClickListener {

	private TextView numView;
	private Button publishButton;
	private TextView describeView; // 描述
	private TextView dateView; // 截止时间

	private PublishPhotoPicker pictureManager; // 图片管理
	private DetailPhotoPicker photoAdapter; // 图片管理

	/**
	 * Stays 0 for a new request; only the edit path sets it, and submitPublish copies it into
	 * details only when it is nonzero.
	 */
	private long productId; // 求购零部件Id
	private Area area;
	private User user;
	private DeliverySender datePicker;
	private PreferenceStore session;
	private final List<String> valueList = new ArrayList<>();

	ComponentPublisher presenter;
	/**
	 * The same object as presenter.details, so every setter called here changes what
	 * publishDetails sends.
	 */
	PublishCompomentDetails details;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_component);
		session = SessionResolver.getSession(this);
		// Created with savedInstanceState so photos picked before recreation are restored;
		// onSaveInstanceState writes them back through saveState.
		pictureManager = new PublishPhotoPicker(this, savedInstanceState);
		// finish only schedules the close, so the rest of onCreate still runs when no user is
		// logged in.
		checkLogin();
		datePicker = new DeliverySender(dispatcher);
		presenter = new ComponentPublisher(this);
		details = presenter.details;
		initViews();
		// Must follow initViews because it writes into numView, dateView and describeView.
		fillIntentData();
	}

	private void fillIntentData() {
		if (getIntent().hasExtra("INTENT_TYPE_PAR")
				&& getIntent().getParcelableExtra("INTENT_TYPE_PAR") != null) {
			PublishCompomentDetails details = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
			if (details != null) {
				// Edit mode hides the arrow icons and disables the title and description rows, so
				// those two fields cannot be reopened for input.
				findViewById(R.id.iv_num_right).setVisibility(View.GONE);
				findViewById(R.id.iv_more).setVisibility(View.GONE);
				findViewById(R.id.rl_num).setEnabled(false);
				findViewById(R.id.rl_describe).setEnabled(false);
				numView.setPadding(0, 0, ToastUtil.dpToPx(this, 10), 0);
				describeView.setPadding(0, 0, ToastUtil.dpToPx(this, 10), 0);
				productId = details.getProductId();
				numView.setText(details.getTitle());
				dateView.setText(DateTextCache.formatDate(details.getDeadLine()));
				describeView.setText(details.getInfo());

				// Existing images replace the picker row with ll_photo, which initViews had
				// hidden, and DetailPhotoPicker tracks which of them get removed.
				if (details.getImageInfos() != null && details.getImageInfos().size() > 0) {
					findView(R.id.ll_picture).setVisibility(View.GONE);
					findView(R.id.ll_photo).setVisibility(View.VISIBLE);
					photoAdapter = new DetailPhotoPicker(this);
					photoAdapter.bind(findView(R.id.ll_photo), details.getImageInfos());
					int size = details.getImageInfos().size();
					for (int i = 0; i < size; i++) {
						// Remove buttons are looked up by name, so three images hide
						// chop_imgremove1 to chop_imgremove3; the layout needs one such id for
						// each image index.
						findViewById(getResources().getIdentifier("chop_imgremove" + (i + 1), "id", getPackageName()))
								.setVisibility(View.GONE);
					}
					if (size < 5)
						findViewById(R.id.add_pic).setVisibility(View.GONE);
				} else {
					findView(R.id.ll_picture).setVisibility(View.GONE);
					findView(R.id.ll_photo).setVisibility(View.GONE);
				}
			}
		} else {
			// New request: the deadline defaults to 90 days from now and the location to the
			// session's current region.
			dateView.setText(AppUtils.formatDateAfterDays(90));
			applyRegion();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		pictureManager.saveState(outState);
	}

	private void checkLogin() {
		if (!UserSession.isLoggedIn(session)) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		user = UserSession.getCurrentUser(session);
	}

	private void initViews() {
		TopTitleView titleView = (TopTitleView) findView(R.id.rl_title);
		titleView.setTopTitleViewClickListener(this);

		findViewById(R.id.rl_date).setOnClickListener(this);
		findViewById(R.id.add_pic).setOnClickListener(this);
		findViewById(R.id.rl_num).setOnClickListener(this);
		findViewById(R.id.rl_describe).setOnClickListener(this);
		publishButton = (Button) findViewAndSetListener(R.id.ok_publish, this);
		numView = (TextView) findViewById(R.id.p_com_num);
		describeView = (TextView) findView(R.id.p_com_describe);
		dateView = (TextView) findViewById(R.id.p_com_date);

		findView(R.id.ll_photo).setVisibility(View.GONE);
		pictureManager.bind(findView(R.id.ll_picture));
	}

	private void applyRegion() {
		Region region = session.getCurrentRegion(this);
		// The session region is applied only when the city and county codes and their names are
		// all non-empty; the province is copied unchecked.
		if (region != null && !TextUtils.isEmpty(region.getCity()) && !TextUtils.isEmpty(region.getCounty())
				&& !TextUtils.isEmpty(region.getCityName()) && !TextUtils.isEmpty(region.getCountyName())) {
			details.setCity(region.getCity());
			details.setCounty(region.getCounty());
			details.setProvince(region.getProvince());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, and request code 1 is ignored even then.
		if (resultCode == RESULT_OK && requestCode != 1) {
			if (requestCode == 0) {
				Region region = data.getParcelableExtra("INTENT_TYPE_PAR");
				if (region != null) {
					details.setCity(region.getCity());
					details.setProvince(region.getProvince());
					details.setCounty(region.getCounty());
					if (!TextUtils.isEmpty(region.getCityName()) && !TextUtils.isEmpty(region.getCounty())
							&& !TextUtils.isEmpty(region.getCountyName())) {
					}
				}
			} else if (requestCode == 4) {
				data.getStringExtra("RESULT_CONTENT");
			} else if (requestCode == 18) { // 描述
				if (data != null) {
					describeView.setVisibility(View.VISIBLE);
					describeView.setText(data.getStringExtra("RESULT_CONTENT"));
				}
			} else if (requestCode == 8888) {
				// Code 8888 returns picked photos, which are handed to pictureManager.
				pictureManager.onPhotosPicked(data);
			} else if (requestCode == 39) {
				if (data != null) {
					numView.setText(data.getStringExtra("RESULT_CONTENT"));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_num) {
			// Request code 39 carries the title and 18 carries the description; onActivityResult
			// uses the same codes to route the returned text.
			openInputActivity(numView.getText().toString(), "INTENT_TITLE", 39);
		} else if (v.getId() == R.id.rl_describe) {
			openInputActivity(describeView.getText().toString(), "INTENT_DETAIL_DESCRIBE", 18);
		} else if (v.getId() == R.id.ok_publish) { // 完成
			// The network check comes first, then isDoubleClick filters out rapid repeat taps.
			if (ToastUtil.isNetworkAvailable(this)) {
				if (!AppUtils.isDoubleClick())
					submitPublish();
			} else {
				ToastUtil.showToast(this, getString(R.string.common_loading_net_error));
			}
		} else if (v.getId() == R.id.btn_left) { // 返回
			finish();
		} else if (v.getId() == R.id.rl_date) { // 时间
			// The chosen time comes back as a TYPE_TIME_UPDATES event and is read from
			// presenter.getPublishTime.
			datePicker.predictTime();
		}
	}

	/**
	 * @param beforeText 显示的文字
	 * @param title 传递的Key
	 */
	public void openInputActivity(String beforeText, String title, int code) {
		// The current text is sent only when non-empty, so InputActivity otherwise starts blank;
		// INTENT_TYPE names which field is being edited.
		Bundle bundle = new Bundle();
		if (!TextUtils.isEmpty(beforeText)) {
			bundle.putString("contant_type", beforeText);
		}
		bundle.putString("INTENT_TYPE", title);
		ActivityIntents.startActivityWithBundle(this, InputActivity.class, code, bundle);
	}

	public void submitPublish() {
		// Title and date are required, and each failed check shows its own toast and sends
		// nothing.
		if (TextUtils.isEmpty(numView.getText())) {
			ToastUtil.showToast(this, getString(R.string.waste_title_null));
		} else if (TextUtils.isEmpty(dateView.getText())) {
			ToastUtil.showToast(this, getString(R.string.choice_time));
		} else {
			String userId = UserSession.getCurrentUserId(session);
			if (!TextUtils.isEmpty(userId)) {
				// The uid is set only when a user id is stored, parsed as an integer.
				details.setUid(Integer.valueOf(userId));
			}

			if (!TextUtils.isEmpty(numView.getText())) {
				details.setTitle(numView.getText().toString());
			}

			if (productId != 0l)
				details.setProductId((int) productId);

			if (!TextUtils.isEmpty(describeView.getText())) {
				details.setInfo(describeView.getText().toString());
			}

			if (!TextUtils.isEmpty(dateView.getText())) {
				details.setPublishDeadLine(dateView.getText().toString());
			}

			// 86,399,000 ms is 23 h 59 min 59 s, so the deadline is treated as lasting almost a
			// full day past its parsed instant, and it is rejected only when that later moment has
			// already passed.
			long selectTime = NumberUtils
					.add(DateTimeUtil.parseDateMillis(details.getPublishDeadLine()), 86399000L);
			if (selectTime < System.currentTimeMillis()) {
				ToastUtil.showToast(this, getString(R.string.time_out));
			} else {
				// Applies only when editing: kept existing photos plus newly picked ones may not
				// exceed 5, so 3 kept plus 3 new shows the picture_count toast.
				if (photoAdapter != null && photoAdapter.getCount() + pictureManager.getPhotoPaths().size() > 5) {
					ToastUtil.showToast(this, getString(R.string.picture_count));
					return;
				}

				// The ids of existing photos the user removed are sent only when there is at least
				// one.
				if (photoAdapter != null && !photoAdapter.getRemovedIds().isEmpty())
					details.setImageIdList(photoAdapter.getRemovedIds());
				details.setmPhotoList(pictureManager.getPhotoPaths());
				presenter.publishDetails(this, details);
				// Disabled to block a second submission; TYPE_SUCCESS, TYPE_FAILED and onStart
				// enable it again.
				publishButton.setEnabled(false);
			}
		}

	}

	@Override
	public void onStoreChanged(Object event) {
		if (event instanceof ComponentPublisher.ComponentMessage) {
			ComponentPublisher.ComponentMessage message = (ComponentPublisher.ComponentMessage) event;
			if ("TYPE_TIME_UPDATES".equals(message.getType())) {
				dateView.setText(presenter.getPublishTime());
			} else if ("TYPE_SUCCESS".equals(message.getType())) {
				publishButton.setEnabled(true);
				// On success the user is sent to their publish list with the "component" tab type,
				// and this form closes.
				Intent intent = new Intent(this, MyPublishListActivity.class);
				intent.putExtra("contant_type", "component");
				startActivity(intent);
				finish();
			} else if ("TYPE_FAILED".equals(message.getType())) {
				publishButton.setEnabled(true);
			}
		}
	}

	@Override
	public BasePresenter getStore() {
		return presenter;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-enables publishing whenever the screen becomes visible again, for example after
		// returning from InputActivity.
		publishButton.setEnabled(true);
	}

}
