/*
 * Static helpers for the app's screens: builders of explicit Intents that carry product, store and
 * user ids to detail and list Activities under shared extra keys, small Android wrappers for
 * closing cursors and databases, reading channel metadata and showing toasts, date and
 * relative-time formatting, and regex validators for prices, bank cards, names, phones and emails.
 * Two static fields keep state across calls: lastClickTime for the double-click guard and
 * channelCache for the channel lookup. Receiving Activities must read the same extra keys these
 * methods write, such as INTENT_PRODUCT_ID, INTENT_TYPE and INTENT_UID.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import com.garnevex.chop.R;
import com.garnevex.chop.model.StoreDetail;
import com.garnevex.chop.ui.StoreDetailActivity;
import com.garnevex.chop.ui.WebActivity;
import com.garnevex.chop.ui.home.wholecar.WholeChopDetailsActivity;
import com.garnevex.chop.ui.home.chop.ChopBidListActivity;
import com.garnevex.chop.ui.home.chop.ChopPriceDetailsActivity;
import com.garnevex.chop.ui.home.component.ComponentDetailsActivity;
import com.garnevex.chop.ui.home.component.PublishComponentDetailsActivity;
import com.garnevex.chop.ui.home.waste.PublishWasteDetailsActivity;
import com.garnevex.chop.ui.home.waste.WasteBidDetailsActivity;
import com.garnevex.chop.ui.home.waste.WasteBidListActivity;
import com.garnevex.chop.ui.tab.MainActivity;
import com.garnevex.chop.ui.user.MyPublishListActivity;

import app.api.ApiClient;
import app.chop.helper.DateTextCache;
import app.chop.helper.StringCache;
import app.chop.helper.SessionResolver;
import app.session.UserSession;
import app.util2.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

	/**
	 * Time in ms of the last click isDoubleClick accepted; it starts at 0, so the first call is
	 * never a double click.
	 */
	private static long lastClickTime;

	/**
	 * Channel read once from manifest metadata; volatile so other threads see the stored value. If
	 * the lookup returns null, the field stays null and the next call reads the metadata again.
	 */
	private volatile static String channelCache = null;

	public static void openIndustryInfo(Activity myActivity, int id) {
		// The id is appended as decimal text to the resolved web URL, so id 42 adds "42" at the
		// end; the same id also goes to WebActivity.
		String url = ApiClient.toWebUrl(myActivity
				.getString(R.string.url_home_info)).concat(String.valueOf(id));
		WebActivity.startWithType(myActivity,
				myActivity.getString(R.string.industry_info),
				url, true, id);
	}

	public static void startMyPublishList(Context context, int type) {
		Intent intent = new Intent(context, MyPublishListActivity.class);
		// 1 selects "chop", 2 selects "component", and every other value, including 0 or
		// negatives, falls through to "waste".
		if (type == 1) {
			intent.putExtra("contant_type", "chop");
		} else if (type == 2) {
			intent.putExtra("contant_type", "component");
		} else {
			intent.putExtra("contant_type", "waste");
		}
		context.startActivity(intent);
	}

	public static void refreshMainActivity(Context context) {
		MainActivity mainActivity = null;
		// Only a MainActivity context switches to the store tab; any other context is ignored
		// without error.
		if (context instanceof MainActivity) {
			mainActivity = (MainActivity) context;
			if (mainActivity != null) {
				mainActivity.selectStoreTab();
			}
		}
	}

	public static Context toAppContext(Context context) {
		// A null context passes through as null, so callers can hand in an optional context.
		if (context == null) {
			return null;
		}
		return context.getApplicationContext();
	}

	public static String getChannel(Context context) {
		if (channelCache != null) {
			return channelCache;
		}
		channelCache = ToastUtil.getMetaData(context, "CCW_CHANNEL");
		return channelCache;
	}

	public static void closeCursor(Cursor cursor) {
		// Null or already-closed cursors are skipped, and close failures are printed rather than
		// rethrown, so this can run in a finally block.
		if (cursor != null && !cursor.isClosed()) {
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeDatabase(SQLiteDatabase database) {
		// Same rule as closeCursor: null or closed databases are skipped and close exceptions are
		// only printed.
		if (database != null && database.isOpen()) {
			try {
				database.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void clearCaches(Context context) {
		ApiClient.buildCommonHeaders(context);
		StringCache.clear();
		DateTextCache.clear();
	}

	public static void startStoreDetailForResult(Activity context, int id,
			int type, int requestCode) {
		// Store id and type go as separate int extras, and the result comes back to the caller's
		// onActivityResult under requestCode.
		Intent intent = new Intent(context, StoreDetailActivity.class);
		intent.putExtra("INTENT_STOREID", id);
		intent.putExtra("INTENT_TYPE", type);
		context.startActivityForResult(intent, requestCode);
	}

	public static void startStoreDetailWithType(Context context,
			StoreDetail storeDetail, int type) {
		Intent intent = new Intent(context, StoreDetailActivity.class);
		// Unlike startStoreDetail, the parcel and the type are nested in a Bundle under "BUNDLE",
		// so the receiver must unwrap that bundle to read them.
		Bundle bundle = new Bundle();
		bundle.putParcelable("INTENT_TYPE_PAR", storeDetail);
		bundle.putInt("INTENT_TYPE", type);
		intent.putExtra("BUNDLE", bundle);
		context.startActivity(intent);
	}

	public static void startStoreDetail(Context context, StoreDetail storeDetail) {
		// A null store shows the no-store toast and starts nothing.
		if (storeDetail == null) {
			ToastUtil.showToast(context, R.string.no_store);
			return;
		}
		Intent intent = new Intent(context, StoreDetailActivity.class);
		intent.putExtra("INTENT_TYPE_PAR", storeDetail);
		// The current session's user id is also sent as an int under INTENT_UID.
		intent.putExtra("INTENT_UID",
				UserSession.getUserIdAsInt(SessionResolver.getSession(context)));
		context.startActivity(intent);
	}

	public static void startMainActivity(Context context, int type) {
		Intent i = new Intent(context, MainActivity.class);
		i.putExtra("INTENT_TYPE", type);
		context.startActivity(i);
	}

	public static void startProductActivity(Context act, Class<?> cls,
			long productId) {
		// The id goes as a long extra, so the receiving Activity must read it with getLongExtra.
		Intent intent = new Intent(act, cls);
		intent.putExtra("INTENT_PRODUCT_ID", productId);
		act.startActivity(intent);
	}

	public static void startProductActivityWithUid(Context act, Class<?> cls,
			long productId, int uid) {
		Intent intent = new Intent(act, cls);
		intent.putExtra("INTENT_PRODUCT_ID", productId);
		intent.putExtra("INTENT_UID", uid);
		act.startActivity(intent);
	}

	public static void openProductByType(Context act, long productId, int type,
			int uid) {
		// Types 0 and 1 open bid lists and pass uid; 2 and 3 open publish detail screens without
		// uid; any other type starts nothing.
		if (type == 0) {
			startProductActivityWithUid(act, ChopBidListActivity.class,
					productId, uid);
		} else if (type == 1) {
			startProductActivityWithUid(act, WasteBidListActivity.class,
					productId, uid);
		} else if (type == 2) {
			startProductActivity(act, PublishWasteDetailsActivity.class,
					productId);
		} else if (type == 3) {
			startProductActivity(act, PublishComponentDetailsActivity.class,
					productId);
		}
	}

	public static void startProductDetailForResult(Activity act, long productId,
			int contantType, int type, int requestCode) {
		Class<?> cls = null;
		// contantType 1 splits on type: 2 opens the whole-chop detail and any other value the
		// price detail; 2 and 3 open component and waste-bid detail; other values return before
		// any Intent is built.
		if (contantType == 1) {
			if (type == 2) {
				cls = WholeChopDetailsActivity.class;
			} else {
				cls = ChopPriceDetailsActivity.class;
			}
		} else if (contantType == 2) {
			cls = ComponentDetailsActivity.class;
		} else if (contantType == 3) {
			cls = WasteBidDetailsActivity.class;
		} else {
			return;
		}

		Intent intent = new Intent(act, cls);
		intent.putExtra("INTENT_PRODUCT_ID", productId);
		act.startActivityForResult(intent, requestCode);
	}

	public static void startProductDetailWithType(Activity act, String type,
			long productId, int contantType, int height, int requestCode) {
		Class<?> cls = null;
		// Same screen choice as startProductDetailForResult, but height takes the place of type
		// for the chop split, and the string type is forwarded under "contant_type".
		if (contantType == 1) {
			if (height == 2) {
				cls = WholeChopDetailsActivity.class;
			} else {
				cls = ChopPriceDetailsActivity.class;
			}
		} else if (contantType == 2) {
			cls = ComponentDetailsActivity.class;
		} else if (contantType == 3) {
			cls = WasteBidDetailsActivity.class;
		} else {
			return;
		}

		Intent intent = new Intent(act, cls);
		intent.putExtra("contant_type", type);
		intent.putExtra("INTENT_PRODUCT_ID", productId);
		act.startActivityForResult(intent, requestCode);
	}

	public static boolean isDoubleClick() {
		boolean dbClick = false;
		long nowTime = System.currentTimeMillis();
		// Only gaps strictly between 0 and 2000 ms count. A true result leaves lastClickTime
		// unchanged, so the window runs from the last accepted click: clicks at t, t+1500 and
		// t+2500 ms give false, true, false. A zero or negative gap is treated as a new click and
		// recorded.
		if (0 < (nowTime - lastClickTime)
				&& (nowTime - lastClickTime) < 2000L) {
			dbClick = true;
		} else {
			lastClickTime = nowTime;
		}
		return dbClick;
	}

	public static void showNetworkError(Context context) {
		ToastUtil.showToast(context, R.string.network_error);
	}

	public static int parseDealType(Context ctx, String dealName) {
		int dealType = -1;
		if (!TextUtils.isEmpty(dealName)) {
			// Compares against the exact localized labels from resources: against_deal gives 2,
			// dian_deal 3, dutchAction 1, priceTranslate 0; an empty name or any other text gives
			// -1.
			if (dealName.equals(ctx.getString(R.string.against_deal))) {
				dealType = 2;
			} else if (dealName.equals(ctx.getString(R.string.dian_deal))) {
				dealType = 3;
			} else if (dealName.equals(ctx.getString(R.string.dutchAction))) {
				dealType = 1;
			} else if (dealName.equals(ctx.getString(R.string.priceTranslate))) {
				dealType = 0;
			}
		}

		return dealType;
	}

	/**
	 * 格式化时间>>>> 1(day)2(day)前 1(hour)2(hour)前 1(minute)2(minute)前 刚刚
	 * 
	 * @param timeAgo
	 *            时间（秒）
	 * */
	public static String formatTimeAgo(Context ctx, int timeAgo) {
		String text;
		// Thresholds are strict and counts are truncated: exactly 86400 s falls into the hour
		// branch and shows 24 hours, 7200 s gives "2" plus the hours and before-time strings, 90 s
		// gives 1 minute, and 60 s or less, negatives included, gives the just-now text.
		if (timeAgo > 24 * 3600) {
			text = String.valueOf(timeAgo / (24 * 3600))
					+ ctx.getString(R.string.day)
					+ ctx.getString(R.string.beforeTime);
		} else if (timeAgo > 60 * 60) {
			text = String.valueOf(timeAgo / (60 * 60))
					+ ctx.getString(R.string.hours)
					+ ctx.getString(R.string.beforeTime);
		} else if (timeAgo > 60) {
			text = String.valueOf(timeAgo / (60))
					+ ctx.getString(R.string.minutes)
					+ ctx.getString(R.string.beforeTime);
		} else {
			text = String.valueOf(ctx.getString(R.string.justNow));
		}
		return text;
	}

	/**
	 * 判断是否与今天为同一天
	 * */
	public static boolean isSameDay(Date date) {
		// 只比较日期，忽略时间
		Calendar today = Calendar.getInstance(); // 今天
		Calendar otherDay = Calendar.getInstance();
		otherDay.setTime(date);

		// Era, year and day of year must all match in the default time zone; the era check stops
		// equal year numbers from different eras from matching.
		int era = today.get(Calendar.ERA) - otherDay.get(Calendar.ERA);
		int x = today.get(Calendar.YEAR) - otherDay.get(Calendar.YEAR);
		int y = today.get(Calendar.DAY_OF_YEAR)
				- otherDay.get(Calendar.DAY_OF_YEAR);
		if (era == 0 && x == 0 && y == 0) {
			return true;
		}

		return false;
	}

	/**
	 * 根据Date生成yyyy-MM-dd格式的字符串
	 * */
	public static String formatDate(Date date) {
		// A new SimpleDateFormat per call means no formatter instance is shared between threads;
		// the default time zone and locale apply.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = sdf.format(date);
		return dateString;
	}

	/**
	 * 根据Date生成yyyy-MM-dd HH:mm:ss格式的字符串
	 */
	public static String formatDateTime(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = sdf.format(date);
		return dateString;
	}

	/**
	 * 根据Date生成时间(HH:mm)或者日期(yyyy-MM-dd)格式的字符串
	 * */
	public static String formatDateOrTime(Date date) {
		if (date == null) {
			throw new IllegalArgumentException("date is null");
		}

		if (isSameDay(date)) {
			// In the yyyy-MM-dd HH:mm:ss output, characters 11 to 15 are HH:mm, so dates from
			// today show only hour and minute.
			return formatDateTime(date).substring(11, 16);
		} else {
			return formatDate(date);
		}
	}

	/**
	 * 是否是合法的金额
	 * */
	public static boolean isValidPrice(String price) {
		// The integer part is 0 or 1 to 10 digits without a leading zero, with at most two
		// decimals: "0.5" and "12.34" match, "012", "1." and "1.234" do not.
		Pattern pattern = Pattern
				.compile("^(([1-9]\\d{0,9})|0)(\\.\\d{1,2})?$");
		Matcher matcher = pattern.matcher(price);
		return matcher.matches();
	}

	/**
	 * 是否是合法的银行卡号
	 */
	public static boolean isValidBankCard(String card) {
		// Exactly 16 or 19 digits, with no spaces or separators.
		Pattern pattern = Pattern.compile("^(\\d{16}|\\d{19})$");
		Matcher matcher = pattern.matcher(card);
		return matcher.matches();
	}

	/**
	 * 是否是合法的真实姓名 1、真实姓名不可以为空 2、真实姓名必须为汉字或英文字母组成
	 * */
	public static boolean isValidName(String name) {
		// 格式验证
		Pattern p = Pattern.compile("^([\\u4e00-\\u9fa5]+|[a-zA-Z]+(\\s[a-zA-Z]+)*\\s?)$");
		// Either only characters from U+4E00 to U+9FA5, or Latin words separated by single spaces
		// with one optional trailing space; mixed scripts, double spaces and an empty string fail,
		// so "Ab Cd" passes and "Ab  Cd" fails.
		Matcher m = p.matcher(name);
		return m.matches();
	}

	/**
	 * 是否是合法的手机号
	 */
	public static boolean isValidPhone(String phone) {
		// Eleven digits in all: a three-digit prefix from the listed 13x, 14x, 15x, 17x and 18x
		// groups, then any eight digits.
		Pattern pattern = Pattern
				.compile("^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(17[0,3,5-8])|(18[0-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}

	/**
	 * 是否是合法的邮箱地址
	 * */
	public static boolean isValidEmail(String email) {
		// The domain must be one lowercase alphanumeric label followed by .com, .cn, .net or
		// .com.cn, so uppercase domains or an extra subdomain label fail.
		Pattern pattern = Pattern
				.compile("^[a-zA-Z0-9._%+-]+@[a-z0-9]+\\.(com|cn|net|com\\.cn)$");
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * 将时间戳（秒）格式化成yyyy/MM/dd格式的字符串，无效时返回"--"。
	 */
	public static String formatTimestamp(int time) {
		// Zero and negative seconds are treated as missing and return "--".
		if (time <= 0) {
			return "--";
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		// Multiplying by 1000L widens to long before the multiply, so large second counts do not
		// overflow int.
		String str = sdf.format(new Date(time * 1000L));

		return str;
	}

	/**
	 * 获取多少天后的日期，格式为yyyy-MM-dd
	 * */
	public static String formatDateAfterDays(int days) {
		String temp = "";

		Calendar calendar = Calendar.getInstance();
		Date currentDate = new Date();
		calendar.setTime(currentDate);

		// Adding to DAY_OF_MONTH rolls over month and year boundaries, and negative days move back
		// in time.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		temp = sdf.format(calendar.getTime());
		return temp;
	}
}
