package http2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser of {@link ResultItem}s from server results.
 */
public interface ItemParser extends JsonParser<Object> {
	/**
	 * The same as parse; some model builders name their entry point build.
	 */
	default Object build(JSONObject json) throws JSONException {
		return parse(json);
	}
}
