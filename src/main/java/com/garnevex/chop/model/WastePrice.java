/*
 * Carries one price or bid offer between the server's JSON, the bid screens and Android parcels.
 * JSON_PARSER copies most keys only when they are present, so the field initialisers act as
 * defaults for absent keys. title and remark are always set from NumberUtils helpers.
 * writeToParcel and the Parcel constructor move the fields by position in their own shared order.
 * getProductId, getPrice and getDepositType read existing fields under other names rather than
 * holding separate state.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.NumberUtils;
import http2.ResultItem;
import http2.ItemParser;

import org.json.JSONException;
import org.json.JSONObject;

public class WastePrice implements Parcelable, ResultItem {
    /**
     * Filled only by setPriceId or from a Parcel; the JSON parser never sets it, and getProductId
     * returns it.
     */
    private long priceId;
    private int uid;
    private int bidId;
    private String title;
    private String unit;
    private String bailRate;
    private double bailAmount;
    private double amount;
    /**
     * Has no setter, so only the JSON parser, which writes the field directly, and the Parcel
     * constructor give it a value.
     */
    private double quantity;
    /**
     * The three 2s and the -1 below stay in place when the matching JSON key is absent, because
     * parse overwrites them only inside has checks; a reply without tax keeps tax at 2.
     */
    private int qualityStandards = 2;
    private int tax = 2;
    private int settlementMode = 2;
    private int deliveryWay = -1;
    private String expectedTime;
    private String logisticsMode;
    private int status;
    private String remark;
    private String proStatus;
    private int sdepositType;//保证金上缴
    private int bailType; //担保金收取方式
    private int bailTaxType; //担保金税点承担方
    private int operateTaxType; //操作费税点承担方
    /**
     * Set only from produre_fee_rate in JSON. It is not written to the Parcel, so a parcelled copy
     * comes back with 0.
     */
    private int procedureFeeRate; //手续费费率

    public WastePrice() {

    }

    /**
     * Reads the 22 values in writeToParcel's order, which differs from declaration order:
     * expectedTime comes before deliveryWay, and bidId sits after logisticsMode. A value added in
     * one place must be added at the same position in the other.
     */
    protected WastePrice(Parcel in) {
        this.priceId = in.readLong();
        this.uid = in.readInt();
        this.title = in.readString();
        this.unit = in.readString();
        this.bailRate = in.readString();
        this.bailAmount = in.readDouble();
        this.qualityStandards = in.readInt();
        this.tax = in.readInt();
        this.settlementMode = in.readInt();
        this.expectedTime = in.readString();
        this.deliveryWay = in.readInt();
        this.logisticsMode = in.readString();
        this.bidId = in.readInt();
        this.status = in.readInt();
        this.remark = in.readString();
        this.amount = in.readDouble();
        this.proStatus = in.readString();
        this.sdepositType = in.readInt();
        this.bailType = in.readInt();
        this.bailTaxType = in.readInt();
        this.operateTaxType = in.readInt();
        this.quantity = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirrors the constructor's read order; any mismatch shifts every later value into the wrong
     * field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.priceId);
        dest.writeInt(this.uid);
        dest.writeString(this.title);
        dest.writeString(this.unit);
        dest.writeString(this.bailRate);
        dest.writeDouble(this.bailAmount);
        dest.writeInt(this.qualityStandards);
        dest.writeInt(this.tax);
        dest.writeInt(this.settlementMode);
        dest.writeString(this.expectedTime);
        dest.writeInt(this.deliveryWay);
        dest.writeString(this.logisticsMode);
        dest.writeInt(this.bidId);
        dest.writeInt(this.status);
        dest.writeString(this.remark);
        dest.writeDouble(this.amount);
        dest.writeString(this.proStatus);
        dest.writeInt(this.sdepositType);
        dest.writeInt(this.bailType);
        dest.writeInt(this.bailTaxType);
        dest.writeInt(this.operateTaxType);
        dest.writeDouble(this.quantity);
    }

    public static final Parcelable.Creator<WastePrice> CREATOR = new Parcelable.Creator<WastePrice>() {
        public WastePrice createFromParcel(Parcel source) {
            return new WastePrice(source);
        }

        public WastePrice[] newArray(int size) {
            return new WastePrice[size];
        }
    };

    public int getBidId() {
        return bidId;
    }

    public void setBidId(int bidId) {
        this.bidId = bidId;
    }

    public String getLogisticsMode() {
        return logisticsMode;
    }

    public void setLogisticsMode(String logisticsMode) {
        this.logisticsMode = logisticsMode;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public double getBailAmount() {
        return bailAmount;
    }

    public void setBailAmount(double bailAmount) {
        this.bailAmount = bailAmount;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public long getPriceId() {
        return priceId;
    }

    public void setPriceId(long priceId) {
        this.priceId = priceId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBailRate() {
        return bailRate;
    }

    public void setBailRate(String bailRate) {
        this.bailRate = bailRate;
    }

    public int getQualityStandards() {
        return qualityStandards;
    }

    public void setQualityStandards(int qualityStandards) {
        this.qualityStandards = qualityStandards;
    }

    public int getTax() {
        return tax;
    }

    public void setTax(int tax) {
        this.tax = tax;
    }

    public int getSettlementMode() {
        return settlementMode;
    }

    public void setSettlementMode(int settlementMode) {
        this.settlementMode = settlementMode;
    }

    public String getExpectedTime() {
        return expectedTime;
    }

    public void setExpectedTime(String expectedTime) {
        this.expectedTime = expectedTime;
    }

    public int getDeliveryWay() {
        return deliveryWay;
    }

    public void setDeliveryWay(int deliveryWay) {
        this.deliveryWay = deliveryWay;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getProStatus() {
        return proStatus;
    }

    public void setProStatus(String proStatus) {
        this.proStatus = proStatus;
    }

    public int getSdepositType() {
        return sdepositType;
    }

    public void setSdepositType(int sdepositType) {
        this.sdepositType = sdepositType;
    }

    public int getBailType() {
        return bailType;
    }

    public void setBailType(int bailType) {
        this.bailType = bailType;
    }

    public int getBailTaxType() {
        return bailTaxType;
    }

    public void setBailTaxType(int bailTaxType) {
        this.bailTaxType = bailTaxType;
    }

    public int getOperateTaxType() {
        return operateTaxType;
    }

    public void setOperateTaxType(int operateTaxType) {
        this.operateTaxType = operateTaxType;
    }

    public int getProcedureFeeRate() {
        return procedureFeeRate;
    }

    public void setProcedureFeeRate(int procedureFeeRate) {
        this.procedureFeeRate = procedureFeeRate;
    }

    // The bid screens keep the product id in priceId and the offered price in title; the requests
    // read them under these names.
    public long getProductId() {
        return priceId;
    }

    public String getPrice() {
        return title;
    }

    public double getQuantity() {
        return quantity;
    }

    /**
     * Returns the same sdepositType value as getSdepositType.
     */
    public int getDepositType() {
        return sdepositType;
    }

    public static final ItemParser JSON_PARSER = new ItemParser() {
        @Override
        public Object build(JSONObject json) throws JSONException {
            return parse(json);
        }

        // Ints read with getInt throw JSONException, ending the parse, when a present key holds a
        // non-numeric value; org.json's getInt does accept numeric strings such as "3". The last
        // three int fields use optInt instead, so a bad value there becomes 0.
        public ResultItem parse(JSONObject json) throws JSONException {
            WastePrice price = new WastePrice();
            if (json.has("uid")) {
                price.setUid(json.getInt("uid"));
            }
            if (json.has("bid_id")) {
                price.setBidId(json.getInt("bid_id"));
            }
            if (json.has("status")) {
                price.setStatus(json.getInt("status"));
            }
            // These two run for every reply with no has check, so the helpers alone decide what an
            // absent price becomes.
            price.setTitle(NumberUtils.optPrice(json));
            price.setRemark(NumberUtils.optProPrice(json));
            // amount is read as text through optPrice and then turned into a double by
            // parseDoubleOrZero. bail_amount below is read directly with getDouble instead.
            if (json.has("amount")) {
                price.setAmount(NumberUtils.parseDoubleOrZero(NumberUtils.optPrice(json, "amount")));
            }
            if (json.has("quantity")) {
                // optDouble returns NaN when the value cannot be read as a number, so a present
                // but malformed quantity becomes NaN, not 0.
                price.quantity = json.optDouble("quantity");
            }
            if (json.has("pro_status")) {
                price.setProStatus(json.getString("pro_status"));
            }
            if (json.has("bail_rate")) {
                price.setBailRate(json.getString("bail_rate"));
            }
            if (json.has("bail_amount")) {
                price.setBailAmount(json.getDouble("bail_amount"));
            }
            if (json.has("tax")) {
                price.setTax(json.getInt("tax"));
            }
            if (json.has("settlement_mode")) {
                price.setSettlementMode(json.getInt("settlement_mode"));
            }
            if (json.has("logistics_mode")) {
                price.setLogisticsMode(json.getString("logistics_mode"));
            }

            if (json.has("quality_standards")) {
                price.setQualityStandards(json.getInt("quality_standards"));
            }
            if (json.has("expected_time")) {
                price.setExpectedTime(json.getString("expected_time"));
            }

            // deliveryWay stays -1 when the key is absent, so a reply without delivery_way can be
            // told apart from one sending 0.
            if (json.has("delivery_way")) {
                price.setDeliveryWay(json.getInt("delivery_way"));
            }

            if (json.has("sdeposit_type")) {
                price.setSdepositType(json.getInt("sdeposit_type"));
            }

            if (json.has("bail_tax_type")) {
                price.setBailTaxType(json.optInt("bail_tax_type"));
            }

            if (json.has("operate_tax_type")) {
                price.setOperateTaxType(json.optInt("operate_tax_type"));
            }
            // Reads the key produre_fee_rate exactly as written; the field keeps 0 when that key
            // is absent.
            if (json.has("produre_fee_rate")) {
                price.setProcedureFeeRate(json.optInt("produre_fee_rate"));
            }
            return price;
        }
    };
}
