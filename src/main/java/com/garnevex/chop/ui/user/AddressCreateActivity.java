/*
 * Form for adding a shipping address, or for editing one when a UserAddress arrives in the
 * "constant_data" extra. Province, city and district are picked in CityAreaActivity (request code
 * 0) and kept across recreation in the saved-state bundle; an edited address has its area codes
 * resolved through AreaDao. submit checks the fields in order, and only when all pass does it run
 * SaveAddressTask, which calls the update or save API in doInBackground. On success the screen
 * sets RESULT_OK and closes.
 */
package com.garnevex.chop.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.Area;
import com.garnevex.chop.model.UserAddress;
import com.garnevex.chop.ui.CityAreaActivity;
import com.garnevex.chop.ui.base.BaseFragmentActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.api.UserApi;

import app.area.AreaDao;

import app.chop.helper.SessionResolver;

import app.contact.ContactUtils;

import app.session.PreferenceStore;
import app.session.UserSession;

import app.task.DialogAsyncTask;

import app.util.ActivityIntents;

import app.util2.EmojiFilterUtil;
import app.util2.ToastUtil;

import http2.RequestResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 创建或修改收货地址
 */
public class AddressCreateActivity extends BaseFragmentActivity implements View.OnClickListener {

	private static final String TAG = "AddressCreateActivity";

	private PreferenceStore userSession;

	private TextView cityView;
	private EditText nameEdit, numberEdit, addressEdit;
	private RadioButton defaultRadio;
	private Area province, city, district;
	/**
	 * Address being edited, or null when creating; it decides the title, the prefilled fields and
	 * whether the task updates or saves.
	 */
	private UserAddress userAddress;
	/**
	 * One filter array, shared by the name and address fields.
	 */
	private final InputFilter[] inputFilters = new InputFilter[] { new EmojiFilterUtil.InvalidCharInputFilter() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_addresscreate);
		userSession = SessionResolver.getSession(this);
		userAddress = getIntent().getParcelableExtra("constant_data");
		initViews();

		// Saved areas take priority over the passed address, so a recreated screen keeps a newly
		// picked region instead of reloading the old one.
		if (savedInstanceState != null) {
			province = savedInstanceState.getParcelable("state_data");
			city = savedInstanceState.getParcelable("state_data1");
			district = savedInstanceState.getParcelable("state_data2");
		} else if (userAddress != null) {
			String userName = userAddress.getName();
			// Focus and the cursor move to the end of the name field only when the address has a
			// name.
			if (userName != null && !TextUtils.isEmpty(userName)) {
				nameEdit.setText(userName);
				nameEdit.requestFocus();
				nameEdit.setSelection(userName.length());
			}

			numberEdit.setText(userAddress.getTelephone());
			addressEdit.setText(userAddress.getAddress());
			defaultRadio.setChecked(userAddress.isDefault());

			// The three stored codes are looked up in one call. The map is keyed by code, so a
			// code with no match leaves that area null and the region label unset.
			List<String> codeList = new ArrayList<String>(3);
			codeList.add(userAddress.getProvince());
			codeList.add(userAddress.getCity());
			codeList.add(userAddress.getArea());

			Map<String, Area> areaMap = AreaDao.getAreasByCodes(this, codeList);

			if (areaMap != null && !areaMap.isEmpty()) {
				province = areaMap.get(userAddress.getProvince());
				city = areaMap.get(userAddress.getCity());
				district = areaMap.get(userAddress.getArea());
			}
		}

		// The label is set only when all three areas resolved; for a municipality province the
		// district name is left off, giving province plus city.
		if (province != null && city != null && district != null) {
			if (AreaDao.isMunicipalityCode(province.getCode())) {
				cityView.setText(province.getName() + city.getName());
			} else {
				cityView.setText(province.getName() + city.getName() + district.getName());
			}
			cityView.setTextColor(getResources().getColor(android.R.color.black));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Null areas are not written, so getParcelable returns null for the missing key in
		// onCreate.
		if (province != null) {
			outState.putParcelable("state_data", province);
		}
		if (city != null) {
			outState.putParcelable("state_data1", city);
		}
		if (district != null) {
			outState.putParcelable("state_data2", district);
		}
	}

