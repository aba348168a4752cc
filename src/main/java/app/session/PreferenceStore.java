/*
 * Contract for persisted session state: the logged-in user and its number, two regions, three
 * saved indexes, WX user fields, an ad list, service URLs, and free-form custom ints and strings
 * by key. Setters pair with getters by name, and SharedPreferenceStore implements it over
 * SharedPreferences.
 */
package app.session;

import android.content.Context;

import com.garnevex.chop.model.AdvInfo;
import com.garnevex.chop.model.Region;
import com.garnevex.chop.model.ServiceUrls;
import com.garnevex.chop.model.User;

import java.util.ArrayList;

public interface PreferenceStore {
    String getLoginUserNumber();

    User getLoginUser();

    void saveLoginUser(User user);

    void setCurrentRegion(Context context, Region area);

    Region getCurrentRegion(Context context);

    void setActualRegion(Context context, Region area);

    Region getActualRegion(Context context);

    void setCurrentIndex(Context context,int index);

    int getCurrentIndex();

    int getMallIndex(Context context);

    void setMallIndex(Context context,int index);

    int getShoppingCarIndex(Context context);

    void setShoppingCarIndex(Context context, int index);

    void setWxUserInfo(Context context, User user);

    User getWxUserInfo(Context context);

    ArrayList<AdvInfo> getAdvInfos(Context context);

    void setAdvInfos(Context context, ArrayList<AdvInfo> items);

    ServiceUrls getOutSideUrlInfo(Context context);

    void setOutSideUrlInfo(Context context, ServiceUrls items);

    /**
     * Custom keys are chosen by the caller; an implementation may prefix them, as
     * SharedPreferenceStore does, so they don't clash with its own keys.
     */
    void setCustomInt(String key, int val);

    int getCustomInt(String key);

    void setCustomString(String key, String val);

    String getCustomString(String key);
}
