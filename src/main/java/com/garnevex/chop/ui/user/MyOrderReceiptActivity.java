/*
 * Lets the user confirm receipt of an order after picking one of three ratings, then sends a
 * delivery confirmation in the background. The three rating images set score to 5, 3 or 1 and
 * redraw so only the chosen one looks selected. Confirm is refused while score is still 0. On
 * success SubmitReceiptTask returns RESULT_OK with the order to the caller and closes the screen;
 * on failure the result goes to ApiClient and the screen stays open. Touches outside the bottom
 * panel close it.
 */
package com.garnevex.chop.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.MallOrder;
import com.garnevex.chop.ui.base.BaseActivity;

import app.api.ApiClient;
import app.api.OrderApi;
import app.chop.helper.SessionResolver;
import http2.RequestResult;
import app.session.UserSession;
import app.task.DialogAsyncTask;
import app.util2.ToastUtil;

/**
 * 用户确认收货及评分的界面
 */
public class MyOrderReceiptActivity extends BaseActivity
    implements View.OnClickListener, View.OnTouchListener {
  private static final String TAG = "MyOrderReceiptActivity";
  private ImageView goodButton;
  private ImageView middleButton;
  private ImageView badButton;
  private MallOrder order;
  private int score;

  /**
   * The caller receives the outcome in onActivityResult under requestCode.
   */
  public static final void start(Activity from, MallOrder order, int requestCode) {
    Intent intent = new Intent(from, MyOrderReceiptActivity.class);
    intent.putExtra("constant_data", order);
    from.startActivityForResult(intent, requestCode);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_comment);
    order = getIntent().getParcelableExtra("constant_data");
    initViews();
  }

  private void initViews() {
    findView(R.id.ll_bottom).setOnTouchListener(this); // 底部区域消费触摸，不触发返回
    findViewById(R.id.tv_confirm).setOnClickListener(this);
    findViewById(R.id.tv_cancel).setOnClickListener(this);
    goodButton = (ImageView) findViewById(R.id.cb_good);
    middleButton = (ImageView) findViewById(R.id.cb_middle);
    badButton = (ImageView) findViewById(R.id.cb_bad);
    goodButton.setOnClickListener(this);
    middleButton.setOnClickListener(this);
    badButton.setOnClickListener(this);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Any touch that no view consumed reaches here and closes the screen; the bottom panel's
    // listener returns true, so touches on it never get here.
    finish();
    return super.onTouchEvent(event);
  }

  @Override
  public boolean onTouch(View arg0, MotionEvent arg1) {
    return arg0.getId() == R.id.ll_bottom;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_confirm:
        if (score == 0) { // 请勾选确认选项：
          ToastUtil.show(this, R.string.order_score_request);
        } else {
          // 提交确认收货请求。
          new SubmitReceiptTask(this, score).execute(new Void[0]);
        }
        break;
      case R.id.tv_cancel:
        finish();
        break;
      case R.id.cb_good:
        // Picking the rating already chosen does nothing; otherwise the score is stored and all
        // three images are redrawn.
        if (score != 5) {
          score = 5;
          updateScoreViews(score);
        }
        break;
      case R.id.cb_middle:
        if (score != 3) {
          score = 3;
          updateScoreViews(score);
        }
        break;
      case R.id.cb_bad:
        if (score != 1) {
          score = 1;
          updateScoreViews(score);
        }
        break;
      default:
        break;
    }
  }

  // 根据分数更新三个选项的选中图片。
  private void updateScoreViews(int score) {
    // One image shows as selected for 5, 3 or 1; for any other value, such as 0, all three show
    // the normal image.
    goodButton.setImageResource(score == 5 ? R.drawable.cb_bg_selected : R.drawable.cb_bg_normal);
    middleButton.setImageResource(score == 3 ? R.drawable.cb_bg_selected : R.drawable.cb_bg_normal);
    badButton.setImageResource(score == 1 ? R.drawable.cb_bg_selected : R.drawable.cb_bg_normal);
  }

  /**
   * 确认收货的任务。
   */
  static class SubmitReceiptTask extends DialogAsyncTask {
    /**
     * Kept so the background step can read the activity's order and the result step can set its
     * result and finish it.
     */
    private final MyOrderReceiptActivity activity;
    private final int score;

    @Override
    protected Object doInBackground(Object[] params) {
      return fetchData((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
      handleResult((RequestResult) result);
    }

    public SubmitReceiptTask(MyOrderReceiptActivity ac, int score) {
      super(ac);
      this.activity = ac;
      this.score = score;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
      super.onProgressUpdate(values);
    }

    protected RequestResult fetchData(Void... params) {
      // The user id is read from the session when the request runs, and the request sends the
      // order's store id, order id and store type.
      String userId = UserSession.getCurrentUserId(SessionResolver.getSession(activity));
      MallOrder order = activity.order;
      return OrderApi.confirmDelivery(activity, userId, order.getStoreId(), order.getOrderId(), order.getStoreType());
    }

    protected void handleResult(RequestResult result) {
      // The base class's post-execute handling runs first, before the outcome is acted on.
      super.onPostExecute(result);
      if (result != null && result.isSuccess()) {
        // A server message is shown only when it is non-empty.
        if (!TextUtils.isEmpty(result.getText())) {
          ToastUtil.showMessage(activity, result.getText());
        }
        Intent i = new Intent();
        i.putExtra("constant_data", activity.order);
        activity.setResult(RESULT_OK, i);
        activity.finish();
      } else {
        ApiClient.handleResult(activity, result);
      }
    }
  }
}
