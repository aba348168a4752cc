/*
 * Lets the user write an appeal for an order received in the launching intent, attach photos, and
 * submit it. The order arrives as a parcelable under INTENT_TYPE_PAR. PublishPhotoPicker manages
 * the picture area and writes its state into the saved bundle. Tapping the title bar's right
 * button validates the text, copies it into the order, and submits the order through OrderApi on
 * an IO thread. On success, any picked photos are handed to CCWPublishPhotoService, keyed by the
 * id the server returns, and the screen closes.
 */
package com.garnevex.chop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.garnevex.chop.R;
import com.garnevex.chop.model.MallOrder;
import com.garnevex.chop.service.CCWPublishPhotoService;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.api.ApiClient;
import app.api.OrderApi;
import rx.functions.Action1;
import app.chop.helper.PublishPhotoPicker;
import app.chop.helper.SessionResolver;
import rx.Subscriber;
import rx.Observable;
import app.session.PreferenceStore;
import app.session.UserSession;
import rx.android.schedulers.AndroidSchedulers;
import app.util.DialogHelper;
import app.util2.EmojiFilterUtil;
import app.util2.ToastUtil;
import rx.schedulers.Schedulers;

import http2.RequestResult;

import java.util.ArrayList;

/**
 * 申述界面
 */
public class AppealActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private EditText editText;
    private MallOrder order;
    private PreferenceStore session;

    private PublishPhotoPicker photoPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal);
        session = SessionResolver.getSession(this);
        // Must exist before initViews, which binds it to the picture layout. It receives
        // savedInstanceState, the same bundle its saveState wrote into.
        photoPicker = new PublishPhotoPicker(this, savedInstanceState);

        initViews();
        loadOrder();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        photoPicker.saveState(outState);
    }

    private void loadOrder() {
        order = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
    }

    private void initViews() {
        TopTitleView topTitleView = (TopTitleView) findView(R.id.rl_title);
        topTitleView.setTopTitleViewClickListener(this);

        View pictureLayout = findView(R.id.ll_picture);
        photoPicker.bind(pictureLayout);

        editText = (EditText) findView(R.id.et_appeal);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_left) {
            finish();
        } else if (viewId == R.id.tv_right) {
            String appealContent = editText.getText().toString();
            // The checks run in order: empty text, then characters EmojiFilterUtil rejects, then a
            // missing order. With no order, nothing is submitted and no message is shown.
            if (TextUtils.isEmpty(appealContent)) {
                ToastUtil.show(this, R.string.appeal_content_null);
            } else if (EmojiFilterUtil.containsInvalidChar(appealContent)) {
                ToastUtil.showText(this, getString(R.string.input_not_emoji));
            } else if (order != null) {
                // Only a length of exactly 201 is cut, down to its first 199 characters; any other
                // length, for example 150, is stored in the order unchanged.
                if (appealContent.length() == 201) {
                    order.setContent(appealContent.substring(0, 199));
                } else {
                    order.setContent(appealContent);
                }

                submitAppeal(order);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 8888 reaches the picker; any other result is ignored
        // here.
        if (resultCode == RESULT_OK && requestCode == 8888) {
            photoPicker.onPhotosPicked(data);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Shows a non-cancellable dialog whenever the text is 201 characters or longer after a change;
     * shorter or empty text triggers nothing.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!TextUtils.isEmpty(s) && s.toString().length() >= 201) {
            DialogHelper.showMessageNoCancel(this, getString(R.string.beyong_words_two_hundred));
        }
    }

    /**
     * Runs OrderApi.defaultAppeal on an IO thread and handles the result on the main thread. A
     * null or unsuccessful result goes to ApiClient.handleResult, and the screen stays open.
     */
    public void submitAppeal(final MallOrder order) {
        final String userId = UserSession.getCurrentUserId(session);
        Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                RequestResult result = OrderApi.defaultAppeal(AppealActivity.this, userId, order, true);
                subscriber.onNext(result);
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Action1<RequestResult>() {
              @Override
              public void call(RequestResult result) {
                  if (result != null && result.isSuccess()) {
                        // The result data is read as the new appeal's Integer id. Photos are
                        // handed off only when that id is non-zero and at least one path was
                        // picked, but the success toast and finish happen either way.
                        int id = (Integer) result.getData();
                        if (id != 0) {
                            ArrayList<String> paths = (ArrayList<String>) photoPicker.getPhotoPaths();
                            if (paths != null && paths.size() > 0) {
                                Intent intent = new Intent(AppealActivity.this,
                                        CCWPublishPhotoService.class);
                                intent.putExtra("contant_type", "appeal");
                                intent.putExtra("constant_id",
                                        String.valueOf(id));
                                intent.putExtra("INTENT_TYPE_PAR", order);
                                intent.putExtra("contant_index", 1);
                                intent.putStringArrayListExtra("constant_data", paths);
                                startService(intent);
                            }
                        }

                      ToastUtil.show(AppealActivity.this, R.string.request_success);
                      finish();
                  } else {
                      ApiClient.handleResult(AppealActivity.this, result);
                  }
              }
          });
    }
}
