/*
 * Converts response body text into RequestResult objects: the result first reads its own status
 * fields from the JSON, and only on success is the data set, either to what the parser produced or
 * to the raw JSONObject when no parser is given. JSON parse errors mark the result "failed"
 * instead of propagating.
 */
package http2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * a handy utility to handle the http connection related operations.
 */
class HttpConnectorHelper {
    private static final String TAG = "HttpConnectorHelper";

    private static final HttpClientHolder defaultClient = new HttpClientHolder();

    /**
     * A body not starting with "{" is marked "failed" without parsing; a JSONException also
     * marks the result "failed".
     */
    static <T> RequestResult parseResult(String body, JsonParser<T> parser, String key) {
        RequestResult result = new RequestResult();
        try {
            if (body.startsWith("{")) {
                JSONObject json = new JSONObject(body);
                result.parseJson(json);
                if (result.isSuccess()) {
                    if (parser != null) {
                        // A key whose value is an object narrows parsing to that object; a null
                        // key, or a missing or non-object value, falls back to the whole JSON.
                        JSONObject jsonResult = key != null ? json.optJSONObject(key) : null;
                        if (jsonResult != null) {
                            result.setData(parser.parse(jsonResult));
                        } else {
                            result.setData(parser.parse(json));
                        }
                    } else {
                        result.setData(json);
                    }
                }
            } else {
                result.setResult("failed");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            result.setResult("failed");
        }
        return result;
    }

    static <T> RequestResult parseList(String body, JsonParser<T> parser, String listKey) {
        RequestResult result = new RequestResult();
        try {
            JSONObject json = new JSONObject(body);
            result.parseJson(json);
            if (result.isSuccess()) {
                if (parser != null) {
                    // A missing or non-array list key yields an empty list; null items are
                    // dropped, so three entries with one null parse give a list of two. An element
                    // that is not an object throws, and the whole result becomes "failed".
                    JSONArray jsonList = json.optJSONArray(listKey);
                    if (jsonList != null) {
                        List list = new ArrayList(jsonList.length());
                        for (int i = 0; i < jsonList.length(); i++) {
                            T item = parser.parse(jsonList.getJSONObject(i));
                            if (item != null) {
                                list.add(item);
                            }
                        }
                        result.setData(list);
                    } else {
                        result.setData(new ArrayList(0));
                    }
                } else {
                    result.setData(json);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result.setResult("failed");
        }
        return result;
    }

}
