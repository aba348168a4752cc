/*
 * Shows a logout notice with a title and a tip formatted with the current month and day, then
 * sends the user to the login screen. The right button and the first back press both lead to the
 * same login path, and neither returns to the previous screen. A static callback, if one is set
 * when the activity is created, is invoked from onCreate and cleared in onDestroy.
 */
package com.garnevex.chop.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnevex.chop.R;

import app.util2.DateTimeUtil;

public class LogoutDialogActivity extends Activity {

    public interface LogoutCallback {
        void onLogout();
    }

    private TextView titleView;
    private TextView tipView;

    /**
     * Static, so it is shared by every instance. onCreate invokes it only when it is non-null, and
     * onDestroy resets it to null, so a callback fires for at most one creation.
     */
    private static LogoutCallback logoutCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);
        initViews();
        if (logoutCallback != null) {
            logoutCallback.onLogout();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logoutCallback = null;
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_text);
        tipView = (TextView) findViewById(R.id.tv_text1);

        String title = getString(R.string.logout_top);
        String content = getString(R.string.logout_tip, DateTimeUtil.currentMonthDay());

        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);

        tipView.setText(content);
        tipView.setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.btn_right)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToLogin(true);
            }
        });
    }

    /**
     * CLEAR_TOP removes any activities above an existing LoginActivity in the task. finish()
     * closes this notice so it is not left behind the login screen. The "contant_flag" extra is
     * true on both the button path and the back path.
     */
    private void goToLogin(boolean relogin) {
        Intent i = new Intent(this, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("contant_flag", true);
        startActivity(i);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Only a back event with a repeat count of 0 is handled. Key repeats from a held back key
        // fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goToLogin(false);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}
