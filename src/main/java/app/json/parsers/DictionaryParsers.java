/*
 * Turns a whole dictionary response, an object with a "result" status and a "data" array, into a
 * list of Car or CarModel records in array order. Each parser continues only when result equals
 * "success". It returns null rather than an empty list when the input is null, unsuccessful or has
 * an empty data array. Both parsers are shared constants and keep no state between calls.
 */
package app.json.parsers;

import com.garnevex.chop.model.dictionnary.Car;
import com.garnevex.chop.model.dictionnary.CarModel;

import http2.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统字典相关解析器集合
 */
public class DictionaryParsers {

	/**车系列表解析器*/
    public static final JsonParser<ArrayList<Car>> carListParser = new JsonParser<ArrayList<Car>>() {
		@Override
		public ArrayList<Car> parse(JSONObject json) throws JSONException {
            // The list stays null unless a successful response carries at least one element, so
            // callers must check for null.
            ArrayList<Car> carList = null;
            if(json != null
                    && "success".equals(json.getString("result"))) {
                JSONArray data = json.getJSONArray("data");
                if(data != null && data.length()>0) {
                    carList = new ArrayList<Car>();

                    for (int i = 0; i < data.length(); i++) {
                        // The cast throws ClassCastException if an element is not an object.
                        // categoryListParser uses getJSONObject for this, which throws
                        // JSONException instead.
                        JSONObject carSeriesObject = (JSONObject) data.get(i);
                        if(carSeriesObject != null) {
                            Car carSeries = new Car();
                            if(carSeriesObject.has("id")){
                                carSeries.setId(carSeriesObject.getInt("id"));
                            }
                            if(carSeriesObject.has("parent_id")){
                                // parent_id is stored through setQuantity, image_url through
                                // setModel and first_py through setAlphaText, so readers of a Car
                                // must look for these values in those fields.
                                carSeries.setQuantity(carSeriesObject.getInt("parent_id"));
                            }
                            if(carSeriesObject.has("name")){
                                carSeries.setName(carSeriesObject.getString("name"));
                            }
                            if(carSeriesObject.has("first_py")){
                                carSeries.setAlphaText(carSeriesObject.getString("first_py"));
                            }
                            if(carSeriesObject.has("image_url")){
                                carSeries.setModel(carSeriesObject.getString("image_url"));
                            }
                            carList.add(carSeries);
                        }
                    }
                }
            }
            return carList;
        }
    };
    
    /**分类树解析器*/
    public static final JsonParser<ArrayList<CarModel>> categoryListParser = new JsonParser<ArrayList<CarModel>>() {
    	@Override
    	public ArrayList<CarModel> parse(JSONObject json) throws JSONException {
    		// This has the same contract as carListParser: it needs "success", throws when result
    		// or data is missing, and returns null for an empty array.
    		if (json != null && "success".equals(json.getString("result"))) {
    			JSONArray data = json.getJSONArray("data");
    			if (data != null && data.length() > 0) {
    				ArrayList<CarModel> list = new ArrayList<CarModel>();
    				for (int i = 0; i < data.length(); i++) {
    					JSONObject jo = data.getJSONObject(i);
    					if (jo != null) {
    						CarModel cat = new CarModel();
    						if (jo.has("cat_id")) {cat.setId(jo.getInt("cat_id")); }
    						// The category keys map onto CarModel fields: cat_fid goes to year,
    						// cat_name to make, cat_pic to series, cat_path to trim and cat_level
    						// to doors.
    						if (jo.has("cat_fid")) {cat.setYear(jo.getInt("cat_fid")); }
    						if (jo.has("cat_name")) {cat.setMake(jo.getString("cat_name")); }
    						if (jo.has("cat_pic")) { cat.setSeries(jo.getString("cat_pic")); }
    						if (jo.has("cat_path")) { cat.setTrim(jo.getString("cat_path")); }
    						if (jo.has("cat_level")) { cat.setDoors(jo.getInt("cat_level"));}
    						list.add(cat);
    					}
    				}
    	            return list;
    			}
    		}
    		return null;
    	}
    };
}
