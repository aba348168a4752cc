/*
 * Builds waste and component product detail models from one JSON object. Every field is read with
 * an opt call, so an absent key gives 0, 0L or an empty string and never throws. Unlike the
 * same-named parsers in ChopParsers, both read auction_status, and the waste parser also reads
 * delivery way, bid end time and the server's current timestamp.
 */
package app.json.parsers;

import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.WasteDetails;

import app.util.NumberUtils;

import http2.ItemParser;
import http2.ResultItem;

import org.json.JSONException;
import org.json.JSONObject;

/**通用产品详情的解析器*/
public class ProductDetailParsers {

	/**
	 * This reads no image_small, soldout, dead_line or info, unlike ChopParsers.wasteDetailParser,
	 * so a model built here leaves those fields at their defaults.
	 */
	public static final ItemParser wasteDetailParser = new ItemParser() {
		@Override
		public ResultItem parse(JSONObject object) throws JSONException {
			WasteDetails details = new WasteDetails();
			details.setProductId(object.optLong("product_id"));//商品id
			details.setUid(object.optInt("uid"));//商店id
			details.setName(object.optString("title"));//标题
			details.setPrice(NumberUtils.optPrice(object));//商品价格
			details.setQuantity(object.optInt("quantity"));//商品数量
			details.setProvince(object.optString("province"));//商品省份
			details.setCity(object.optString("city"));//商品所在城市
			details.setCounty(object.optString("county"));//商品所在地区
			details.setSaleWay(object.optString("sale_way"));//销售方式
			details.setMeasuringUnit(object.optString("measuring_unit"));//销售单位
			details.setAddress(object.optString("address"));//详细地址
			details.setSalesNum(object.optInt("sales_num"));//销售数量
			details.setGood_rate(object.optInt("good_rate"));//商品好评率
			details.setPublishTime(object.optInt("date_added"));//商品添加时间
			details.setOrigin(object.optString("origin"));//商品产地
			details.setSpecifications(object.optString("spec"));//商品规格
			details.setContractPrice(object.optString("contract_price"));//商品合同价
			details.setPremiumDiscount(object.optString("premium_discount"));//商品折价率
			details.setStatus(object.optInt("auction_status"));//商品状态
			details.setDeliveryWay(object.optInt("delivery_way"));//商品配送方式
			// date_end and cur_timestamp are stored as raw ints with no Date conversion, and a
			// missing key yields 0 for each.
			details.setBidTimeEnd(object.optInt("date_end"));//竞拍结束时间
			details.setServiceCurrentTime(object.optInt("cur_timestamp"));//服务器当前时间
			return details;
		}
	};
	
	public static final ItemParser componentDetailParser = new ItemParser() {
		@Override
		public ResultItem parse(JSONObject object) throws JSONException {
			ComponentDetails details = new ComponentDetails();
			details.setAddress(object.optString("address"));
			details.setGood_rate(object.optInt("good_rate"));
			details.setStatus(object.optInt("auction_status"));
			details.setProvince(object.optString("province"));
			details.setCity(object.optString("city"));
			details.setCounty(object.optString("county"));
			details.setDateAdded(object.optInt("date_added"));
			// The full-size image key is read here, while ChopParsers.componentDetailParser stores
			// this key as imageUrl and image_small separately.
			details.setImageUrl(object.optString("image"));
			// optString takes the server's text as is, so a price of 12 stays "12" here, whereas
			// ChopParsers.componentDetailParser turns it into "12.0".
			details.setPrice(object.optString("price"));
			// product_id is read as a long here, unlike the getInt in
			// ChopParsers.componentDetailParser.
			details.setProductId(object.optLong("product_id"));
			details.setQuantity(object.optInt("quantity"));
			details.setName(object.optString("title"));
			details.setUid(object.optInt("uid"));
			return details;
		}
	};
}
