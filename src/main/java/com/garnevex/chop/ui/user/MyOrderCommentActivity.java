/*
 * Collects a three-level rating and a text comment, then submits them in one of two modes. When
 * the intent carries an Evaluate under INTENT_TYPE_PAR, the rating and text are written into it
 * and saved through ChopApi. Otherwise the MallOrder from constant_data gets a comment posted
 * through OrderApi. Submission is refused until a rating button is picked and while the trimmed
 * text is empty. Each request runs in a DialogAsyncTask: AppendCommentTask returns the order with
 * RESULT_OK and finishes on success, while EditEvaluateTask reports through
 * ActivityIntents.finishWithResult.
 */
package com.garnevex.chop.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garnevex.chop.R;
import com.garnevex.chop.model.Evaluate;
import com.garnevex.chop.model.MallOrder;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.api.ApiClient;
import app.api.ChopApi;
import app.api.OrderApi;
import app.chop.helper.SessionResolver;
import app.session.UserSession;
import app.task.DialogAsyncTask;
import app.util.ActivityIntents;
import app.util.DialogHelper;
import app.util2.EmojiFilterUtil;
import app.util2.ToastUtil;
import http2.RequestResult;

public class MyOrderCommentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Scores sent with the comment. rating stays 0 until a button is picked, and 0 blocks
     * submission.
     */
    private static final int RATING_GOOD = 5;
    private static final int RATING_MIDDLE = 3;
    private static final int RATING_BAD = 1;

    private EditText contentInput;
    private Button goodButton, middleButton, badButton;
    private MallOrder order; // 需要追评的订单
    /**
     * Set only in Evaluate mode; while it is non-null, onClick takes the edit path.
     */
    private Evaluate evaluate;
    private int rating;

    /**
     * Launches in order mode only, since it puts the order under constant_data and no Evaluate.
     * MyOrderActivity refreshes its current page on RESULT_OK when the request code is
     * OrderViewHelper.REQUEST_COMMENT.
     */
    public static final void start(Activity context, MallOrder order, int requestCode) {
        Intent intent = new Intent(context, MyOrderCommentActivity.class);
        intent.putExtra("constant_data", order);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_appendcomment);
        // If the passed object is null, initViews never runs, so no button gets a click listener
        // and the screen cannot submit.
        if (getIntent().hasExtra("INTENT_TYPE_PAR")) {
            evaluate = (Evaluate) getIntent().getParcelableExtra("INTENT_TYPE_PAR");
            if (evaluate != null) {
                initViews();
            }
        } else {
            order = (MallOrder) getIntent().getParcelableExtra("constant_data");
            if (order != null) {
                initViews();
            }
        }
    }

    private void initViews() {
        final TopTitleView mTopTitleView = (TopTitleView) findView(R.id.rl_title);
        mTopTitleView.setTopTitleViewClickListener(this);
        contentInput = (EditText) findView(R.id.content);
        // setFilters replaces any filters the layout declared, so InvalidCharInputFilter is the
        // only one applied.
        contentInput.setFilters(new InputFilter[]{new EmojiFilterUtil.InvalidCharInputFilter()});
        goodButton = (Button) findView(R.id.btn_good);
        goodButton.setOnClickListener(this);
        middleButton = (Button) findView(R.id.btn_middle);
        middleButton.setOnClickListener(this);
        badButton = (Button) findView(R.id.btn_bad);
        badButton.setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_left) {
            finish();
        } else if (id == R.id.ok) {
            // Rating 0 means no button has been chosen yet.
            if (rating == 0) {
                ToastUtil.showToast(this, R.string.order_score_request);
                return;
            }
            String content = contentInput.getText().toString().trim();
            // The trimmed text goes into the Evaluate before the emptiness check, so an empty
            // attempt still overwrites its content in memory.
            if (evaluate != null) {
                evaluate.setContent(content);
            }
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showToast(this, R.string.order_comment_request);
            } else if (evaluate != null) {
                evaluate.setRating(rating);
                new EditEvaluateTask(this, evaluate).execute();
            } else {
                new AppendCommentTask(this, content, rating).execute();
            }
        } else if (id == R.id.btn_good) {
            // Tapping the rating that is already chosen does nothing; a new choice redraws all
            // three buttons.
            if (rating != RATING_GOOD) {
                rating = RATING_GOOD;
                updateRatingButtons(rating);
            }
        } else if (id == R.id.btn_middle) {
            if (rating != RATING_MIDDLE) {
                rating = RATING_MIDDLE;
                updateRatingButtons(rating);
            }
        } else if (id == R.id.btn_bad) {
            if (rating != RATING_BAD) {
                rating = RATING_BAD;
                updateRatingButtons(rating);
            }
        }
    }

    /**
     * The button matching rating gets the selector_button background and white text, and the other
     * two get btn_dialogutil_cancle and red text. Example: rating 3 highlights only middleButton.
     */
    private void updateRatingButtons(int rating) {
        goodButton.setBackgroundResource(rating == RATING_GOOD ? R.drawable.selector_button
                : R.drawable.btn_dialogutil_cancle);
        goodButton.setTextColor(rating == RATING_GOOD ? getResources().getColor(
                R.color.white) : getResources().getColor(R.color.text_color_red));
        middleButton.setBackgroundResource(rating == RATING_MIDDLE ? R.drawable.selector_button
                : R.drawable.btn_dialogutil_cancle);
        middleButton.setTextColor(rating == RATING_MIDDLE ? getResources().getColor(
                R.color.white) : getResources().getColor(R.color.text_color_red));
        badButton.setBackgroundResource(rating == RATING_BAD ? R.drawable.selector_button
                : R.drawable.btn_dialogutil_cancle);
        badButton.setTextColor(rating == RATING_BAD ? getResources().getColor(R.color.white)
                : getResources().getColor(R.color.text_color_red));
    }


    /**
     * Static nested class that holds the activity explicitly and reads its order when the request
     * runs.
     */
    static class AppendCommentTask extends DialogAsyncTask<Void, Void, RequestResult> {
        private final MyOrderCommentActivity activity;
        private final String content;
        private int rating;

        public AppendCommentTask(MyOrderCommentActivity activity, String content, int rating) {
            super(activity);
            this.activity = activity;
            this.content = content;
            this.rating = rating;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            // Runs off the main thread. The user id comes from the current session, and the order
            // supplies store id, order id and store type.
            final String userId = UserSession.getCurrentUserId(
                    SessionResolver.getSession(activity));
            MallOrder order = activity.order;
            return OrderApi.saveOrderComment(activity, userId, order.getStoreId(), order.getOrderId(),
                    order.getStoreType(), content, rating);
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            super.onPostExecute(result);
            // On success, any server text is toasted and the order goes back under constant_data
            // with RESULT_OK. A null or failed result goes to ApiClient.handleResult, and this
            // screen is not finished here.
            if (result != null && result.isSuccess()) {
                if (!TextUtils.isEmpty(result.getText())) {
                    ToastUtil.showTextToast(activity, result.getText());
                }
                Intent intent = new Intent();
                intent.putExtra("constant_data", activity.order);
                activity.setResult(RESULT_OK, intent);
                activity.finish();
            } else {
                ApiClient.handleResult(activity, result);
            }
        }
    }

    static class EditEvaluateTask extends DialogAsyncTask<Void, Void, RequestResult> {

        private Evaluate evaluate;

        public EditEvaluateTask(Activity activity, Evaluate evaluate) {
            super(activity);
            this.evaluate = evaluate;
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            // Sends the Evaluate that onClick filled with content and rating.
            RequestResult result = ChopApi.saveStoreComment(taskActivity, evaluate);
            if (result == null) {
                return null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            super.onPostExecute(result);
            // A null result does nothing, so the screen stays open with no message. A failure
            // passes false and shows the server text through DialogHelper.showMessageFinish.
            if (result != null) {
                if (result.isSuccess()) {
                    ActivityIntents.finishWithResult(taskActivity, null, true);
                } else {
                    ActivityIntents.finishWithResult(taskActivity, null, false);
                    DialogHelper.showMessageFinish(taskActivity, result.getText());
                }
            }
        }
    }
}
