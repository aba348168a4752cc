/*
 * Persists session data in one private SharedPreferences file and mirrors much of it in static
 * fields, so all instances share the same in-memory values. Setters update the cache and then
 * write with commit, which blocks until the disk write ends; getters return the cached value when
 * one is set and otherwise read and parse the stored string. The login user and its number are
 * stored as JSON encrypted to hex with AesHexCrypto's default key. Regions, ads and service URLs
 * are stored as plain JSON, and custom values use prefixed keys.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util.JsonHelper;
import app.util2.AesHexCrypto;
import app.util2.JsonCodec;

import com.garnevex.chop.model.AdvInfo;
import com.garnevex.chop.model.Region;
import com.garnevex.chop.model.ServiceUrls;
import com.garnevex.chop.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SharedPreferenceStore implements PreferenceStore {
    private static final String PREFS_NAME = "chaichewang";
    private static final String KEY_LOGIN_USER = "loginuser";
    private static final String KEY_LOGIN_USER_NUMBER = "loginusernumber";
    private static final String KEY_WX_NICK_NAME = "wxNickName";
    private static final String KEY_WX_ICON_URL = "wxIconUrl";
    private static final String KEY_CURRENT_REGION = "currentPosition";
    private static final String KEY_ACTUAL_REGION = "actualPosition";
    private static final String KEY_ADV_INFO = "advinfo";
    private static final String KEY_OUT_SIDE_URL_INFO = "outSideUrlInfo";
    private static final String KEY_CURRENT_INDEX = "currentIndex";
    private static final String KEY_CURRENT_MALL_INDEX = "currentMallIndex";
    private static final String KEY_SHOPPING_CAR_INDEX = "shoppingCarIndex";
    /**
     * The prefix keeps a caller's custom key such as "loginuser" from overwriting the built-in
     * entry of the same name.
     */
    private static final String KEY_CUSTOM_SETTINGS_PREFIX = "customsttings_";

    protected final SharedPreferences preferences;
    protected final Context context;

    private static volatile String[] cachedStrings = new String[2];

    private static volatile Region cachedCurrentRegion = null;
    private static volatile Region cachedActualRegion = null;

    /**
     * -1 marks an index cache as empty, so a stored -1 is never served from memory and is re-read
     * from preferences on each call.
     */
    private static volatile int cachedCurrentIndex = -1;
    private static volatile int cachedMallIndex = -1;
    private static volatile int cachedShoppingCarIndex = -1;

    private static volatile ArrayList<AdvInfo> cachedAdvInfos = null;
    private static volatile ServiceUrls cachedOutSideUrlInfo = null;

    /**
     * Both maps cache values by their prefixed key, including the defaults for keys never stored,
     * so an absent key is read from preferences only once.
     */
    private static final Map<String, String> customStringCache = new HashMap<>();
    private static final Map<String, Integer> customIntCache = new ConcurrentHashMap<>();

    public SharedPreferenceStore(Context context) {
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.context = context;
    }

    @Override
    public String getLoginUserNumber() {
        // Returns null when no number was ever saved; otherwise the hex string is decrypted with
        // the same default key that saveLoginUser used.
        String encrypted = preferences.getString(KEY_LOGIN_USER_NUMBER, null);
        String result = null;
        if (encrypted != null) {
            result = AesHexCrypto.decryptHexWithKey(AesHexCrypto.getDefaultKey(), encrypted);
        }
        return result;
    }

    @Override
    public User getLoginUser() {
        String encrypted = preferences.getString(KEY_LOGIN_USER, null);
        if (encrypted == null) {
            return null;
        }
        String json = AesHexCrypto.decryptHexWithKey(AesHexCrypto.getDefaultKey(), encrypted);
        // A null decryption result returns null before JSON parsing is tried.
        if (json == null) {
            return null;
        }
        User user = null;
        // A JSON parse failure is printed and yields null, which callers see the same way as a
        // logged-out state.
        try {
            user = JsonCodec.fromJson(User.class, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    @Override
    public void saveLoginUser(User user) {
        SharedPreferences.Editor editor = preferences.edit();
        if (user != null) {
            String json = null;
            try {
                json = JsonCodec.toJson(user);
                json = AesHexCrypto.encryptToHexWithKey(AesHexCrypto.getDefaultKey(), json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null result here skips the write entirely, leaving any earlier stored user in
            // place.
            if (json == null) {
                return;
            }
            editor.putString(KEY_LOGIN_USER, json);
            // The number is written only when present, so a user without one keeps the previously
            // stored number.
            if (!TextUtils.isEmpty(user.getTelNumber())) {
                editor.putString(KEY_LOGIN_USER_NUMBER,
                        AesHexCrypto.encryptToHexWithKey(AesHexCrypto.getDefaultKey(), user.getTelNumber()));
            }
        } else {
            // Clearing removes only the user entry; the stored number stays, so getLoginUserNumber
            // still returns the last value after logout.
            editor.remove(KEY_LOGIN_USER);
        }
        // commit writes synchronously, so the saved user is on disk when this method returns.
        editor.commit();
    }

    @Override
    public void setCurrentRegion(Context context, Region area) {
        SharedPreferences.Editor editor = preferences.edit();
        // The cache is set before serialization, so a serialization exception still leaves the new
        // region in memory.
        cachedCurrentRegion = area;
        try {
            editor.putString(KEY_CURRENT_REGION, JsonHelper.getInstance().toJson(area));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Region getCurrentRegion(Context context) {
        // Only a value passed to setCurrentRegion fills the cache; a region parsed here is
        // returned but not cached, so each call re-parses until a set.
        if (cachedCurrentRegion != null) {
            return cachedCurrentRegion;
        }
        String json = preferences.getString(KEY_CURRENT_REGION, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                return JsonHelper.getInstance().fromJson(json, Region.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void setActualRegion(Context context, Region region) {
        SharedPreferences.Editor editor = preferences.edit();
        cachedActualRegion = region;
        try {
            editor.putString(KEY_ACTUAL_REGION, JsonHelper.getInstance().toJson(region));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Region getActualRegion(Context context) {
        // Same rule as getCurrentRegion: an empty or missing string yields null, and a parsed
        // region is not cached.
        if (cachedActualRegion != null) {
            return cachedActualRegion;
        }
        String json = preferences.getString(KEY_ACTUAL_REGION, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JsonHelper.getInstance().fromJson(json, Region.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void setCurrentIndex(Context context, int index) {
        // Cache first, then disk; passing -1 stores -1 but leaves the cache empty, so later reads
        // fall through to preferences.
        cachedCurrentIndex = index;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_CURRENT_INDEX, index);
        editor.commit();
    }

    @Override
    public int getCurrentIndex() {
        if (cachedCurrentIndex != -1) {
            return cachedCurrentIndex;
        }
        // With the cache empty the stored value is read, defaulting to 1 when nothing was saved;
        // for example, a fresh install returns 1.
        return preferences.getInt(KEY_CURRENT_INDEX, 1);
    }

    @Override
    public int getMallIndex(Context context) {
        if (cachedMallIndex != -1) {
            return cachedMallIndex;
        }
        // The mall index follows the current-index rules and also defaults to 1.
        return preferences.getInt(KEY_CURRENT_MALL_INDEX, 1);
    }

    @Override
    public void setMallIndex(Context context, int index) {
        cachedMallIndex = index;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_CURRENT_MALL_INDEX, index);
        editor.commit();
    }

    @Override
    public int getShoppingCarIndex(Context context) {
        if (cachedShoppingCarIndex != -1) {
            return cachedShoppingCarIndex;
        }
        // Unlike the other indexes, the default here is -1, matching the value that
        // setShoppingCarIndex uses to clear the key.
        return preferences.getInt(KEY_SHOPPING_CAR_INDEX, -1);
    }

    @Override
    public void setShoppingCarIndex(Context context, int index) {
        cachedShoppingCarIndex = index;
        SharedPreferences.Editor editor = preferences.edit();
        // -1 removes the key instead of storing it, so after clearing, a read finds no key and
        // returns the -1 default.
        if (index == -1) {
            editor.remove(KEY_SHOPPING_CAR_INDEX);
        } else {
            editor.putInt(KEY_SHOPPING_CAR_INDEX, index);
        }
        editor.commit();
    }

    @Override
    public void setWxUserInfo(Context context, User user) {
        SharedPreferences.Editor editor = preferences.edit();
        if (user != null) {
            // The remark and introduction fields carry the values for these two keys, and
            // getWxUserInfo puts them back into the same fields.
            editor.putString(KEY_WX_NICK_NAME, user.getRemark());
            editor.putString(KEY_WX_ICON_URL, user.getIntroduction());
        } else {
            // A null user blanks both values rather than removing them, which reads back the same
            // as never set because the getter defaults to empty.
            editor.putString(KEY_WX_NICK_NAME, "");
            editor.putString(KEY_WX_ICON_URL, "");
        }
        editor.commit();
    }

    @Override
    public User getWxUserInfo(Context context) {
        // Always returns a new User, never null; only remark and introduction are filled, with
        // empty strings when absent.
        User user = new User();
        user.setRemark(preferences.getString(KEY_WX_NICK_NAME, ""));
        user.setIntroduction(preferences.getString(KEY_WX_ICON_URL, ""));
        return user;
    }

    @Override
    public ArrayList<AdvInfo> getAdvInfos(Context context) {
        try {
            if (cachedAdvInfos != null) {
                return cachedAdvInfos;
            }
            String serialized = preferences.getString(KEY_ADV_INFO, null);
            if (!TextUtils.isEmpty(serialized)) {
                try {
                    // The anonymous TypeToken subclass carries the full ArrayList<AdvInfo> type
                    // past erasure so elements are built as AdvInfo; the parsed list is returned
                    // but not cached.
                    return (ArrayList<AdvInfo>) JsonHelper.getInstance().fromJson(serialized,
                            new com.google.gson.reflect.TypeToken<ArrayList<AdvInfo>>() {
                            }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void setAdvInfos(Context context, ArrayList<AdvInfo> items) {
        // The list is held by reference, so the caller's later changes to it show in the cache; a
        // serialization failure is ignored after the cache is already updated.
        cachedAdvInfos = items;
        SharedPreferences.Editor editor = preferences.edit();
        try {
            String value = JsonHelper.getInstance().toJson(items);
            editor.putString(KEY_ADV_INFO, value);
            editor.commit();
        } catch (Exception ignored) {

        }
    }

    @Override
    public ServiceUrls getOutSideUrlInfo(Context context) {
        try {
            if (cachedOutSideUrlInfo != null) {
                return cachedOutSideUrlInfo;
            }
            String serialized = preferences.getString(KEY_OUT_SIDE_URL_INFO, null);
            if (!TextUtils.isEmpty(serialized)) {
                try {
                    return JsonHelper.getInstance().fromJson(serialized, ServiceUrls.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void setOutSideUrlInfo(Context context, ServiceUrls item) {
        // Cached before serializing; any exception from serialization or commit is swallowed
        // without a trace.
        cachedOutSideUrlInfo = item;
        SharedPreferences.Editor editor = preferences.edit();
        try {
            String value = JsonHelper.getInstance().toJson(item);
            editor.putString(KEY_OUT_SIDE_URL_INFO, value);
            editor.commit();
        } catch (Exception ignored) {

        }
    }

    @Override
    public void setCustomInt(String key, int val) {
        String fullKey = KEY_CUSTOM_SETTINGS_PREFIX + key;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(fullKey, val);
        // Disk is written before the cache, so a concurrent reader may see the old cached value
        // until the put below.
        editor.commit();
        synchronized (customIntCache) {
            customIntCache.put(fullKey, val);
        }
    }

    @Override
    public int getCustomInt(String key) {
        String fullKey = KEY_CUSTOM_SETTINGS_PREFIX + key;
        int val;
        // This unlocked first check is read outside the lock on a concurrent map; the second check
        // inside the lock avoids loading the same key twice.
        if (customIntCache.containsKey(fullKey)) {
            // Unboxing cannot meet null here, because only ints are ever put into this map.
            val = customIntCache.get(fullKey);
        } else {
            synchronized (customIntCache) {
                if (customIntCache.containsKey(fullKey)) {
                    val = customIntCache.get(fullKey);
                } else {
                    // An unset key reads as -1 and that -1 is cached, so a value later written to
                    // the same preference other than through setCustomInt is not seen here.
                    val = preferences.getInt(fullKey, -1);
                    customIntCache.put(fullKey, val);
                }
            }
        }
        return val;
    }

    @Override
    public void setCustomString(String key, String val) {
        String fullKey = KEY_CUSTOM_SETTINGS_PREFIX + key;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(fullKey, val);
        editor.commit();
        synchronized (customStringCache) {
            customStringCache.put(fullKey, val);
        }
    }

    @Override
    public String getCustomString(String key) {
        String fullKey = KEY_CUSTOM_SETTINGS_PREFIX + key;
        String val;
        // containsKey is also true for a cached null, so a key missing on disk is looked up only
        // once and then served as null.
        if (customStringCache.containsKey(fullKey)) {
            val = customStringCache.get(fullKey);
        } else {
            synchronized (customStringCache) {
                if (customStringCache.containsKey(fullKey)) {
                    val = customStringCache.get(fullKey);
                } else {
                    val = preferences.getString(fullKey, null);
                    customStringCache.put(fullKey, val);
                }
            }
        }
        return val;
    }
}
