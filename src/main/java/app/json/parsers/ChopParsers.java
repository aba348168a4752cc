/*
 * Holds six shared, stateless parsers, each of which turns one JSON object from a server response
 * into a goods or store details model and returns it as a ResultItem. The chop and waste parsers
 * read most fields with opt calls, so a missing key gives 0 or an empty string instead of
 * throwing. The component parsers check every key with has() before a get call. An absent key
 * there leaves that setter uncalled, but a present key of the wrong type throws JSONException and
 * ends the whole parse. No parser depends on another, so they can be called in any order.
 */
package app.json.parsers;

import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.ChopStoreDetatils;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.ComponentStoreDetails;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.model.WasteStoreDetails;

import app.util.NumberUtils;

import http2.ItemParser;
import http2.ResultItem;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析器集合类
 * 
 */
public class ChopParsers implements ResultItem{
	
	/**剁手详情解析器*/
	public static final ItemParser chopDetailParser = new ItemParser() {

		@Override
		public ResultItem parse(JSONObject object) throws JSONException {
			
			// Only the small image is guarded with has(), so a missing image_small leaves imageUrl
			// unset. Every other field below falls back to 0 or an empty string.
			ChopDetatils detatils = new ChopDetatils();
			if(object.has("image_small")){
				detatils.setImageUrl(object.getString("image_small"));//商品图片(小)路径
			}
			// product_id is read as a long here, while componentDetailParser further down reads
			// the same key with getInt.
			detatils.setProductId(object.optLong("product_id"));//商品id
			detatils.setUid(object.optInt("uid"));//商店id
			detatils.setTitle(object.optString("title"));//商品章题	
			detatils.setPrice(NumberUtils.optPrice(object));//商品价格
			
			detatils.setQuantity(object.optInt("quantity"));//商品数量
			detatils.setProvince(object.optString("province"));//商品省份
			detatils.setCity(object.optString("city"));//商品所在城市
			detatils.setCounty(object.optString("county"));//商品所在地区
			detatils.setSoldOut(object.optInt("soldout"));//热卖程度
			
			detatils.setSaleWay(object.optString("sale_way"));//销售方式
			// dead_line is stored as raw seconds here, whereas wasteDetailParser converts the same
			// key into a Date.
			detatils.setDeadLine(object.optInt("dead_line"));//可到期时间，秒为单位
			detatils.setQuantity(object.optInt("quantity"));//商品数量
			detatils.setInfo(object.optString("info"));//竞拍的推荐语
			detatils.setIsQuickPost(object.optInt("is_quick_post"));//是否支持快速发布
			detatils.setQuickPostStatus(object.optInt("quick_post_status"));//快速发布状态
			detatils.setAddDate(object.optInt("date_added"));//商品添加时间
			
			return detatils;
		}
	};
	
	/**剁手在线商店详情解析器*/
	public static final ItemParser chopStoreDetailParser = new ItemParser() {

		@Override
		public ResultItem parse(JSONObject object) throws JSONException {
			// Everything is read with opt calls, so a missing key yields 0 or an empty string and
			// parsing never stops on an absent field.
			ChopStoreDetatils detatils = new ChopStoreDetatils();
			
			detatils.setUid(object.optInt("uid"));//商铺uid
			// The server's store_id lands in the index field, kept apart from uid, which comes
			// from a different key.
			detatils.setIndex(object.optInt("store_id"));//商店id

			detatils.setLogo(object.optString("logo"));//商店标志
			detatils.setName(object.optString("name"));//商店名
			detatils.setCity(object.optString("city"));//城市
			detatils.setProvince(object.optString("province"));//省份
			detatils.setCounty(object.optString("county"));//乡镇

			detatils.setIntro(object.optString("intro"));//商店介绍
			detatils.setGoodRate(object.optInt("good_rate"));//销售品质
			detatils.setSalesCount(object.optInt("sales_num"));//销售数量
			detatils.setTel(object.optString("tel"));//商店电话
			
			return detatils;
		}
	};
	/**车配详情解析器*/
	public static final ItemParser componentDetailParser = new ItemParser() {
		@Override
		public ResultItem parse(JSONObject object) throws JSONException {
			// Each key is read only when has() finds it, so the model keeps whatever value it was
			// created with for any key the server omits.
			ComponentDetails details = new ComponentDetails();
			if(object.has("product_id")){
				// getInt accepts a numeric string such as "15", but throws JSONException when the
				// value cannot be read as a number.
				details.setProductId(object.getInt("product_id"));
			}
			if(object.has("image")){
				details.setImageUrl(object.getString("image"));//商品图片路径
			}
			if(object.has("image_small")){
				details.setSmallImageUrl(object.getString("image_small"));//商品图片(小)路径
			}
			if(object.has("title")){
				details.setName(object.getString("title"));//商品标题
			}
			if(object.has("price")){
				// The price is normalised through a double before it becomes text: 12 or "12" both
				// end up as "12.0", and 12.5 becomes "12.5".
				details.setPrice(String.valueOf(object.getDouble("price")));//商品价格
			}
			if(object.has("sales_num")){
				details.setSales_num(object.getInt("sales_num"));//商品销售量
			}
			if(object.has("quantity")){
				details.setQuantity(object.getInt("quantity"));//商品数量
			}
			if(object.has("dead_line")){
				// Seconds become milliseconds. The 1000L makes the multiplication run in long
				// arithmetic, so large second counts do not overflow int; for example, 90 becomes
				// 90000 ms.
				details.setDeadLine(new Date(object.getInt("dead_line")*1000L));//可到期时间
			}
			if(object.has("good_rate")){
				details.setGood_rate(object.getInt("good_rate"));//好评率
			}
			if(object.has("info")){
				details.setInfo(object.getString("info"));//竞拍的推荐语
			}
			if(object.has("messages")){
				// The messages count is read with getInt, so a non-numeric value throws rather
				// than defaulting to 0.
				details.setMessage(object.getInt("messages"));//站内信数量
			}

			if(object.has("date_added")){
				details.setDateAdded(object.getInt("date_added"));//商品添加时间
			}
			return details;
		}
	};
	/**车配在线商店详情解析器*/
	public static final ItemParser componentStoreDetailParser = new ItemParser() {
		@Override
		public ResultItem parse(JSONObject object) throws JSONException {
			// This uses the same has()-then-get pattern as componentDetailParser, so missing keys
			// are skipped and mistyped ones throw.
			ComponentStoreDetails details = new ComponentStoreDetails();
			if(object.has("image")){
				details.setLogo(object.getString("image"));//商店logo路径
			}
			// This runs after the "image" branch, so "logo" wins when present; otherwise the
			// image value is kept.
			details.setLogo(object.optString("logo", object.optString("image")));
			if(object.has("name")){
				details.setName(object.getString("name"));//商店名字
			}
			if(object.has("sales_num")){
				details.setSalesNum(object.getInt("sales_num"));//商店销量
			}
			if(object.has("quantity")){
				details.setQuantity(object.getInt("quantity"));//商店数量
			}
			if(object.has("province")){
				details.setProvince(object.getString("province"));//商店省份
			}
			if(object.has("tel")){
				details.setTel(object.getString("tel"));//商店电话
			}
			if(object.has("city")){
				details.setCity(object.getString("city"));//商店城市
			}
			if(object.has("county")){
				details.setCounty(object.getString("county"));//商店县
			}
			if(object.has("info")){
				details.setInfo(object.getString("info"));//商店描述
			}
			if(object.has("store_id")){
				// As in the chop store parser, store_id is stored as the index.
				details.setIndex(object.getInt("store_id"));//商店id
			}
			if(object.has("good_rate")){
				details.setGoodRate(object.getInt("good_rate"));//好评率
			}
			return details;
		}
	};
	
