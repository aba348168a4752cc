/*
 * Pulls a single value out of a response object, plus one parser that builds a list of car types.
 * Most use opt calls and return an empty string or 0 when the key is missing. priceStringParser
 * and bidIdParser return null for a null object and throw JSONException when their key is absent.
 * All are shared constants with no state.
 */
package app.json.parsers;

import com.garnevex.chop.model.dictionnary.Car;

import http2.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**产品属性服务请求解析器*/
public class ProductFieldParsers {
	public static final JsonParser<String> productIdParser = new JsonParser<String>() {
		@Override
		public String parse(JSONObject json) throws JSONException {
			// productIdParser, productIdStringParser and productIdSecondParser behave identically:
			// each returns product_id as text, or an empty string when it is missing.
			return json.optString("product_id");
		}
		
	};
	
	public static final JsonParser<String> productIdStringParser = new JsonParser<String>() {
		@Override
		public String parse(JSONObject json) throws JSONException {
			return json.optString("product_id");
		}
	};
	
	public static final JsonParser<String> priceStringParser = new JsonParser<String>() {
		@Override
		public String parse(JSONObject jsonObject) throws JSONException {
			// A null object gives null, but a present object without "price" throws JSONException.
			return jsonObject != null ? jsonObject.getString("price") : null;
		}
	};
	
	public static final JsonParser<Integer> bidIdParser = new JsonParser<Integer>() {
		@Override
		public Integer parse(JSONObject jsonObject) throws JSONException {
			// The conditional is typed Integer, so the null branch returns null with no unboxing,
			// and the int branch is boxed.
			return jsonObject != null ? jsonObject.getInt("bid_id") : null;
		}
	};
	
	public static final JsonParser<String> productIdSecondParser = new JsonParser<String>() {
		@Override
		public String parse(JSONObject jsonObject) throws JSONException {
			return jsonObject.optString("product_id");
		}
	};
	
	public static final JsonParser<String> webUrlParser = new JsonParser<String>() {

		@Override
		public String parse(JSONObject jsonObject) throws JSONException {
			return jsonObject.optString("web_url");
		}
		
	};
	
	public static final JsonParser<String> tnParser = new JsonParser<String>() {

		@Override
		public String parse(JSONObject jsonObject) throws JSONException {
			return jsonObject.optString("tn");
		}
		
	};
	
	public static final JsonParser<Integer> existsFlagParser = new JsonParser<Integer>(){
		@Override
		public Integer parse(JSONObject jsonObject) throws JSONException {
			// A missing is_exist yields 0, which cannot be told apart from an explicit 0 sent by
			// the server.
			return jsonObject.optInt("is_exist");
		}
	};
	
	public static final JsonParser<Integer> rightsIdParser = new JsonParser<Integer>(){

		@Override
		public Integer parse(JSONObject jsonObject) throws JSONException {
			// A missing rights_id yields 0.
			return jsonObject.optInt("rights_id");
		}
		
	};
	
	public static final JsonParser<ArrayList<Car>> carTypeListParser = new JsonParser<ArrayList<Car>>() {
		
		@Override
		public ArrayList<Car> parse(JSONObject jsonObject) throws JSONException {
			
			ArrayList<Car> rightsList;
			
			// optJSONArray returns null both when car_types is missing and when it is not an
			// array.
			JSONArray array = jsonObject.optJSONArray("car_types");
			
			// Null is returned rather than an empty list, so callers must check for null.
			if (array == null || array.length() <= 0) {
				rightsList = null;
			}else{
				rightsList = new ArrayList<Car>();
				for (int i = 0; i < array.length(); i++) {
					// getJSONObject throws JSONException when an element is not an object, which
					// aborts the whole list.
					JSONObject object = array.getJSONObject(i);
					if (object != null) {
						Car rights = new Car();
						// A missing type_key gives id 0, and a missing type_name gives an empty
						// name.
						rights.setId(object.optInt("type_key"));
						rights.setName(object.optString("type_name"));
						rightsList.add(rights);
					}
				}
			}
			
			return rightsList;
		}
	};
	
	
}
