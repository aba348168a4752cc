/*
 * Shows a single editable field, or a radio list, set up by the mode key passed under INTENT_TYPE,
 * and hands what the user entered back to the caller as an activity result. startInput packs the
 * mode and an optional current value. onCreate binds the views, then configureInput picks the
 * length cap, filters, keyboard, hint and title for that mode, and setHintAndTitle prefills the
 * current value. A LengthLimitWatcher caps the text as it is typed: it shows a dialog and cuts the
 * text through truncateText. onClick checks the value for the mode and only then finishes with the
 * result intent.
 */
package com.garnevex.chop.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.dictionnary.Car;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.RadioLayout;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.util.ActivityIntents;
import app.util.DialogHelper;
import app.util.NumberUtils;

import app.util2.EmojiFilterUtil;
import app.util2.ToastUtil;

/**
 * 通用输入框
 */
public class InputActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Character caps handed to LengthLimitWatcher, which cuts anything longer. For example,
     * MAX_NUM_LENGTH keeps at most 9 characters in NUM mode.
     */
    private static final int MAX_DESCRIBE_LENGTH = 200;
    private static final int MAX_DETAIL_DESCRIBE_LENGTH = 300;
    private static final int MAX_CONTACT_PHONE_LENGTH = 11;
    private static final int MAX_CONTACT_LENGTH = 15;
    private static final int MAX_STORE_NAME_LENGTH = 25;
    private static final int MAX_SHORT_TEXT_LENGTH = 20;
    private static final int MAX_COMPONENT_NAME_LENGTH = 80;
    private static final int MAX_OEM_CODE_LENGTH = 40;
    private static final int MAX_CAR_WAY_LENGTH = 10;
    private static final int MAX_NUM_LENGTH = 9;
    /**
     * Values compared with the result of NumberUtils.firstCharType in the NAME rule of the
     * watcher. They select a cap of 10 or 20 characters.
     */
    private static final String TEXT_TYPE = "TEXT";
    private static final String A_TYPE = "A";
    private TextView addComponentHint;
    private TopTitleView titleView;
    private RadioLayout originalLayout;
    private EditText inputView;
    /**
     * Mode key read from the launching bundle. configureInput, the checks in onClick and the
     * result branches all depend on it.
     */
    private String inputType;

    /**
     * type is the current value to prefill, or the entry to pass to the radio list in ORIGINAL
     * mode. It is stored only when non-empty, so an empty value leaves the field blank. mark is
     * the mode key and is always stored. requestCode goes with the bundle to ActivityIntents.
     */
    public static void startInput(Activity activity, String type, String mark, int requestCode) {
        Bundle data = new Bundle();
        if (!TextUtils.isEmpty(type)) {
            data.putString("contant_type", type);
        }
        data.putString("INTENT_TYPE", mark);

        ActivityIntents.startActivityWithBundle(activity, InputActivity.class, requestCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);

        // Views must be bound first, because configureInput writes to inputView, titleView and the
        // other view fields.
        bindViews();
        configureInput();
    }

    private void configureInput() {
        // getBundleExtra returns null when there is no BUNDLE extra, and a null mode makes the
        // string switch throw. So this screen needs a bundle carrying INTENT_TYPE, as startInput
        // builds. A mode with no case leaves the field with no cap, hint or title.
        inputType = getIntent().getBundleExtra("BUNDLE").getString("INTENT_TYPE");

        switch (inputType) {
        case "COMPONENT_NAME":
            // In every case the watcher and filters are installed before setHintAndTitle runs. The
            // prefilled value therefore passes the same filter and, if too long, raises the same
            // truncation dialog as typed text.
            inputView.addTextChangedListener(new LengthLimitWatcher(inputType, MAX_COMPONENT_NAME_LENGTH));
            // setFilters replaces every filter already on the field, including any length filter
            // set in the layout.
            inputView.setFilters(new InputFilter[] { new EmojiFilterUtil.InvalidCharInputFilter() });
            setHintAndTitle(getString(R.string.input_component_name), getString(R.string.component_name));
            String hintConetnt = getString(R.string.add_component_name);
            String keyword = getString(R.string.component_second_hand);
            // Colours the keyword inside the hint with an opaque ARGB colour. The keyword must
            // occur in the hint: if indexOf returns -1, start is -1 and setSpan throws. If the
            // keyword starts at index 5 and is 2 characters long, the span covers 5 to 7.
            int start = hintConetnt.indexOf(keyword);
            int end = start + keyword.length();
            SpannableStringBuilder spannableString = new SpannableStringBuilder(hintConetnt);
            ForegroundColorSpan span = new ForegroundColorSpan(0xFFFF4500);
            spannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            addComponentHint.setText(spannableString);
            addComponentHint.setVisibility(View.VISIBLE);
            break;
        case "CAR_WAY":
            inputView.addTextChangedListener(new LengthLimitWatcher(inputType, MAX_CAR_WAY_LENGTH));
            setHintAndTitle(getString(R.string.input_car_type), getString(R.string.other_car_type));
            break;
        // ORIGINAL mode hides the text field and shows the radio list instead. setHintAndTitle is
        // not called, so no text prefill happens and the prior value reaches only the radio list.
        case "ORIGINAL":
            originalLayout.setVisibility(View.VISIBLE);
            inputView.setVisibility(View.GONE);
            titleView.setTitle(getString(R.string.goodSource));
            String type = getIntent().getBundleExtra("BUNDLE").getString("contant_type");
            // The prior value is passed along with the items only when it equals one of the two
            // source strings. A non-empty value that matches neither means setItems is not called
            // at all.
            if (!TextUtils.isEmpty(type)) {
                if (type.equals(getString(R.string.sourceNew))) {
                    originalLayout.setItems(getResources().getStringArray(R.array.component_original), getString(R.string.sourceNew));
                } else if (type.equals(getString(R.string.sourSecondHand))) {
                    originalLayout.setItems(getResources().getStringArray(R.array.component_original), getString(R.string.sourSecondHand));
                }
            } else {
                originalLayout.setItems(getResources().getStringArray(R.array.component_original));
            }
            break;
        case "DESCRIBE_COMPONENT":
            inputView.setFilters(new InputFilter[] { new EmojiFilterUtil.InvalidCharInputFilter() });
            // Uses the COMPONENT_NAME watcher type, so this mode gets the general 80 character
            // rule and its message rather than the DESCRIBE rule.
            inputView.addTextChangedListener(new LengthLimitWatcher("COMPONENT_NAME", MAX_COMPONENT_NAME_LENGTH));
            setHintAndTitle(getString(R.string.input_info), getString(R.string.publish_describe));
            break;
        case "DESCRIBE":
            // The watcher has a separate DESCRIBE rule with its own two hundred character message.
            // MAX_DESCRIBE_LENGTH is the cap used there.
            inputView.addTextChangedListener(new LengthLimitWatcher(inputType, MAX_DESCRIBE_LENGTH));
            setHintAndTitle(getString(R.string.input_info), getString(R.string.publish_describe));
            break;

        case "WASTE_NAME":
            inputView.addTextChangedListener(new LengthLimitWatcher(inputType, MAX_COMPONENT_NAME_LENGTH));
            setHintAndTitle(getString(R.string.input_waste_title), getString(R.string.waste_title));
            break;

        case "NUM":
            inputView.addTextChangedListener(new LengthLimitWatcher(inputType, MAX_NUM_LENGTH));
            // setInputType only chooses the numeric keyboard. The 9 character cap comes from the
            // watcher, and onClick still checks the value with isValidQuantity.
            inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
            setHintAndTitle(getString(R.string.put_num), getString(R.string.publish_num));
            break;

        case "NAME":
            // For NAME the watcher never uses this cap. It applies 10 or 20 depending on the type
            // of the first character.
            inputView.addTextChangedListener(new LengthLimitWatcher(inputType, MAX_SHORT_TEXT_LENGTH));
            setHintAndTitle(getString(R.string.input_contact), getString(R.string.tel_linkman));
            break;
        case "PRICE":
            // No watcher is added, so a price has no length cap while typing. An empty price is
            // also accepted on confirm.
            inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            setHintAndTitle(getString(R.string.put_price), getString(R.string.prices));
            break;
        case "PHONE_NUMBER":
            inputView.addTextChangedListener(new LengthLimitWatcher(inputType, MAX_SHORT_TEXT_LENGTH));
            // DigitsKeyListener limits typed characters to digits and the symbols + - ( ). This
            // lets a number with a country prefix and an area code in brackets be entered.
            inputView.setKeyListener(DigitsKeyListener.getInstance("1234567890+-()"));
            setHintAndTitle(getString(R.string.input_phone_number), getString(R.string.tel));
            break;
        case "STORE_NAME":
            inputView.setFilters(new InputFilter[] { new EmojiFilterUtil.InvalidCharInputFilter() });
            inputView.addTextChangedListener(new LengthLimitWatcher(inputType, MAX_STORE_NAME_LENGTH));
            setHintAndTitle(getString(R.string.input_store_name), getString(R.string.shop_name));
            break;
        case "INTENT_CONTACT":
            inputView.setFilters(new InputFilter[] { new EmojiFilterUtil.InvalidCharInputFilter() });
            inputView.addTextChangedListener(new LengthLimitWatcher(inputType, MAX_CONTACT_LENGTH));
            setHintAndTitle(getString(R.string.input_store_contact), getString(R.string.contact));
            break;
        case "INTENT_CONTACT_PHONE":
            inputView.setFilters(new InputFilter[] { new EmojiFilterUtil.InvalidCharInputFilter() });
            inputView.addTextChangedListener(new LengthLimitWatcher(inputType, MAX_CONTACT_PHONE_LENGTH));
            // Caps the number at 11 digits on a numeric keyboard. onClick has no check for this
            // mode, so any such value is returned.
            inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
            setHintAndTitle(getString(R.string.input_store_contact_tel), getString(R.string.contact_phone));
            break;

        case "INTENT_DETAIL_DESCRIBE":
            inputView.addTextChangedListener(new LengthLimitWatcher(inputType, MAX_DETAIL_DESCRIBE_LENGTH));
            setHintAndTitle(getString(R.string.input_info), getString(R.string.publish_describe));
            break;
        case "OEM_CODE":
        // Both OEM modes share one setup. They differ only in the result: OEM_NUMBER_CLASSIFY
        // returns a Car instead of text.
        case "OEM_NUMBER_CLASSIFY":
            inputView.addTextChangedListener(new LengthLimitWatcher(inputType, MAX_OEM_CODE_LENGTH));
            inputView.setFilters(new InputFilter[] { new EmojiFilterUtil.InvalidCharInputFilter() });
            setHintAndTitle(getString(R.string.input_oem_number), getString(R.string.OEM_number));
            break;
        case "TRACKING_NUMBER":
            // The cap of 20 is written inline here. It matches the 20 passed to isValidCode for
            // this mode in onClick.
            inputView.addTextChangedListener(new LengthLimitWatcher(inputType, 20));
            setHintAndTitle(getString(R.string.input_tracking_number), getString(R.string.order_tracking_number));
            break;
        case "INTENT_TITLE":
            inputView.addTextChangedListener(new LengthLimitWatcher(inputType, MAX_SHORT_TEXT_LENGTH));
            inputView.setFilters(new InputFilter[] { new EmojiFilterUtil.InvalidCharInputFilter() });
            setHintAndTitle(getString(R.string.waste_title_null), getString(R.string.waste_title));
            break;
        }

    }

    private void bindViews() {
        // The title view is also registered as a click target. Its clicks match neither id in
        // onClick and only hide the keyboard.
        titleView = (TopTitleView) findView(R.id.rl_title);
        titleView.findViewById(R.id.btn_left).setOnClickListener(this);
        titleView.setOnClickListener(this);
        addComponentHint = (TextView) findView(R.id.tv_add_name);
        originalLayout = (RadioLayout) findView(R.id.rlt_original);
        inputView = (EditText) findViewById(R.id.et_input);
        findViewById(R.id.ok).setOnClickListener(this);
    }

    /**
     * When the launching bundle has a contant_type value, it is put into the field and the cursor
     * is placed after it, so the user edits the existing value rather than retyping it.
     */
    public void setHintAndTitle(String hint, String title) {
        String type = getIntent().getBundleExtra("BUNDLE").getString("contant_type");
        if (!TextUtils.isEmpty(type)) {
            inputView.setText(type);
            inputView.setSelection(inputView.getText().length());
        }
        inputView.setHint(hint);
        titleView.setTitle(title);
    }

    @Override
    public void onClick(View v) {
        // Each mode gets its own checks. A failure shows a message and returns early, which also
        // skips hideSoftInput at the end. Modes with no branch here, such as COMPONENT_NAME,
        // CAR_WAY or INTENT_CONTACT_PHONE, go straight to building the result.
        if (v.getId() == R.id.ok && inputType != null) {
            Intent resultData = new Intent();
            String value = inputView.getText().toString();

            if (inputType.equals("PHONE_NUMBER")) {
                if (TextUtils.isEmpty(value)) {
                    ToastUtil.showToast(this, getString(R.string.input_phone_number));
                    return;
                }
            } else if (inputType.equals("DESCRIBE") || inputType.equals("INTENT_DETAIL_DESCRIBE")) {
                // These two modes have no input filter on the field, so characters flagged by
                // EmojiFilterUtil.containsInvalidChar are caught here instead. The NAME branch
                // below does the same.
                if (TextUtils.isEmpty(value)) {
                    ToastUtil.showToast(this, getString(R.string.input_info));
                    return;
                } else if (EmojiFilterUtil.containsInvalidChar(value)) {
                    ToastUtil.showToast(this, getString(R.string.input_not_emoji));
                    return;
                }
            } else if (inputType.equals("NAME")) {
                if (TextUtils.isEmpty(value)) {
                    ToastUtil.showToast(this, this.getString(R.string.input_contact));
                    return;
                } else if (EmojiFilterUtil.containsInvalidChar(value)) {
                    ToastUtil.showToast(this, getString(R.string.input_not_emoji));
                    return;
                }
            } else if (inputType.equals("PRICE")) {
                // An empty price passes. A non-empty price must satisfy NumberUtils.isValidPrice,
                // and this branch shows no toast of its own when it fails.
                if(!TextUtils.isEmpty(value)){
                    if (!NumberUtils.isValidPrice(this, value)) {
                        return;
                    }
                }
                
            } else if (inputType.equals("PW_PRICE")) {
                if (!NumberUtils.isValidPrice(this, value)) {
                    return;
                }
            } else if (inputType.equals("NUM")) {
                if (!NumberUtils.isValidQuantity(this, value)) {
                    return;
                }
            } else if (inputType.equals("TRACKING_NUMBER")) {
                // Empty input and text failing isValidCode each get their own message. The check
                // uses the trimmed text with a limit of 20, so "  AB123  " is checked as "AB123".
                if (TextUtils.isEmpty(value)) {
                    ToastUtil.showToast(this, R.string.input_tracking_number);
                    return;
                }
                if (!NumberUtils.isValidCode(this, value.trim(),20)) {
                    ToastUtil.showToast(this, R.string.input_right_tracking_number);
                    return;
                }
            } else if (inputType.equals("ORIGINAL")) {
                if (TextUtils.isEmpty(originalLayout.getSelectText())) {
                    ToastUtil.showToast(this, R.string.choice_component_original);
                    return;
                }
            } else if (inputType.equals("STORE_NAME")) {
                if (TextUtils.isEmpty(value)) {
                    ToastUtil.showToast(this, getString(R.string.input_store_name));
                    return;
                } else if (EmojiFilterUtil.containsInvalidChar(value)) {
                    ToastUtil.showToast(this, getString(R.string.input_not_emoji));
                    return;
                }
            }else if(inputType.equals("OEM_CODE") || inputType.equals("OEM_NUMBER_CLASSIFY")){
                if(!TextUtils.isEmpty(value)){
                    if(value.trim().length()>=41){
                        ToastUtil.showToast(this, getString(R.string.beyong_words_forty));
                        return;
                    }
                    if (!NumberUtils.isValidCode(this, value.trim(),40)) {
                        ToastUtil.showToast(this, R.string.input_number_or_word);
                        return;
                    }
                }
            } else if (inputType.equals("WASTE_NAME") || inputType.equals("INTENT_TITLE")) {
                if (TextUtils.isEmpty(value)) {
                    ToastUtil.showToast(this, getString(R.string.waste_title_null));
                    return;
                } else if (EmojiFilterUtil.containsInvalidChar(value)) {
                    ToastUtil.showToast(this, getString(R.string.input_not_emoji));
                    return;
                }
            }

            // ORIGINAL returns the radio selection, which the check above has already required to
            // be non-empty.
            if (inputType.equals("ORIGINAL")) {
                resultData.putExtra("RESULT_CONTENT", originalLayout.getSelectText());
                ActivityIntents.finishWithResult(this, resultData, true);
            } else if (inputType.equals("OEM_NUMBER_CLASSIFY")) {
                // OEM_NUMBER_CLASSIFY always returns a Car under INTENT_TYPE_PAR, with an empty
                // name when nothing was entered.
                Car car = new Car();
                if (!TextUtils.isEmpty(inputView.getText().toString())) {
                    car.setName(inputView.getText().toString());
                } else {
                    car.setName("");
                }
                resultData.putExtra("INTENT_TYPE_PAR", car);
                ActivityIntents.finishWithResult(this, resultData, true);
            } else {
                // RESULT_CONTENT is added only for non-empty text, so the caller finds the extra
                // missing rather than empty. finishWithResult is called either way.
                if (!TextUtils.isEmpty(inputView.getText().toString())) {
                    resultData.putExtra("RESULT_CONTENT", inputView.getText().toString());
                }
                ActivityIntents.finishWithResult(this, resultData, true);
            }
        } else if (v.getId() == R.id.btn_left) {
            finish();
        }
        // Runs for confirm, back and title clicks alike, but not after a failed check, because
        // those paths return early.
        ToastUtil.hideSoftInput(this);
    }

    /**
     * The watcher calls this only after finding s longer than maxLength, so substring stays in
     * range. setText fires afterTextChanged again, but the text then has exactly maxLength
     * characters and passes. setSelection puts the cursor at the end of the kept text. For a 23
     * character tracking number and a cap of 20, characters 21 to 23 are dropped.
     */
    private void truncateText(Editable s, int maxLength) {
        inputView.setText(s.toString().substring(0, maxLength));
        inputView.setSelection(maxLength);
    }

    /**
     * Caps the field after each edit. type selects which rule runs, and maxLength is the cap used
     * by the general rule. configureInput installs one watcher per mode.
     */
    class LengthLimitWatcher implements TextWatcher {
        private String type;
        private int maxLength;

        public LengthLimitWatcher(String type, int maxLength) {
            this.type = type;
            this.maxLength = maxLength;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text can never exceed a cap, so no rule runs.
            if (TextUtils.isEmpty(s)) {
                return;
            }
            // Rules are tried in order: the DESCRIBE rule with its own message, then NAME with a
            // cap chosen by the first character, then the general maxLength cap. A DESCRIBE text
            // of 200 characters or fewer falls through to the general rule, which has the same cap
            // and so does nothing.
            if (type.equals("DESCRIBE") && s.length() > MAX_DESCRIBE_LENGTH) {
                DialogHelper.showMessageNoCancel(InputActivity.this, getString(R.string.beyong_words_two_hundred));
                truncateText(s, MAX_DESCRIBE_LENGTH);
            } else if (type.equals("NAME")) {
                // A firstCharType result equal to TEXT_TYPE caps the name at 10 characters, and
                // A_TYPE caps it at 20. A null result or any other value leaves the text uncut,
                // and the watcher's own maxLength is not consulted for NAME.
                if(NumberUtils.firstCharType(s.toString())!=null){
                    if(NumberUtils.firstCharType(s.toString()).equals(TEXT_TYPE)){
                        if(s.toString().length()>10){
                            DialogHelper.showMessageNoCancel(InputActivity.this, getString(R.string.beyong_words_ten));
                            truncateText(s, 10);
                        }
                    }else if(NumberUtils.firstCharType(s.toString()).equals(A_TYPE)){
                        if(s.toString().length()>20){
                            DialogHelper.showMessageNoCancel(InputActivity.this, getString(R.string.beyong_words_twenty));
                           truncateText(s, 20);
                        }
                    }
                }
                
            } else if (s.length() > maxLength) {
                // The message is formatted with the cap, for example 25 in STORE_NAME mode.
                DialogHelper.showMessageNoCancel(InputActivity.this, getString(R.string.beyong_words_limited, maxLength));
                truncateText(s, maxLength);
            }
        }
    }
}
