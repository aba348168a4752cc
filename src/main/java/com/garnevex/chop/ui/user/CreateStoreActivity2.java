/*
 * Second step of store creation: adds the owner's real name and up to four pictures to the
 * StoreInfo handed over by CreateStoreActivity1. Each add view opens a single-picture picker with
 * its own request code (31 to 34). The returned path is shown in that slot and stored in the
 * matching picture field, and the slot's remove view clears the field to an empty string.
 * Submitting checks the name and the required pictures, then passes storeInfo to
 * WithdrawAccountInfoActivity with request code 35, and an OK result from there is forwarded on
 * with finishWithResult.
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

import com.garnevex.chop.R;
import com.garnevex.chop.model.StoreInfo;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.photo.SelectPictureActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.util.ActivityIntents;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.ImageLoader;

import app.util2.EmojiFilterUtil;
import app.util2.ToastUtil;

import java.util.ArrayList;

public class CreateStoreActivity2 extends BaseActivity implements View.OnClickListener{

    /**
     * Enforced by the watcher added in initViews.
     */
    private static final int maxNameLength = 15;
    private EditText nameEdit;

    /**
     * Each slot pairs an add view, which shows the picked image, with a remove view that is shown
     * only while that slot holds a picture.
     */
    private ImageView removePic1View;
    private ImageView addPic1View;
    private ImageView removePic2View;
    private ImageView addPic2View;
    private ImageView removePic3View;
    private ImageView addPic3View;
    private ImageView removePic4View;
    private ImageView addPic4View;
    private StoreInfo storeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first launch reads the intent extra, and a recreated screen reads its saved copy.
        if (savedInstanceState == null) {
            storeInfo = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
        } else {
            storeInfo = savedInstanceState.getParcelable("store_info");
        }
        // Without a StoreInfo the screen finishes before any layout is set or any view is looked
        // up.
        if (storeInfo == null) {
            finish();
        } else {
            setContentView(R.layout.activity_create_store2);
            initViews();
        }
    }

    private void initViews() {
        ((TopTitleView) findViewById(R.id.title)).setTopTitleViewClickListener(this);
        nameEdit = (EditText) findViewById(R.id.edt_true_name);
        removePic1View = (ImageView) findViewById(R.id.iv_img_remove1);
        addPic1View = (ImageView) findViewById(R.id.iv_add_pic1);
        removePic2View = (ImageView) findViewById(R.id.iv_img_remove2);
        addPic2View = (ImageView) findViewById(R.id.iv_add_pic2);
        removePic3View = (ImageView) findViewById(R.id.iv_img_remove3);
        addPic3View = (ImageView) findViewById(R.id.iv_add_pic3);
        removePic4View = (ImageView) findViewById(R.id.iv_img_remove4);
        addPic4View = (ImageView) findViewById(R.id.iv_add_pic4);

        // Type 3 stores show an extra required marker. This matches the rule in submitForm that
        // type 3 needs picture 3.
        if (storeInfo.getStoreType() == 3) {
            findViewById(R.id.tv_must_input).setVisibility(View.VISIBLE);
        }

        removePic1View.setOnClickListener(this);
        addPic1View.setOnClickListener(this);
        removePic2View.setOnClickListener(this);
        addPic2View.setOnClickListener(this);
        removePic3View.setOnClickListener(this);
        addPic3View.setOnClickListener(this);
        removePic4View.setOnClickListener(this);
        addPic4View.setOnClickListener(this);

        InputFilter[] inputFilters = {new EmojiFilterUtil.InvalidCharInputFilter()};
        nameEdit.setFilters(inputFilters);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the same cut-and-warn rule as the first step. An 18-character name keeps
                // its first 15 characters, and the re-fired watcher sees exactly 15 and stops.
                if (s.toString().length() > maxNameLength) {
                    DialogHelper.showMessageNoCancel(CreateStoreActivity2.this, getString(R.string.beyong_words_fifteen));
                    nameEdit.setText(s.toString().substring(0, maxNameLength));
                    nameEdit.setSelection(maxNameLength);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (storeInfo != null) {
            outState.putParcelable("store_info", storeInfo);
        }
    }

    @Override
    public void onClick(View v) {
        if (AppUtils.isDoubleClick())
            return;
        int id = v.getId();
        switch (id) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.iv_img_remove1:
                // Restores the placeholder drawable and stores an empty string, which the
                // TextUtils.isEmpty checks in submitForm treat as no picture.
                addPic1View.setImageResource(R.drawable.album_add_photos_selector);
                removePic1View.setVisibility(View.GONE);
                storeInfo.setPicture1("");
                break;
            case R.id.iv_add_pic1:
                // Allows at most one picture, and request code 31 ties the result to slot 1 in
                // onActivityResult.
                SelectPictureActivity.startSelectWithMax(this, 31, 1);
                break;
            case R.id.iv_img_remove2:
                addPic2View.setImageResource(R.drawable.album_add_photos_selector);
                removePic2View.setVisibility(View.GONE);
                storeInfo.setPicture2("");
                break;
            case R.id.iv_add_pic2:
                SelectPictureActivity.startSelectWithMax(this, 32, 1);
                break;
            case R.id.iv_img_remove3:
                addPic3View.setImageResource(R.drawable.album_add_photos_selector);
                removePic3View.setVisibility(View.GONE);
                storeInfo.setPicture3("");
                break;
            case R.id.iv_add_pic3:
                SelectPictureActivity.startSelectWithMax(this, 33, 1);
                break;
            case R.id.iv_img_remove4:
                addPic4View.setImageResource(R.drawable.album_add_photos_selector);
                removePic4View.setVisibility(View.GONE);
                storeInfo.setPicture4("");
                break;
            case R.id.iv_add_pic4:
                SelectPictureActivity.startSelectWithMax(this, 34, 1);
                break;
            case R.id.tv_right:
                submitForm();
                break;
        }
    }

    /**
     * Checks in order: the name is not empty; it passes AppUtils.isValidName, and a failing name
     * is cleared; picture 2 or picture 3 is set; and for a type 3 store, picture 3 is set. For
     * example, a type 3 store with only picture 2 passes the third check but stops at the fourth.
     */
    private void submitForm() {
        if (storeInfo != null) {
            String name = nameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.show(this, R.string.name_request);
            } else if (!AppUtils.isValidName(name)) {
                ToastUtil.show(this, R.string.name_format_wrong);
                nameEdit.setText("");
            } else if (TextUtils.isEmpty(storeInfo.getPicture2()) && TextUtils.isEmpty(storeInfo.getPicture3())) {
                ToastUtil.show(this, R.string.idcard_or_license);
            } else if (storeInfo.getStoreType() == 3 && TextUtils.isEmpty(storeInfo.getPicture3())){
                ToastUtil.show(this, R.string.upload_license);
            } else {
                storeInfo.setRealName(name);
                // Request code 35 lets this next step's OK result reach the forwarding branch in
                // onActivityResult.
                WithdrawAccountInfoActivity.start(this, "FROM_CREATE_STORE", storeInfo, 35);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // This case is handled and returns before the photo list is read.
            if (requestCode == 35) {
                ActivityIntents.finishWithResult(this, data, true);
                return;
            }
            ArrayList<String> returnList = data.getStringArrayListExtra("EXTRA_PHOTO_RESULT");
            // An empty or missing photo list is ignored, so the slot keeps its current picture.
            if (returnList == null || returnList.size() <= 0 || storeInfo == null)
                return;
            if (requestCode == 31) {
                ImageLoader.loadSmall(this, addPic1View, returnList.get(0));
                removePic1View.setVisibility(View.VISIBLE);
                storeInfo.setPicture1(returnList.get(0));
            } else if (requestCode == 32){
                ImageLoader.loadSmall(this, addPic2View, returnList.get(0));
                removePic2View.setVisibility(View.VISIBLE);
                storeInfo.setPicture2(returnList.get(0));
            } else if (requestCode == 33) {
                ImageLoader.loadSmall(this, addPic3View, returnList.get(0));
                removePic3View.setVisibility(View.VISIBLE);
                storeInfo.setPicture3(returnList.get(0));
            } else if (requestCode == 34) {
                ImageLoader.loadSmall(this, addPic4View, returnList.get(0));
                removePic4View.setVisibility(View.VISIBLE);
                storeInfo.setPicture4(returnList.get(0));
            }
        }
    }
}
