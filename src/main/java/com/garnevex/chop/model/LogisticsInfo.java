/*
 * Carries a shipment's carrier name, tracking number and list of trace entries, built from a JSON
 * object by JSON_PARSER and passed between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor handle the same three values in the same order, and CREATOR links the
 * two.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import http2.ItemParser;
import http2.ResultItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsInfo implements Parcelable, ResultItem {

    /**
     * Stays null when the JSON has no non-empty traces array; writeTypedList and
     * createTypedArrayList carry that null through a parcel.
     */
    private List<TraceInfo> traces;
    
    private String expressCompany;    
    private String expressNo;

    public List<TraceInfo> getTraces() {
        return traces;
    }

    public void setTraces(List<TraceInfo> traces) {
        this.traces = traces;
    }

    public String getExpressCompany() {
        return expressCompany;
    }

    public void setExpressCompany(String expressCompany) {
        this.expressCompany = expressCompany;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public void setExpressNo(String expressNo) {
        this.expressNo = expressNo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(traces);
        dest.writeString(expressCompany);
        dest.writeString(expressNo);
    }

    public static final ItemParser JSON_PARSER = new ItemParser() {
        
        @Override
        public ResultItem parse(JSONObject jsonObject) throws JSONException {
            LogisticsInfo logisticInfo = new LogisticsInfo();
            // optString yields an empty string, not null, for an absent key, so both text fields
            // are non-null after parsing.
            logisticInfo.setExpressCompany(jsonObject.optString("express_company"));
            logisticInfo.setExpressNo(jsonObject.optString("express_no"));
            if (jsonObject.has("traces")) {
                // getJSONArray throws JSONException when traces exists but is not an array, and
                // that exception leaves parse.
                JSONArray trace = jsonObject.getJSONArray("traces");
                if (trace != null && trace.length() > 0) {
                    List<TraceInfo> traces = new ArrayList<TraceInfo>();
                    // traces are taken in reverse order
                    for (int i = trace.length() - 1; i >= 0 ; i--) {
                        // Walking from the last index down to 0 flips the server order, so an
                        // array [A, B, C] yields the list [C, B, A]. The cast throws
                        // ClassCastException for any element that is not a JSON object.
                        JSONObject obj = (JSONObject) trace.get(i);
                        TraceInfo rowInfo = new TraceInfo();
                        rowInfo.setAcceptStation(obj.optString("AcceptStation"));
                        rowInfo.setAcceptTime(obj.optString("AcceptTime"));
                        rowInfo.setRemark(obj.optString("Remark"));
                        traces.add(rowInfo);
                    }
                    logisticInfo.setTraces(traces);
                }
            }
            return logisticInfo;
        }
    };
    
    public static final Parcelable.Creator<LogisticsInfo> CREATOR = new Parcelable.Creator<LogisticsInfo>() {

        @Override
        public LogisticsInfo createFromParcel(Parcel source) {
            return new LogisticsInfo(source);
        }

        @Override
        public LogisticsInfo[] newArray(int size) {
            return new LogisticsInfo[size];
        }
    };
    
    public LogisticsInfo() {
        
    }
    
    /**
     * Reads in the order writeToParcel writes: traces first, then the company, then the number.
     */
    protected LogisticsInfo(Parcel in) {
        traces = in.createTypedArrayList(TraceInfo.CREATOR);
        expressCompany = in.readString();
        expressNo = in.readString();
    }
}
