/*
 * Parses an in-app message from JSON through PARSER and carries it between screens as a
 * Parcelable. PARSER fills every field straight from its key: ints and the product id default to
 * 0, strings default to null, and the time key is converted from seconds into a Date.
 * writeToParcel and the Parcel constructor move the same 15 values in the same order, storing the
 * Date as epoch milliseconds with -1 meaning none. isJumpable decides from a message type code
 * whether the list opens a screen.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import http2.ItemParser;
import http2.ResultItem;

/**
 * 站内消息: sender, text, the order or product it is about, and its time.
 */
public class UserMessage implements Parcelable, ResultItem {
    /**
     * Compared against TYPE_SYSTEM, which holds 1, the same value the field comment gives for
     * system messages.
     */
    private int type;//1 系统消息
    private int messageType;//消息业务类型
    private int handleType;//订单处理类型
    private String senderId;
    private String avatar;
    private String name;
    private String number;//发送人账号
    private String message;//标题
    private String content;
    private String orderId;
    /**
     * orderType and productType are int codes with no named values in this class; each is 0 when
     * the server leaves it out.
     */
    private int orderType;
    /**
     * Stored as a long so that ids beyond the int range survive both optLong and
     * readLong/writeLong.
     */
    private long productId;
    private int productType;
    private int saleType;//0 议价, 1 拍卖
    private Date time;//发送时间

    public UserMessage() {
    }

    protected UserMessage(Parcel in) {
        this.type = in.readInt();
        this.messageType = in.readInt();
        this.handleType = in.readInt();
        this.senderId = in.readString();
        this.avatar = in.readString();
        this.name = in.readString();
        this.number = in.readString();
        this.message = in.readString();
        this.content = in.readString();
        this.orderId = in.readString();
        this.orderType = in.readInt();
        this.productId = in.readLong();
        this.productType = in.readInt();
        this.saleType = in.readInt();
        // writeToParcel writes -1 for a null time, so -1 reads back as null; any other value is
        // treated as the milliseconds returned by Date.getTime.
        long tmpTime = in.readLong();
        this.time = tmpTime == -1 ? null : new Date(tmpTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order mirrors the Parcel constructor; adding a field means adding it at the same position in
     * both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.messageType);
        dest.writeInt(this.handleType);
        dest.writeString(this.senderId);
        dest.writeString(this.avatar);
        dest.writeString(this.name);
        dest.writeString(this.number);
        dest.writeString(this.message);
        dest.writeString(this.content);
        dest.writeString(this.orderId);
        dest.writeInt(this.orderType);
        dest.writeLong(this.productId);
        dest.writeInt(this.productType);
        dest.writeInt(this.saleType);
        // The Date is written as its millisecond value, not as an object; the -1 used for null
        // must match the check in the Parcel constructor.
        dest.writeLong(this.time != null ? this.time.getTime() : -1);
    }

    public static final Parcelable.Creator<UserMessage> CREATOR = new Parcelable.Creator<UserMessage>() {
        public UserMessage createFromParcel(Parcel source) {
            return new UserMessage(source);
        }

        public UserMessage[] newArray(int size) {
            return new UserMessage[size];
        }
    };

    public int getType() {
        return type;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getHandleType() {
        return handleType;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getMessage() {
        return message;
    }

    public String getContent() {
        return content;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getOrderType() {
        return orderType;
    }

    public long getProductId() {
        return productId;
    }

    public int getProductType() {
        return productType;
    }

    public int getSaleType() {
        return saleType;
    }

    public Date getTime() {
        return time;
    }

    /**
     * The type value for system messages, so getType() == TYPE_SYSTEM identifies one.
     */
    public static final int TYPE_SYSTEM = 1;

    /** The list shows the time the message was published, which is its send time. */
    public Date getPublishTime() {
        return time;
    }

    /** Whether the message list opens a screen for this message type. */
    public boolean isJumpable(int messageType) {
        // The result depends only on the argument, not on this message's messageType field. For
        // example, 20 or 49 returns true, while 15 or 0 falls to default and returns false.
        switch (messageType) {
            case 12: case 13: case 14: case 20: case 21: case 22: case 23: case 24: case 25: case 29:
            case 34: case 39: case 40: case 41: case 42: case 43: case 48: case 49:
                return true;
            default:
                return false;
        }
    }

    public static final ItemParser PARSER = new ItemParser() {
        @Override
        public ResultItem parse(JSONObject json) throws JSONException {
            UserMessage item = new UserMessage();
            // optInt returns 0 when a key is absent or not numeric, so a message without type
            // never equals TYPE_SYSTEM.
            item.type = json.optInt("type");
            item.messageType = json.optInt("message_type");
            item.handleType = json.optInt("handle_type");
            // optString also returns the text form of a number, so a numeric sender_id or order_id
            // is kept as a string such as "42".
            item.senderId = json.optString("sender_id", null);
            item.avatar = json.optString("avatar", null);
            item.name = json.optString("name", null);
            item.number = json.optString("number", null);
            item.message = json.optString("message", null);
            item.content = json.optString("content", null);
            item.orderId = json.optString("order_id", null);
            item.orderType = json.optInt("order_type");
            item.productId = json.optLong("product_id");
            item.productType = json.optInt("product_type");
            item.saleType = json.optInt("sale_type");
            // The server sends seconds and Date takes milliseconds, so 1000 becomes 1000000 ms;
            // the L keeps the product in long arithmetic. Without the has check, an absent key
            // would give optLong 0 and a Date at the epoch instead of null.
            item.time = json.has("time") ? new Date(json.optLong("time") * 1000L) : null;
            return item;
        }
    };
}
