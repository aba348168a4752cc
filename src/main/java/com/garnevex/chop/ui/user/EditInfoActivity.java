/*
 * Single-field editor for a nick name, an ID card number or a user name. The field is chosen by
 * the int extra EXTRA_IS_MULTI, which defaults to nick name, and PAGE_SHOW_CONTENT can supply
 * starting text. The field type sets the title and a length cap, which is applied as an input
 * filter, and a text watcher shows how many characters are left and marks the content as changed.
 * On Done, unchanged content just closes the screen. Changed content is checked for its type and
 * sent by saveContent off the main thread, and on success the screen finishes with the saved text
 * under "constant_name".
 */
package com.garnevex.chop.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.api.ApiClient;
import app.api.UserApi;
import app.chop.helper.SessionResolver;
import app.session.UserSession;
import app.util2.EmojiFilterUtil;
import app.util.NumberUtils;
import app.util.ActivityIntents;
import app.util2.ToastUtil;

import http2.RequestResult;

import rx.Observable;
import rx.Subscriber;

import rx.android.schedulers.AndroidSchedulers;

import rx.functions.Action1;

import rx.schedulers.Schedulers;

public class EditInfoActivity extends BaseActivity implements
		TextWatcher, OnClickListener {
	public static final String EXTRA_IS_MULTI = "EXTRA_IS_MULTI";
	public static final int TYPE_NICK_NAME = 1;
	public static final int TYPE_ID_CARD = 2;
	private TopTitleView titleView;
	private EditText contentEdit;
	private TextView limitCountView;
	private int editType;
	public static final String PAGE_USER_NAME = "PAGE_USER_NAME";
	public static final int TYPE_USER_NAME = 3;
	public static final String PAGE_SHOW_CONTENT = "PAGE_SHOW_CONTENT";
	private String initialContent;
	/**
	 * The default of 10 applies only when editType matches none of the three known types.
	 */
	private int maxLength = 10;
	/**
	 * The watcher is attached before the starting text is set, so any non-empty starting value
	 * already sets this flag.
	 */
	private boolean contentChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_text_content);
		readIntent();
		initViews();
	}

	private void readIntent() {
		editType = getIntent().getIntExtra(EXTRA_IS_MULTI, TYPE_NICK_NAME);
		initialContent = getIntent().getStringExtra(PAGE_SHOW_CONTENT);
	}

	private void initViews() {
		titleView = (TopTitleView) findView(R.id.rl_title);
		titleView.setTopTitleViewClickListener(this);

		contentEdit = (EditText) findView(R.id.et_text);
		contentEdit.addTextChangedListener(this);

		limitCountView = (TextView) findView(R.id.tv_limit_count);

		if (editType == TYPE_NICK_NAME) {
			titleView.setTitleVisibility(0, R.string.nick_name);
			titleView.setRightVisibility(0, R.string.done);
			maxLength = 20;
		} else if (editType == TYPE_ID_CARD) {
			titleView.setTitleVisibility(0, R.string.id_card_number);
			titleView.setRightVisibility(0, R.string.done);
			maxLength = 18;
		} else if (editType == TYPE_USER_NAME) {
			titleView.setTitleVisibility(0, R.string.user_name);
			titleView.setRightVisibility(0, R.string.done);
			maxLength = 20;
		}

		// The filter caps typed and set text alike. The counter first shows the full cap, and
		// afterTextChanged then keeps it current.
		contentEdit.setFilters(new InputFilter[] { new LengthFilter(maxLength) });
		limitCountView.setText(String.valueOf(maxLength));

		if (!TextUtils.isEmpty(initialContent)) {
			contentEdit.setText(initialContent);
			// The set text has already passed the length filter, so the cursor is clamped to the
			// cap. For example, a 25-character nick name with a cap of 20 is cut to 20 characters
			// and the cursor goes to 20.
			int selectIndex = initialContent.length() > maxLength ? maxLength
					: initialContent.length();
			contentEdit.setSelection(selectIndex);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_left || id == R.id.tv_left_2) {
			finish();
		} else if (id == R.id.tv_right) {
			// With no edit, Done closes the screen without any request.
			if (contentChanged) {
				final String content = contentEdit.getText().toString().trim();
				// After trimming, an empty nick name or ID card shows a toast. An empty user name
				// gets no message, because the user name checks sit in the else branch.
				if (TextUtils.isEmpty(content)) {
					if (editType == TYPE_NICK_NAME) {
						ToastUtil.showMessage(this, R.string.nickname_request);
					} else if (editType == TYPE_ID_CARD) {
						ToastUtil.showMessage(this, R.string.idcardnumber_request);
					}
				} else {
					if (editType == TYPE_NICK_NAME) {
						if (EmojiFilterUtil.containsInvalidChar(content)) {
							ToastUtil.showText(this,getString(R.string.nickname_with_emoji));
							return;
						} else {
							saveContent(content, TYPE_NICK_NAME);
						}
					} else if (editType == TYPE_ID_CARD) {
						// An ID card that NumberUtils.isIdCard rejects stops here with a toast,
						// and nothing is sent.
						if (!NumberUtils.isIdCard(content)) {
							ToastUtil.showMessage(this,R.string.idcardnumber_wrong);
							return;
						}
						saveContent(content, TYPE_ID_CARD);
					}

					// A user name of 21 or more characters is too long, and 1 to 3 characters is
					// too short. Anything else is sent only if NumberUtils.isValidUsername accepts
					// it. For example, "abc" is too short, while "abcd" goes on to
					// isValidUsername.
					if (editType == TYPE_USER_NAME) {
						if (TextUtils.isEmpty(content)) {
							ToastUtil.showMessage(this,R.string.user_name_request);
						} else if (content.length() >= 21) {
							ToastUtil.showMessage(this,R.string.user_name_too_long);
						} else if (content.length() > 0 && content.length() < 4) {
							ToastUtil.showMessage(this,R.string.user_name_too_short);
						} else {
							if (NumberUtils.isValidUsername(this, content)) {
								saveContent(content, TYPE_USER_NAME);
							}
						}
					}

				}
			} else {
				finish();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Shows the characters left. For example, a cap of 20 with 5 characters typed shows "15".
		limitCountView.setText(String.valueOf(maxLength - s.length()));
		contentChanged = true;
	}

	public void saveContent(final String content, final int type) {
		// The request runs on an io thread and the result is handled on the main thread; no value
		// is emitted for an unknown type, and onCompleted is never called.
		Observable.create(new Observable.OnSubscribe<RequestResult>() {
			@Override
			public void call(Subscriber<? super RequestResult> subscriber) {
				// The type picks the request. A user name and a nick name each have their own
				// call. An ID card goes through uploadUserInfo with the current user id and the
				// number, and its other fields are null.
				if (type == TYPE_USER_NAME) {
					subscriber.onNext(UserApi.updateUsername(EditInfoActivity.this, content));
				} else if (type == TYPE_NICK_NAME) {
					subscriber.onNext(UserApi.updateNickname(EditInfoActivity.this, content));
				} else if (type == TYPE_ID_CARD) {
					subscriber.onNext(UserApi.uploadUserInfo(EditInfoActivity.this,
							UserSession.getCurrentUserId(SessionResolver.getSession(EditInfoActivity.this)),
							null, content, null, null));
				}
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<RequestResult>() {
					@Override
					public void call(RequestResult result) {
						// A null or unsuccessful result goes to ApiClient.handleResult. On
						// success, only the user name and nick name types show a toast, and every
						// type returns the saved text to the caller.
						if (result != null && result.isSuccess()) {
							if (type == TYPE_USER_NAME) {
								ToastUtil.showText(EditInfoActivity.this,"用户名修改成功");
							} else if (type == TYPE_NICK_NAME) {
								ToastUtil.showText(EditInfoActivity.this,"姓名修改成功");
							}
							Intent intent = new Intent();
							intent.putExtra("constant_name", content);
							ActivityIntents.finishWithResult(EditInfoActivity.this,intent, true);
						} else {
							ApiClient.handleResult(EditInfoActivity.this, result);
						}
					}
				});

	}
}
