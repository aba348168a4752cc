/*
 * Holds one product line of a mall order. It is built either from a JSON object by jsonCreator or
 * from a Parcel by CREATOR, and it is written back out by writeToParcel. The JSON parser uses opt*
 * lookups, so missing keys leave zero or empty defaults instead of throwing, and it converts
 * dead_line from seconds to a Date. writeToParcel and readFromParcel must keep the same field
 * order, with deadLine carried as a millisecond long in which 0 means no date. Apart from origin
 * and spec, the fields are set only by these two paths and are read through getters.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import http2.ResultItem;
import http2.ItemParser;

public class MallOrderProduct implements Parcelable, ResultItem {

    public static final Creator<MallOrderProduct> CREATOR = new Creator<MallOrderProduct>() {

        @Override
        public MallOrderProduct createFromParcel(Parcel source) {
            return new MallOrderProduct(source);
        }

        @Override
        public MallOrderProduct[] newArray(int size) {
            return new MallOrderProduct[size];
        }
    };

    public static final ItemParser jsonCreator = new ItemParser() {

        @Override
        public ResultItem parse(JSONObject obj)
                throws JSONException {
            MallOrderProduct model = new MallOrderProduct();
            // productId is a long field, but it is filled with optInt, so the JSON value is read
            // as an int first and then widened.
            model.productId = obj.optInt("product_id");
            model.title = obj.optString("title");
            model.image = obj.optString("image");
            model.price = obj.optDouble("price", 0);
            // No fallback is given here, unlike price, so a missing or non-numeric pro_num leaves
            // optDouble's NaN instead of 0.
            model.proNum = obj.optDouble("pro_num");
            model.productType = obj.optInt("product_type");
            model.saleWay = obj.optInt("sale_way");
            model.rate = obj.optInt("rate");
            model.sales = obj.optInt("sales");
            // dead_line is in seconds and is multiplied by 1000 to get milliseconds, so 90 becomes
            // 90000 ms; without the key, deadLine stays null.
            if (obj.has("dead_line")) {
                model.deadLine = new Date(obj.optLong("dead_line") * 1000);
            }
            model.origin = obj.optString("origin");
            model.spec = obj.optString("spec");
            return model;
        }
    };

    private long productId;
    private String title;
    private String image;
    private double price;
    private double proNum;
    private int productType;
    private int saleWay;
    private int rate;
    private int sales;
    private Date deadLine;
    private String origin;
    private String spec;

    public MallOrderProduct() {
    }

    private MallOrderProduct(Parcel source) {
        readFromParcel(source);
    }

    public long getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public double getPrice() {
        return price;
    }

    public double getProNum() {
        return proNum;
    }

    public int getProductType() {
        return productType;
    }

    public int getSaleWay() {
        return saleWay;
    }

    public int getRate() {
        return rate;
    }

    public int getSales() {
        return sales;
    }

    public Date getDeadLine() {
        return deadLine;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format, and readFromParcel reads the same sequence, so adding
        // or reordering a field must be done in both methods.
        dest.writeLong(productId);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeDouble(price);
        dest.writeDouble(proNum);
        dest.writeInt(productType);
        dest.writeInt(saleWay);
        dest.writeInt(rate);
        dest.writeInt(sales);

        // write deadLine
        if (deadLine == null) {
            dest.writeLong(0);
        } else {
            dest.writeLong(deadLine.getTime());
        }

        dest.writeString(origin);
        dest.writeString(spec);
    }

    private void readFromParcel(Parcel source) {
        productId = source.readLong();
        title = source.readString();
        image = source.readString();
        price = source.readDouble();
        proNum = source.readDouble();
        productType = source.readInt();
        saleWay = source.readInt();
        rate = source.readInt();
        sales = source.readInt();

        // read deadLine
        long deadLineTime = source.readLong();
        // Any value of 0 or less becomes null, including a real Date at or before the epoch.
        if (deadLineTime > 0) {
            deadLine = new Date(deadLineTime);
        } else {
            deadLine = null;
        }

        origin = source.readString();
        spec = source.readString();
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }
}
