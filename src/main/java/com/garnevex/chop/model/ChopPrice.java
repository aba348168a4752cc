/*
 * Holds one price quote or bid (amount, price, logistics mode, cancel procedures, expected time,
 * message, time added, status, bid id) for a product. BUILDER.parse fills an instance from a
 * JSONObject, and CREATOR, the Parcel constructor and writeToParcel copy it between Android
 * components in one fixed field order. sequenceNo doubles as the product id through getProductId
 * and setProductId.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.NumberUtils;
import http2.ResultItem;
import http2.ItemParser;

/**
 * 报价
 */
public class ChopPrice implements Parcelable, ResultItem {
    private int uid;
    /**
     * Also serves as the product id; the parser never sets it, so it stays 0 until setSequenceNo
     * or setProductId is called.
     */
    private long sequenceNo;
    /**
     * Parsed from the JSON key spelled "amout", not "amount".
     */
    private String amount;//	交易金额
    private String price;//	金额
    private int logisticsMode;//	物流模式
    private int cancelProcedures;
    private String expectedTime;//货期
    private String message;
    private int addTime;
    private int status;//状态
    private int bidId;

    public int getBidId() {
        return bidId;
    }

    public void setBidId(int bidId) {
        this.bidId = bidId;
    }

    public ChopPrice() {
    }

    public long getSequenceNo() {
        return sequenceNo;
    }

    public void setSequenceNo(long sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    /** The bid screens keep the product id in sequenceNo. */
    public long getProductId() {
        return sequenceNo;
    }

    /**
     * Writes the same field as setSequenceNo, so calling one overwrites the value set by the
     * other.
     */
    public void setProductId(long productId) {
        this.sequenceNo = productId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getAddTime() {
        return addTime;
    }

    public void setAddTime(int addTime) {
        this.addTime = addTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getLogisticsMode() {
        return logisticsMode;
    }

    public void setLogisticsMode(int logisticsMode) {
        this.logisticsMode = logisticsMode;
    }

    public int getCancelProcedures() {
        return cancelProcedures;
    }

    public void setCancelProcedures(int cancelProcedures) {
        this.cancelProcedures = cancelProcedures;
    }

    public String getExpectedTime() {
        return expectedTime;
    }

    public void setExpectedTime(String expectedTime) {
        this.expectedTime = expectedTime;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; both must change together when a
     * field is added.
     */
    protected ChopPrice(Parcel in) {
        uid = in.readInt();
        sequenceNo = in.readLong();
        amount = in.readString();
        price = in.readString();
        logisticsMode = in.readInt();
        cancelProcedures = in.readInt();
        expectedTime = in.readString();
        message = in.readString();
        addTime = in.readInt();
        status = in.readInt();
        bidId = in.readInt();
    }

    public static final Creator<ChopPrice> CREATOR = new Creator<ChopPrice>() {
        @Override
        public ChopPrice[] newArray(int size) {
            return new ChopPrice[size];
        }


        @Override
        public ChopPrice createFromParcel(Parcel in) {
            return new ChopPrice(in);
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used, since every field is a primitive or a String.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeLong(sequenceNo);
        dest.writeString(amount);
        dest.writeString(price);
        dest.writeInt(logisticsMode);
        dest.writeInt(cancelProcedures);
        dest.writeString(expectedTime);
        dest.writeString(message);
        dest.writeInt(addTime);
        dest.writeInt(status);
        dest.writeInt(bidId);
    }
    /**
     * Builds a ChopPrice from one JSON object. Keys are read only when present, and a present key
     * with an unconvertible value makes getInt or getString throw JSONException.
     */
    public static final ItemParser BUILDER = new ItemParser() {
        @Override
        public ResultItem parse(JSONObject obj) throws JSONException {
            ChopPrice model = new ChopPrice();

            if (obj.has("uid")) {
                model.setUid(obj.getInt("uid"));
            }
            if (obj.has("bid_id")) {
                model.setBidId(obj.getInt("bid_id"));
            }
            // The price is always assigned through NumberUtils.optPrice, whether or not a price
            // key is present.
            model.setPrice(NumberUtils.optPrice(obj));
            if (obj.has("amout")) {
                model.setAmount(obj.getString("amout"));
            }
            if (obj.has("logistics_mode")) {
                model.setLogisticsMode(obj.getInt("logistics_mode"));
            }
            if (obj.has("cancel_procedures")) {
                model.setCancelProcedures(obj.getInt("cancel_procedures"));
            }
            if (obj.has("expected_time")) {
                model.setExpectedTime(obj.getString("expected_time"));
            }

            if (obj.has("message")) {
                model.setMessage(obj.getString("message"));
            }
            if (obj.has("add_time")) {
                model.setAddTime(obj.getInt("add_time"));
            }
            if (obj.has("status")) {
                model.setStatus(obj.getInt("status"));
            }


            // sequenceNo, and therefore the product id, is still 0 here, so the caller must set it
            // if the bid screens need it.
            return model;
        }

    };

}
