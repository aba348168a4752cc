/*
 * Acts as the content table handler for the cloud contact table. Whatever the URI, it names the
 * TB_COULDCONTACT table. It reports "cloudcontacts" as its base path, which is the string
 * CloudDatabaseSchema.getTableHandler matches to create it.
 */
package app.contact;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import hk.taldazo.common.data.ContentTableHandler;

/**
 * 云联系人表的代理类
 */
public class CloudContactsTable extends ContentTableHandler{

    public static final String TABLE_PATH = "cloudcontacts";

    @Override
    public String getTableName(Uri uri) {
        // The uri is not consulted, so item and directory URIs resolve to the same table.
        return CloudDatabaseSchema.TABLE_CLOUD_CONTACT;
    }

    /**
     * Built once when the class loads and shared by every instance.
     */
    private static final Map<String, String> PROJECTION_MAP = buildProjectionMap();

    static Map<String, String> buildProjectionMap()
    {
        // Each listed column maps to itself. The sort_key column and the twelve extension columns
        // of the table are not listed.
        Map<String, String> map = new HashMap<String, String>();
        map.put(ContactEntry.Columns._ID, ContactEntry.Columns._ID);
        map.put(ContactEntry.Columns.CLOUD_USER_NUMBER, ContactEntry.Columns.CLOUD_USER_NUMBER);
        map.put(ContactEntry.Columns.USERNAME , ContactEntry.Columns.USERNAME );
        map.put(ContactEntry.Columns.LOOKUP_KEY, ContactEntry.Columns.LOOKUP_KEY);
        map.put(ContactEntry.Columns.CONTACT_ID, ContactEntry.Columns.CONTACT_ID);
        map.put(ContactEntry.Columns.SPELL_CHAR, ContactEntry.Columns.SPELL_CHAR);
        map.put(ContactEntry.Columns.PHONE , ContactEntry.Columns.PHONE );

        map.put(ContactEntry.Columns.LAST_MESSAGE, ContactEntry.Columns.LAST_MESSAGE);
        map.put(ContactEntry.Columns.LAST_CHAT_TIME, ContactEntry.Columns.LAST_CHAT_TIME);
        map.put(ContactEntry.Columns.UNREAD_MESSAGE_COUNT, ContactEntry.Columns.UNREAD_MESSAGE_COUNT);

        return map;
    }

    @Override
    protected Map<String, String> getProjectionMap() {

        return PROJECTION_MAP;
    }

    @Override
    public String getBaseTableName() {
        return TABLE_PATH;
    }

}
