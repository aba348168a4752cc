/*
 * Receives Xiaomi push SDK callbacks and, when a notification is tapped, opens a screen chosen
 * from the JSON content of the message. getContent parses that JSON into a MiPushContent, and
 * onNotificationMessageClicked routes on its type and on two login checks. Type "1" opens
 * WebActivity with the content's file as url; type "0" opens MessageActivity only when UserSession
 * also reports a login. Users whom ContactUtil does not report as logged in go to SplashActivity
 * with the same title and url in a bundle. The other callbacks only record topic, alias or
 * registration id in instance fields.
 */
package com.garnevex.chop.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garnevex.chop.model.MiPushContent;
import com.garnevex.chop.ui.SplashActivity;
import com.garnevex.chop.ui.WebActivity;
import com.garnevex.chop.ui.user.MessageActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import app.session.UserSession;
import app.util.ContactUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MiPushMessageReceiver extends PushMessageReceiver {

    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;

    private static final String TAG = "MiPushMessageReceiver";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // Topic wins over alias; the alias is kept only when the topic is empty.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        // null when the content is not valid JSON or lacks a required key, and then the tap opens
        // nothing.
        MiPushContent content = getContent(message);

        if (content != null) {
            if (ContactUtil.isLoggedIn(context)) {
                // Types are compared as strings; any value other than "1" or "0" opens nothing.
                if (content.getType() != null && content.getType().equals("1")) {
                    goWebActivity(context, content);
                } else if (content.getType() != null && content.getType().equals("0")) {
                    if (UserSession.isLoggedIn(context)) {
                        goMessageActivity(context);
                    }
                }
            } else {
                // Used for any type when not logged in: the splash screen gets title, url and
                // IS_OPERATION packed in a Bundle under the BUNDLE extra.
                Intent intent = new Intent(context, SplashActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "行业资讯");
                bundle.putString("url", content.getFile());
                bundle.putBoolean("IS_OPERATION", true);
                // A receiver context is not an activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("BUNDLE", bundle);
                context.startActivity(intent);
            }
        }

    }

    private void goWebActivity(Context context, MiPushContent content) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", "行业资讯");
        // content.getFile is null when the message had no mfile key.
        intent.putExtra("url", content.getFile());
        intent.putExtra("IS_OPERATION", true);
        context.startActivity(intent);
    }

    private void goMessageActivity(Context context) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("constant_key", true);
        context.startActivity(intent);
    }

    private MiPushContent getContent(MiPushMessage message) {
        MiPushContent content = null;
        try {
            content = new MiPushContent();
            JSONObject object = new JSONObject(message.getContent());
            // getString throws JSONException for a missing key; only mfile is checked with has, so
            // any other missing field makes the whole result null.
            content.setCreateTimeStamp(object.getString("createtimestamp"));
            content.setDuration(object.getString("duration"));
            if (object.has("mfile")) {
                content.setFile(object.getString("mfile"));
            }
            content.setMessage(object.getString("message"));
            content.setMessageType(object.getString("messageType"));
            content.setReceiver(object.getString("receiver"));
            content.setSender(object.getString("sender"));
            content.setSenderName(object.getString("senderName"));
            content.setTitle(object.getString("title"));
            content.setType(object.getString("type"));
        } catch (Exception e) {
            e.printStackTrace();
            content = null;
        }
        return content;
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // First command argument, or null when the list is missing or empty.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Only a zero result code stores the id; a failed register leaves the previous mRegId
            // in place.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        } else {
            message.getReason();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        // hh is the 12-hour clock with no AM/PM marker, so 13:05:09 on 3 May formats as 05-03
        // 01:05:09, in the device's default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }

}
