/*
 * Stand-in for the help desk UI kit's CustomChatFragment (Hyphenate easeui, served by no registry):
 * a plain working chat fragment, with its views built in code. It shows the conversation with the
 * agent named by the arguments (IntentBuilder's extras), kept in memory by ChatManager, each
 * message with its avatar (from UIProvider's profile provider), text and cards, and sends what the
 * user types. Every message it sends carries the visitor's card (attachMessageAttrs). A tap on a
 * message goes to onMessageBubbleClick. Subclasses say how a product or an order becomes a card.
 */
package com.hyphenate.helpdesk.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.UIProvider;
import com.hyphenate.helpdesk.easeui.util.CommonUtils;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;
import com.hyphenate.helpdesk.model.ContentFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CustomChatFragment extends Fragment {

    private static final String[] CARD_FIELDS = {"title", "orderTitle", "price", "desc"};

    /** The agent's IM number that this fragment chats with. */
    protected String toChatUsername;

    private boolean showUserNick;
    private String visitorInfo;
    private final List<Message> messages = new ArrayList<Message>();
    private MessageAdapter adapter;
    private ListView listView;
    private EditText input;

    private final ChatManager.MessageListener messageListener = new ChatManager.MessageListener() {
        @Override
        public void onMessage(List<Message> list) {
            refreshOnUiThread();
        }

        @Override
        public void onCmdMessage(List<Message> cmdMessages) {
        }

        @Override
        public void onMessageSent() {
            refreshOnUiThread();
        }

        @Override
        public void onMessageStatusUpdate() {
            refreshOnUiThread();
        }
    };

    /** Sends the card of an order (obj) to the agent. */
    public abstract void sendOrderMessage(Parcelable obj);

    /** Sends the card of a product that the visitor looked at (obj) to the agent. */
    public abstract void sendTrackMessage(Parcelable obj);

    /** A tap on a message; true when the tap was handled. */
    public boolean onMessageBubbleClick(Message message) {
        return false;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            toChatUsername = args.getString(IntentBuilder.EXTRA_SERVICE_IM_NUMBER);
            showUserNick = args.getBoolean(IntentBuilder.EXTRA_SHOW_USER_NICK);
            visitorInfo = args.getString(IntentBuilder.EXTRA_VISITOR_INFO);
        }
    }

    /** Puts the visitor's card, when the screen was opened with one, on a message to be sent. */
    protected void attachMessageAttrs(Message message) {
        if (TextUtils.isEmpty(visitorInfo)) {
            return;
        }
        try {
            message.addContent(ContentFactory.createVisitorInfo(new JSONObject(visitorInfo)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        listView = new ListView(context);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMessageBubbleClick(messages.get(position));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        input = new EditText(context);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        bar.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        ChatClient.getInstance().getChat().addMessageListener(messageListener);
        refresh();
    }

    @Override
    public void onPause() {
        ChatClient.getInstance().getChat().removeMessageListener(messageListener);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        listView = null;
        input = null;
        super.onDestroyView();
    }

    private void sendText() {
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Message message = Message.createTxtSendMessage(text, toChatUsername);
        attachMessageAttrs(message);
        ChatClient.getInstance().getChat().sendMessage(message);
        input.setText("");
    }

    private void refreshOnUiThread() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    private void refresh() {
        if (listView == null) {
            return;
        }
        messages.clear();
        messages.addAll(ChatClient.getInstance().getChat().getConversationMessages(toChatUsername));
        adapter.notifyDataSetChanged();
        listView.setSelection(Math.max(0, messages.size() - 1));
    }

    /** The text shown for a message: its digest, then the fields of its cards, one a line. */
    private String textOf(Message message) {
        StringBuilder text = new StringBuilder();
        if (showUserNick && message.getFrom() != null) {
            text.append(message.getFrom()).append(": ");
        }
        text.append(CommonUtils.getMessageDigest(message, getActivity()));
        JSONObject cards = message.getJSONObjectAttribute(Message.ATTR_CONTENTS);
        if (cards != null) {
            Iterator<String> names = cards.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONObject card = cards.optJSONObject(name);
                if (card == null || "visitor".equals(name)) {
                    continue;
                }
                for (String field : CARD_FIELDS) {
                    String value = card.optString(field);
                    if (!TextUtils.isEmpty(value)) {
                        if (text.length() > 0) {
                            text.append('\n');
                        }
                        text.append(value);
                    }
                }
            }
        }
        return text.toString();
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                int pad = dp(context, 8);
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setPadding(pad, pad, pad, pad);
                ImageView avatar = new ImageView(context);
                int size = dp(context, 40);
                row.addView(avatar, new LinearLayout.LayoutParams(size, size));
                TextView text = new TextView(context);
                text.setPadding(pad, 0, pad, 0);
                row.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            Message message = messages.get(position);
            boolean sent = message.direct() == Message.Direct.SEND;
            row.setGravity(sent ? Gravity.END : Gravity.START);
            ImageView avatar = (ImageView) row.getChildAt(0);
            TextView text = (TextView) row.getChildAt(1);
            text.setText(textOf(message));
            UIProvider.UserProfileProvider profiles = UIProvider.getInstance().getUserProfileProvider();
            if (profiles != null) {
                profiles.setNickAndAvatar(context, message, avatar);
            }
            return row;
        }
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