	/**通用废料详情解析器*/
	public static final ItemParser wasteDetailParser = new ItemParser() {
		@Override
		public ResultItem parse(JSONObject object) throws JSONException {
			// This follows chopDetailParser field for field for the shared keys, then adds
			// waste-specific fields such as unit, address, origin and pricing terms.
			WasteDetails details = new WasteDetails();
			if(object.has("image_small")){
				details.setImageUrl(object.getString("image_small"));//商品图片(小)路径
			}
			details.setProductId(object.optLong("product_id"));//商品id
			details.setUid(object.optInt("uid"));//商店id
			details.setName(object.optString("title"));//商品章题	
			details.setPrice(NumberUtils.optPrice(object));//商品价格
			
			details.setQuantity(object.optInt("quantity"));//商品数量
			details.setProvince(object.optString("province"));//商品省份
			details.setCity(object.optString("city"));//商品所在城市
			details.setCounty(object.optString("county"));//商品所在地区
			details.setSoldOut(object.optInt("soldout"));//热卖程度
			
			details.setSaleWay(object.optString("sale_way"));//销售方式
			// When dead_line is missing, optInt yields 0, so the deadline becomes Date(0), the
			// epoch, rather than null.
			details.setDeadLine(new Date(object.optInt("dead_line")*1000L));//可到期时间，秒为单位
			details.setQuantity(object.optInt("quantity"));//商品数量
			details.setInfo(object.optString("info"));//竞拍的推荐语
			details.setMeasuringUnit(object.optString("measuring_unit"));//销售单位
			
			details.setAddress(object.optString("address"));//详细地址
			details.setSalesNum(object.optInt("sales_num"));//销售数量
			details.setGood_rate(object.optInt("good_rate"));//商品好评率
			// date_added goes into publishTime as raw seconds, with no Date conversion, unlike
			// dead_line above.
			details.setPublishTime(object.optInt("date_added"));//商品添加时间
			details.setOrigin(object.optString("origin"));//商品产地
			
			
			details.setSpecifications(object.optString("spec"));//商品规格
			details.setContractPrice(object.optString("contract_price"));//商品合同价
			// contract_price and premium_discount are kept as the server's text, with no numeric
			// parsing.
			details.setPremiumDiscount(object.optString("premium_discount"));//商品折价率
			return details;
		}
	};
	
	/**通用废品在线商店详情解析器*/
	public static final ItemParser wasteStoreDetailParser = new ItemParser() {
		@Override
		public ResultItem parse(JSONObject object) throws JSONException {
			// Same opt-based reading as chopStoreDetailParser, plus a logo that can come from
			// either the logo or the image key.
			WasteStoreDetails details = new WasteStoreDetails();
			
			details.setUid(object.optInt("uid"));//商铺uid
			details.setIndex(object.optInt("store_id"));//商店id

			// Overwritten right away by "logo" on the next line when that key is present;
			// otherwise the image value is kept.
			details.setLogo(object.optString("image"));//商店标志
			details.setLogo(object.optString("logo", object.optString("image")));
			details.setName(object.optString("name"));//商店名
			details.setCity(object.optString("city"));//城市
			details.setProvince(object.optString("province"));//省份
			details.setCounty(object.optString("county"));//乡镇

			details.setIntro(object.optString("intro"));//商店介绍
			details.setGoodRate(object.optInt("good_rate"));//销售品质
			details.setSalesNum(object.optInt("sales_num"));//销售数量
			details.setTel(object.optString("tel"));//商店电话
			
			
			return details;
		}
	};
}
