/*
 * Receives JSON objects for push and pull sync events; either handler may throw JSONException.
 */
package app.sync.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json同步监听器
 */
public interface JsonSyncListener {

    public void onPush(JSONObject json) throws JSONException;

    public void onPull(JSONObject json) throws JSONException;

}
