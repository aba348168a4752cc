/*
 * Collects feedback text, passed through the emoji input filter, and sends it for the current
 * user. On OK the trimmed text goes to FeedbackSubmitTask, which posts it through UserApi off the
 * main thread and closes the screen on success. A length watcher warns once the text reaches 200
 * characters.
 */
package com.garnevex.chop.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.api.UserApi;
import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.task.DialogAsyncTask;
import app.util.DialogHelper;
import app.util2.EmojiFilterUtil;
import app.util2.ToastUtil;
import http2.RequestResult;

public class FeedbackActivity extends BaseActivity implements TextWatcher,View.OnClickListener{
	
	private EditText contentEdit;
	
	private PreferenceStore feedbackService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		// Session store used later to read the current user id.
		feedbackService = SessionResolver.getSession(this);
		
		initViews();
	}

	private void initViews() {
		
		((TopTitleView) findView(R.id.rl_title)).setTopTitleViewClickListener(this);
		contentEdit = (EditText) findViewById(R.id.et_text);
		// The filter applies to every change to the field, including pasted text.
		contentEdit.setFilters(new InputFilter[]{new EmojiFilterUtil.InvalidCharInputFilter()});
		contentEdit.addTextChangedListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_left){
			finish();
		}else if(v.getId() == R.id.ok){
			String content = contentEdit.getText().toString().trim();
			// Whitespace-only text is empty after trim and is not sent.
			if(TextUtils.isEmpty(content)){
				ToastUtil.show(this, R.string.feedback_contentrequest);
			}else{
				FeedbackSubmitTask task = new FeedbackSubmitTask(content);
				task.execute(new Void[0]);
			}
		}
		
	}

	private class FeedbackSubmitTask extends DialogAsyncTask{
		
		String content;

		public FeedbackSubmitTask(String content) {
			super(FeedbackActivity.this);
			this.content = content;
		}
		
		@Override
		protected void onProgressUpdate(Object... progress){
			super.onProgressUpdate(progress);
		}
		
		protected RequestResult submitFeedback(Void ... voids){
			// Runs on the task's background thread.
			String uid = UserSession.getCurrentUserId(feedbackService);
			RequestResult result = UserApi.saveFeedback(FeedbackActivity.this, uid, content);
			return result;
		}
		
		protected void onFeedbackSubmitted(RequestResult result){
			super.onPostExecute(result);
			// A null result counts as a failure; the screen stays open with the text kept so the
			// user can retry.
			if(result != null && result.isSuccess()){
				ToastUtil.show(FeedbackActivity.this, R.string.feedback_savesuccess);
				finish();
			}else {
				ToastUtil.show(FeedbackActivity.this, R.string.feedback_savefailed);
			}
		}

		@Override
		protected Object doInBackground(Object[] args) {
			return submitFeedback((Void[])args);
		}

		@Override
		protected void onPostExecute(Object result) {
			onFeedbackSubmitted((RequestResult)result);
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
		// The dialog shows on every edit while the length is 200 or more; for example, typing a
		// 201st character shows it again. Nothing here shortens the text.
		if(!TextUtils.isEmpty(s) && s.toString().length() >= 200){
			DialogHelper.showMessageNoCancel(this, getString(R.string.beyong_words_two_hundred));
		}
	}
}
