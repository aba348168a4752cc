/*
 * Turns one JSONObject into a T, or throws JSONException.
 */
package http2;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonParser<T> {
	public T parse(JSONObject json) throws JSONException;
}
