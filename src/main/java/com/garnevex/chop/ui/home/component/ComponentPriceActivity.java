/*
 * Lets a logged-in user enter price text for a component and submit it. onCreate checks login
 * first, starting the login screen and finishing when there is no login. It then builds the views
 * and reads the product from the intent, either as a full ComponentDetails or as an id only. Send
 * passes the product id and text to DeliverySender and disables the button. The MessageSender
 * store's SendEvent then finishes the screen on success or enables the button again on failure.
 */
package com.garnevex.chop.ui.home.component;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.ui.LoginActivity;
import com.garnevex.chop.ui.base.BaseFluxActivity;

import app.session.PreferenceStore;
import app.session.UserSession;

import app.bid.DeliverySender;

import app.bid2.BasePresenter;
import app.bid2.MessageSender;

import app.chop.helper.SessionResolver;

import app.util.DialogHelper;

import app.util2.EmojiFilterUtil;
import app.util2.ToastUtil;

/**
 * 配件报价
 */
public class ComponentPriceActivity extends BaseFluxActivity implements TextWatcher, View.OnClickListener {
    private EditText priceEdit;
    private TextView sendButton;

    /**
     * Set when the intent carries INTENT_TYPE_PAR, and onClick prefers it to productId.
     */
    ComponentDetails productDetail;
    /**
     * Read from INTENT_PRODUCT_ID only when no full detail is given; 0 means no product, and send
     * then does nothing.
     */
    private long productId;

    /**
     * Parsed from the session's id string with Integer.parseInt, which throws
     * NumberFormatException for text that is not a number.
     */
    private int userId;
    private PreferenceStore session;

    private DeliverySender priceRequester;
    MessageSender messageSender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_component_price);

        priceRequester = new DeliverySender(dispatcher);
        // Returned by getStore; its SendEvent values drive onStoreChanged.
        messageSender = new MessageSender(this);
        session = SessionResolver.getSession(this);
        checkLogin();
        initView();
        parseIntent();
    }

    private void parseIntent() {
        if (getIntent().hasExtra("INTENT_TYPE_PAR")) {
            productDetail = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
        } else if (getIntent().hasExtra("INTENT_PRODUCT_ID")) {
            productId = getIntent().getLongExtra("INTENT_PRODUCT_ID", 0);
        }
    }

    private void checkLogin() {
        if (!UserSession.isLoggedIn(session)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            userId = Integer.parseInt(UserSession.getCurrentUserId(session));
        }
    }

    private void submitPrice(long productId) {
        // Empty input shows a prompt instead. Disabling the button blocks repeated sends until a
        // failed SendEvent enables it again.
        if (!TextUtils.isEmpty(priceEdit.getText())) {
            priceRequester.notifySuccess(productId, priceEdit.getText().toString());
            sendButton.setEnabled(false);
        } else {
            ToastUtil.showToast(this, getString(R.string.put_price_msg));
        }
    }

    private void initView() {
        priceEdit = (EditText) findViewById(R.id.com_price);
        // Every typed or pasted character passes through this filter before it reaches the field.
        InputFilter[] textFilters = {new EmojiFilterUtil.InvalidCharInputFilter()};
        priceEdit.setFilters(textFilters);
        priceEdit.addTextChangedListener(this);
        sendButton = (TextView) findViewAndSetListener(R.id.btn_send, this);
        findViewById(R.id.image_back).setOnClickListener(this);
    }

    @Override
    public void onStoreChanged(Object data) {
        if (data instanceof MessageSender.SendEvent) {
            MessageSender.SendEvent ev = (MessageSender.SendEvent) data;
            if ("TYPE_SUCCESS".equals(ev.getType())) {
                finish();
            } else if ("TYPE_FAILED".equals(ev.getType())) {
                sendButton.setEnabled(true);
            }
        }
    }

    @Override
    public BasePresenter getStore() {
        return messageSender;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_back) {
            finish();
        } else if (v.getId() == R.id.btn_send) {
            if (ToastUtil.isNetworkConnected(this)) {
                if (productDetail != null) {
                    submitPrice(productDetail.getProductId());
                } else if (productId != 0) {
                    submitPrice(productId);
                }
            } else {
                ToastUtil.showToast(this, getString(R.string.network_error));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Enables send again each time the screen becomes visible, including after a send left it
        // disabled.
        sendButton.setEnabled(true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Nothing cuts the text. Once it reaches 200 characters, every further change shows the
        // warning dialog again, for example at 200 and again at 201.
        if (!TextUtils.isEmpty(s) && s.length() >= 200) {
            DialogHelper.showMessageNoCancel(this, this.getString(R.string.beyong_words_two_hundred));
        }
    }
}
