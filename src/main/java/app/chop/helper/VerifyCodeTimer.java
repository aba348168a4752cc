/*
 * Runs a 60-second countdown on a button through a Handler. A message with what 1 disables the
 * button and shows 60. Each delayed what-2 message then decrements arg1, and the button is
 * re-enabled when it reaches 0, 60 seconds later.
 */
package app.chop.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.garnevex.chop.R;

public class VerifyCodeTimer {

	private static final int MSG_TICK_START = 1;
	private static final int MSG_TICK = 2;
	private static final int COUNTDOWN_SECONDS = 60;
	
	private Activity activity;
	private Button button;
	/**
	 * new Handler() binds to the constructing thread's looper, so this class must be created on
	 * the main thread to touch the button.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_TICK_START) {
				button.setEnabled(false);
				button.setTextColor(activity.getResources().getColor(R.color.setup_text));
				button.setText(activity.getString(R.string.verification_timer, COUNTDOWN_SECONDS));
				Message msg2 = obtainMessage(MSG_TICK);
				msg2.arg1 = COUNTDOWN_SECONDS;
				sendMessageDelayed(msg2, 1000);
			} else if (msg.what == MSG_TICK) {
				// arg1 holds the last shown second; e.g. arg1 1 gives 0 and restores the button.
				int second = msg.arg1 - 1;
				if (second > 0) {
					button.setEnabled(false);
					button.setTextColor(activity.getResources().getColor(R.color.setup_text));
					button.setText(activity.getString(R.string.verification_timer, second));
					Message msg2 = obtainMessage(MSG_TICK);
					msg2.arg1 = second;
					sendMessageDelayed(msg2, 1000);
				} else {
					button.setEnabled(true);
					button.setTextColor(activity.getResources().getColor(R.color.white));
					button.setText(R.string.get_verificationcode);
					removeMessages(MSG_TICK);
				}
			}
		}
	};
	
	public VerifyCodeTimer(Activity activity, Button button) {
		this.activity = activity;
		this.button = button;
	}
	
	public Handler getHandler() {
		return timerHandler;
	}
}