	private void initViews() {
		TopTitleView top = (TopTitleView) findView(R.id.rl_title);
		top.setTopTitleViewClickListener(this);
		if (userAddress != null) {
			top.setTitle(R.string.address_update);
		} else {
			top.setTitle(R.string.address_add);
		}

		cityView = (TextView) findView(R.id.tv_city);
		cityView.setOnClickListener(this);

		nameEdit = (EditText) findView(R.id.edt_name);
		numberEdit = (EditText) findView(R.id.edt_number);
		addressEdit = (EditText) findView(R.id.edt_address);
		defaultRadio = (RadioButton) findView(R.id.rb_default);

		nameEdit.setFilters(inputFilters);
		addressEdit.setFilters(inputFilters);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 0:
			// Only a RESULT_OK reply replaces the areas; cancelling the picker keeps the previous
			// ones.
			if (resultCode == RESULT_OK) {
				province = data.getParcelableExtra("extra_province");
				city = data.getParcelableExtra("extra_city");
				district = data.getParcelableExtra("extra_area");
				// Areas from the picker replace all three; here a municipality shows city plus
				// district, and any other province shows all three names.
				if (province != null && city != null && district != null) {
					if (AreaDao.isMunicipalityCode(province.getCode())) {
						cityView.setText(city.getName() + district.getName());
					} else {
						cityView.setText(province.getName() + city.getName() + district.getName());
					}
					cityView.setTextColor(getResources().getColor(android.R.color.black));
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_left) {
			/* 返回键 */
			finish();
		} else if (id == R.id.tv_right) {
			/* 保存 */
			submit();
		} else if (id == R.id.tv_city) {
			/* 打开联动窗口 */
			ActivityIntents.startActivityForResult(this, CityAreaActivity.class, 0);
		}
	}

	private void submit() {
		// Checks stop at the first failure, in this order: name, phone, region, then address. Name
		// length is counted after trim, so 31 characters fails and 30 passes.
		String userName = nameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			ToastUtil.showToast(this, R.string.name_request);
		} else if (userName.length() > 30) {
			ToastUtil.showToast(this, R.string.name_too_long);
		} else {
			String phone = numberEdit.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.showToast(this, R.string.number_request);
			} else if (!ContactUtils.isMobileNumber(phone)) {
				ToastUtil.showToast(this, R.string.number_wrong);
				numberEdit.setText("");
			} else if (province == null || city == null || district == null) {
				ToastUtil.showToast(this, R.string.area_request);
			} else {
				String detailAddress = addressEdit.getText().toString().trim();
				if (TextUtils.isEmpty(detailAddress)) {
					ToastUtil.showToast(this, R.string.address_request);
				} else if (detailAddress.length() > 200) {
					ToastUtil.showToast(this, R.string.address_too_long);
				} else {
					// Only a fully valid form reaches here; the values are captured when
					// submitted, so later edits to the fields don't change what is sent.
					SaveAddressTask saveTask = new SaveAddressTask(userName, phone, province, city, district,
							detailAddress, defaultRadio.isChecked());
					saveTask.executeTask(new Void[0]);
				}
			}
		}
	}

	private class SaveAddressTask extends DialogAsyncTask {
		private final String userName;
		private final String phone;
		private final String detailAddress;
		private final Area provinceArea;
		private final Area cityArea;
		private final Area districtArea;
		private boolean isDefault;

		@Override
		protected Object doInBackground(Object[] params) {
			return requestSave((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onSaveResult((RequestResult) result);
		}

		public SaveAddressTask(String userName, String phone, Area province, Area city, Area district,
				String detailAddress, boolean isDefault) {
			super(AddressCreateActivity.this);

			this.userName = userName;
			this.phone = phone;
			this.detailAddress = detailAddress;
			this.provinceArea = province;
			this.cityArea = city;
			this.districtArea = district;
			this.isDefault = isDefault;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

		protected RequestResult requestSave(Void... params) {
			// With no logged-in user this returns null, which onSaveResult treats as a failure.
			String userId = UserSession.getCurrentUserId(userSession);
			if (userId == null) {
				return null;
			}

			// An edited address is updated by its address id; otherwise a new one is saved with
			// the same fields.
			if (userAddress != null) {
				return UserApi.updateUserAddress(taskActivity, userId, userAddress.getAddressId(),
						userName, phone, provinceArea.getCode(), cityArea.getCode(), districtArea.getCode(),
						detailAddress, isDefault);
			} else {
				return UserApi.saveUserAddress(taskActivity, userId, userName, phone,
						provinceArea.getCode(), cityArea.getCode(), districtArea.getCode(), detailAddress, isDefault);
			}
		}

		protected void onSaveResult(RequestResult result) {
			super.onPostExecute(result);

			// Success needs a non-null result that reports success. The screen then returns
			// RESULT_OK to its caller and finishes, while a failure keeps the form open so the
			// user can try again.
			if (result != null && result.isSuccess()) {
				ToastUtil.showToast(taskActivity, R.string.address_save_success);
				setResult(RESULT_OK);
				finish();
			} else {
				ToastUtil.showToast(taskActivity, R.string.address_save_failed);
			}
		}
	}
}
