/*
 * Collects the first page of a new store's details: logo, name, type, location, street address,
 * introduction, contact name and contact phone. Tapping a row opens a picture picker, a text input
 * screen, a city/area picker or a type popup, and each result comes back through onActivityResult,
 * where its request code picks the view to fill. The logo path and the chosen type go straight
 * into storeInfo; the other values are copied in only after every field is checked and the server
 * reports the name as free. storeInfo then goes to CreateStoreActivity2 with request code 35, and
 * an OK result from there is passed back to whoever started this screen.
 */
package com.garnevex.chop.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.Area;
import com.garnevex.chop.model.MyShopList;
import com.garnevex.chop.model.StoreInfo;
import com.garnevex.chop.ui.CityAreaActivity;
import com.garnevex.chop.ui.InputActivity;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.photo.SelectPictureActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.api.ApiClient;
import app.api.StoreApi;

import app.area.AreaDao;

import app.util.ActivityIntents;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.ImageLoader;
import app.util.SelectionPopup;

import app.util2.EmojiFilterUtil;
import app.util2.ToastUtil;

import http2.RequestResult;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateStoreActivity1 extends BaseActivity implements View.OnClickListener{
    /**
     * The two tags tell the shared TextLengthLimitWatcher which field it is watching, and so which
     * length limit applies.
     */
    private static final String addressTag = "STORE_ADDRESS";
    private static final String introTag = "STORE_INTRO";
    /**
     * Request code for the logo picker. It must differ from the other codes this screen uses (0,
     * 26, 35, 37, 38 and 8888) so onActivityResult can tell the results apart.
     */
    private static final int logoRequestCode = 10;
    private static final int maxIntroLength = 500;
    private static final int maxAddressLength = 100;

    /**
     * Stores the user already owns, read from the "INTENT_STORE_LIST" extra or from the saved
     * state. It is used only to hide their types in the type popup, and null counts as owning
     * none.
     */
    private ArrayList<MyShopList> storeList;

    private ImageView logoView;
    private TextView storeNameView;
    private TextView storeTypeView;
    private TextView locationView;
    private EditText addressEdit;
    private EditText introEdit;
    private TextView contactView;
    private TextView contactTelView;
    /**
     * Province, city and district are only ever replaced together, from a location result that has
     * all three. openStoreDetailStep reads their codes.
     */
    private Area province;
    private Area city;
    private Area district;
    private View typeRow;

    /**
     * The logo path and the store type are written here as soon as they are picked. The text
     * fields are copied in only by openStoreDetailStep.
     */
    private StoreInfo storeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_store1);
        initViews();
        // After recreation both values come from the saved bundle, not the intent. storeList is
        // then null if it was empty when saved, because onSaveInstanceState skips an empty list.
        if (savedInstanceState != null) {
            storeInfo = savedInstanceState.getParcelable("store_info");
            storeList = savedInstanceState.getParcelableArrayList("store_list");
        } else {
            storeList = getIntent().getParcelableArrayListExtra("INTENT_STORE_LIST");
        }
        // Gives the setters in onActivityResult and in the type popup an object to write to when
        // nothing was restored.
        if (storeInfo == null) {
            storeInfo = new StoreInfo();
        }
    }

    private void initViews() {
        ((TopTitleView) findViewById(R.id.title)).setTopTitleViewClickListener(this);
        logoView = (ImageView) findViewById(R.id.iv_logo);
        storeNameView = (TextView) findViewById(R.id.tv_store_name);
        storeTypeView = (TextView) findViewById(R.id.tv_store_type);
        locationView = (TextView) findViewById(R.id.tv_store_location);
        addressEdit = (EditText) findViewById(R.id.edt_store_address);
        introEdit = (EditText) findViewById(R.id.edt_store_intro);
        InputFilter[] inputFilters = {new EmojiFilterUtil.InvalidCharInputFilter()};
        InputFilter[] inputFilters2 = {new EmojiFilterUtil.InvalidCharInputFilter()};
        addressEdit.setFilters(inputFilters);
        // One watcher class serves both fields, and the tag passed in selects which limit and
        // which EditText it acts on.
        addressEdit.addTextChangedListener(new TextLengthLimitWatcher(addressTag));
        introEdit.setFilters(inputFilters2);
        introEdit.addTextChangedListener(new TextLengthLimitWatcher(introTag));
        findViewById(R.id.rl_store_logo).setOnClickListener(this);
        findViewById(R.id.rl_store_name).setOnClickListener(this);
        // Kept in a field because the type popup is anchored to this row.
        typeRow = findView(R.id.rl_store_type);
        typeRow.setOnClickListener(this);
        findViewById(R.id.rl_store_location).setOnClickListener(this);
        contactView = (TextView) findView(R.id.tv_contact_content);
        contactTelView = (TextView) findView(R.id.tv_contact_tel_content);
        findViewAndSetListener(R.id.rl_contact, this);
        findViewAndSetListener(R.id.rl_contact_tel, this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (storeInfo != null) {
            outState.putParcelable("store_info", storeInfo);
        }
        // An empty list is not saved. After a restore it is therefore null, which
        // showStoreTypeDialog treats the same as owning no stores.
        if (storeList != null && storeList.size() > 0) {
            outState.putParcelableArrayList("store_list", storeList);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap that AppUtils.isDoubleClick reports as a repeat is dropped, so one quick double
        // tap cannot open a picker or submit twice.
        if (AppUtils.isDoubleClick())
            return;
        int id = v.getId();
        switch (id) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.rl_store_logo:
                SelectPictureActivity.startPortrait(this, logoRequestCode);
                break;
            case R.id.rl_store_name:
                // Request code 26 routes the typed name back to storeNameView in onActivityResult.
                // The current text is sent so the input screen can show it.
                openInputActivity(storeNameView.getText().toString(), "STORE_NAME", 26);
                break;
            case R.id.rl_store_type:
                showStoreTypeDialog();
                break;
            case R.id.rl_store_location:
                // Request code 0 marks the location result, which carries the province, city and
                // district.
                ActivityIntents.startActivityForResult(this, CityAreaActivity.class, 0);
                break;
            case R.id.tv_right:
                validateAndSubmit();
                break;
            case R.id.rl_contact:
                // Codes 37 and 38 route the contact name and the contact phone back to their own
                // views.
                openInputActivity(contactView.getText().toString(), "INTENT_CONTACT", 37);
                break;
            case R.id.rl_contact_tel:
                openInputActivity(contactTelView.getText().toString(), "INTENT_CONTACT_PHONE", 38);
                break;
        }
    }

    /**
     * Builds the three type labels, removes each type found in storeList, and shows the rest in a
     * popup anchored to typeRow. For example, if the user owns stores of types 1 and 3, only the
     * component label is left, and picking it (index 0) sets store type 2.
     */
    private void showStoreTypeDialog() {
        SelectionPopup selectionPopup = new SelectionPopup(this);
        final ArrayList<String> list = new ArrayList();
        final String chopType = getString(R.string.chop_enterprise_store);//1
        final String componentType = getString(R.string.component_enterprise_store);//2
        final String wasteType = getString(R.string.waste_enterprise_store);//3

        list.add(chopType);
        list.add(componentType);
        list.add(wasteType);
        // Offer only the store types the user does not own yet
        if (storeList != null && storeList.size() > 0) {
            // Collects the label of each owned type once. The contains checks keep a label from
            // being added again when several stores share a type.
            ArrayList list2 = new ArrayList();
            for (int i = 0; i < storeList.size(); i ++) {
                if (storeList.get(i).getStoreType() == 1 && !list2.contains(chopType)) {
                    list2.add(chopType);
                }
                if (storeList.get(i).getStoreType() == 2 && !list2.contains(componentType)) {
                    list2.add(componentType);
                }
                if (storeList.get(i).getStoreType() == 3 && !list2.contains(wasteType)) {
                    list2.add(wasteType);
                }
            }
            list.removeAll(list2);
        }

        // The popup takes an array, and the index passed to onSelect refers to this array, not to
        // the full list of three labels.
        final String[] selectArray = new String[list.size()];
        for (int i = 0; i < list.size(); i ++) {
            selectArray[i] = list.get(i);
        }
        selectionPopup.showSelectionByCount(typeRow, selectArray, new SelectionPopup.SelectListener() {
            @Override
            public void onSelect(int result) {
                String content = selectArray[result];
                storeTypeView.setText(content);
                // The choice is matched by label, not by index, because removing owned types
                // shifts the positions.
                if (content.equals(chopType)) {
                    storeInfo.setStoreType(1);
                } else if (content.equals(componentType)) {
                    storeInfo.setStoreType(2);
                } else if (content.equals(wasteType)) {
                    storeInfo.setStoreType(3);
                }

            }
        });
    }

    /**
     * The current text is sent under "contant_type" only when it is not empty, so a blank field
     * opens the input screen with no prefill. INTENT_TYPE tells InputActivity which value it is
     * editing, and requestCode decides which view its result fills.
     */
    public void openInputActivity(String content, String inputType, int requestCode) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(content)) {
            bundle.putString("contant_type", content);
        }
        bundle.putString("INTENT_TYPE", inputType);
        ActivityIntents.startActivityWithBundle(this, InputActivity.class, requestCode, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled, so a cancelled picker or input screen leaves the current
        // values unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                Area newProvince = data.getParcelableExtra("extra_province");
                Area newCity = data.getParcelableExtra("extra_city");
                Area newDistrict = data.getParcelableExtra("extra_area");
                // A location result that lacks any of the three parts is ignored, and the previous
                // selection stays.
                if (newProvince != null && newCity != null && newDistrict != null) {
                    province = newProvince;
                    city = newCity;
                    district = newDistrict;
                    // For a municipality code the province name is left out and only city plus
                    // district are shown. Otherwise all three names are joined with no separator.
                    if (AreaDao.isMunicipalityCode(province.getCode())) {
                        locationView.setText(city.getName() + district.getName());
                    } else {
                        locationView.setText(province.getName() + city.getName() + district.getName());
                    }
                }
            } else if (requestCode == 26) {
                String result = data.getStringExtra("RESULT_CONTENT");
                if (!TextUtils.isEmpty(result)) {
                    storeNameView.setText(result);
                }
            } else if (requestCode == 8888) {
                // Shows the first path of the returned photo list in the logo view.
                ArrayList<String> filePathList = data.getStringArrayListExtra("EXTRA_PHOTO_RESULT");
                if (filePathList != null && filePathList.size() > 0) {
                    ImageLoader.loadSmall(this, logoView, filePathList.get(0));
                }
            } else if (requestCode == 35) {
                // An OK result from the second step (request code 35) is handed on to
                // ActivityIntents.finishWithResult together with its data.
                ActivityIntents.finishWithResult(this, data, true);
            } else if (requestCode == logoRequestCode) {
                if (data != null) {
                    String path = data.getStringExtra("PORTRAIT_FILE_PATH");
                    ImageLoader.loadSmall(this, logoView, path);
                    // validateAndSubmit checks the logo through this stored path, not through the
                    // image view.
                    storeInfo.setLogoPath(path);
                }
            } else if (requestCode == 37) {
                String result = data.getStringExtra("RESULT_CONTENT");
                if (!TextUtils.isEmpty(result)) {
                    contactView.setText(result);
                }
            } else if (requestCode == 38) {
                String result = data.getStringExtra("RESULT_CONTENT");
                if (!TextUtils.isEmpty(result)) {
                    contactTelView.setText(result);
                }
            }
        }
    }

    /**
     * The checks run in a fixed order, and only the first one that fails shows a toast. The logo
     * is read from storeInfo and every other value from the trimmed view text. The phone must also
     * pass AppUtils.isValidPhone, which is given the untrimmed text. Only when every check passes
     * is the name sent to the server.
     */
    private void validateAndSubmit() {
        if (storeInfo != null) {
            if (TextUtils.isEmpty(storeInfo.getLogoPath())) {
                ToastUtil.show(this, R.string.remind_select_logo);
            } else if (TextUtils.isEmpty(storeNameView.getText().toString().trim())) {
                ToastUtil.show(this, R.string.remind_input_name);
            } else if (TextUtils.isEmpty(storeTypeView.getText().toString().trim())) {
                ToastUtil.show(this, R.string.remind_select_type);
            } else if (TextUtils.isEmpty(locationView.getText().toString().trim())){
                ToastUtil.show(this, R.string.remind_select_location);
            } else if (TextUtils.isEmpty(addressEdit.getText().toString().trim())) {
                ToastUtil.show(this, R.string.remind_input_address);
            } else if (TextUtils.isEmpty(introEdit.getText().toString().trim())) {
                ToastUtil.show(this, R.string.remind_input_intro);
            } else if (TextUtils.isEmpty(contactView.getText().toString().trim())) {
                ToastUtil.show(this, R.string.remind_input_contact);
            } else if (TextUtils.isEmpty(contactTelView.getText().toString().trim()) || !AppUtils.isValidPhone(contactTelView.getText().toString())) {
                ToastUtil.show(this, R.string.remind_input_contact_tel);
            } else {
                checkStoreNameExists(storeNameView.getText().toString().trim());
            }
        }
    }

    /**
     * StoreApi.checkStoreName runs on the io scheduler, and its result is handled on the main
     * thread. An is_exist of 1 shows the name-taken dialog, 0 moves on to the next step, and a
     * null or failed result goes to ApiClient.handleResult.
     */
    private void checkStoreNameExists(final String name) {
        rx.Observable.create(new rx.Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(rx.Subscriber<? super RequestResult> subscriber) {
                RequestResult result = StoreApi.checkStoreName(CreateStoreActivity1.this, name);
                subscriber.onNext(result);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<RequestResult>() {
                    @Override
                    public void call(RequestResult result) {
                        if (result != null && result.isSuccess()) {
                            JSONObject jsonObject1 = (JSONObject) result.getData();
                            try {
                                // The response's "data" field holds JSON as a string, so it is
                                // parsed a second time.
                                JSONObject jsonObject = new JSONObject(jsonObject1.getString("data"));
                                // A missing key gives -1, which matches neither branch, so nothing
                                // visible happens.
                                int isExist = jsonObject.optInt("is_exist", -1);
                                if (isExist == 1) {
                                    DialogHelper.showMessageNoCancel(CreateStoreActivity1.this, getString(R.string.store_name_exist));
                                } else if (isExist == 0) {
                                    openStoreDetailStep();
                                }
                            } catch (JSONException e) {
                                // Malformed JSON is only logged. The user sees no message and
                                // stays on this screen.
                                e.printStackTrace();
                            }
                        } else {
                            ApiClient.handleResult(CreateStoreActivity1.this, result);
                        }
                    }
                });
    }

    /**
     * Copies the trimmed view values and the three area codes into storeInfo, then starts the
     * second step. Request code 35 makes that step's OK result reach the forwarding branch in
     * onActivityResult.
     */
    private void openStoreDetailStep() {
        storeInfo.setStoreName(storeNameView.getText().toString().trim());
        storeInfo.setAddress(addressEdit.getText().toString().trim());
        storeInfo.setIntro(introEdit.getText().toString().trim());
        storeInfo.setProvinceCode(province.getCode());
        storeInfo.setCityCode(city.getCode());
        storeInfo.setAreaCode(district.getCode());
        storeInfo.setContact(contactView.getText().toString().trim());
        storeInfo.setContactPhone(contactTelView.getText().toString().trim());
        Intent i = new Intent(this, CreateStoreActivity2.class);
        i.putExtra("INTENT_TYPE_PAR", storeInfo);
        startActivityForResult(i, 35);
    }

    // Warns and truncates the watched field when its text exceeds the length limit
    private class TextLengthLimitWatcher implements TextWatcher {

        /**
         * Holds either addressTag or introTag.
         */
        String fieldKey;
        public TextLengthLimitWatcher(String fKey) {
            fieldKey = fKey;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Text over the limit triggers a dialog, is cut to its first N characters, and the cursor
         * moves to the end. Pasting 120 characters into the address keeps the first 100 with the
         * cursor at 100. The setText call fires this watcher again, but the length then equals the
         * limit, so it does not loop.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (fieldKey.equals(addressTag)) {
                if (s.toString().length() > maxAddressLength) {
                    DialogHelper.showMessageNoCancel(CreateStoreActivity1.this, getString(R.string.beyong_words_one_hundred));
                    addressEdit.setText(s.toString().substring(0, maxAddressLength));
                    addressEdit.setSelection(maxAddressLength);
                }
            } else if (fieldKey.equals(introTag)) {
                if (s.toString().length() > maxIntroLength) {
                    DialogHelper.showMessageNoCancel(CreateStoreActivity1.this, getString(R.string.beyong_words_five_hundred));
                    introEdit.setText(s.toString().substring(0, maxIntroLength));
                    introEdit.setSelection(maxIntroLength);
                }
            }
        }
    }
}
