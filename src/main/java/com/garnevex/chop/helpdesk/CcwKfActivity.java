/*
 * Helpdesk chat screen that hosts a KfChatFragment for the agent id passed in the intent extras.
 * About a second after creation it may send one product-track or order card, chosen by the
 * "INTENT_FROM" value in a nested bundle.
 */
package com.garnevex.chop.helpdesk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;

import com.garnevex.chop.R;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.easeui.ui.BaseChatActivity;

public class CcwKfActivity extends BaseChatActivity {

    /**
     * Created as the activity is constructed on the main thread, so delayed runnables post back to
     * the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ease_activity_chat);

        Intent intent = getIntent();
        // Requires the launching intent to carry extras; getExtras() returning null would throw
        // here.
        toChatUsername = intent.getExtras().getString("extra_service_im_number");

        chatFragment = new KfChatFragment();
        chatFragment.setArguments(intent.getExtras());

        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, chatFragment)
                .commit();

        ChatClient.getInstance().getChat().bindChatUI(toChatUsername);

        // The card is sent 1000 ms later, because commit() above runs the fragment transaction
        // asynchronously and the fragment must be attached before it can send.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendPendingMessage();
            }
        }, 1000);

    }

    private void sendPendingMessage() {
        // A null bundle, a null "INTENT_FROM", or any value other than the two cases below sends
        // nothing.
        Bundle bundle = getIntent().getBundleExtra("extra_bundle");
        if (bundle != null) {
            String from = bundle.getString("INTENT_FROM");
            Parcelable obj = bundle.getParcelable("INTENT_TYPE_PAR");
            if (from != null) {
                switch (from) {
                    case "FROM_PRODUCT_DETAIL":
                        chatFragment.sendTrackMessage(obj);
                        break;
                    case "FROM_ORDER_DETAIL":
                        chatFragment.sendOrderMessage(obj);
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops the pending delayed send so it cannot touch the fragment after the activity is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
