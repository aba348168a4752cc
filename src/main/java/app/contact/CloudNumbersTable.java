/*
 * Acts as the content table handler for the cloud number table. Every URI resolves to
 * TB_COULDNUMBER, and "cloudnumbers" is the path the schema matches to create this handler.
 */
package app.contact;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import hk.taldazo.common.data.ContentTableHandler;

public class CloudNumbersTable extends ContentTableHandler{
    static final String TABLE_PATH = "cloudnumbers";
    static final int CODE_NUMBER_DIR  = 1;
    static final int CODE_NUMBER_ITEM = 2;
    @Override
    public String getTableName(Uri uri) {
        // The uri is ignored; every request maps to the same table.
        return CloudDatabaseSchema.TABLE_CLOUD_NUMBER;
    }

    private static final Map<String, String> PROJECTION_MAP = buildProjectionMap();

    static Map<String, String> buildProjectionMap()
    {
        // Only the id, username, phone, contact id and lookup key columns are listed. The table's
        // cloud user number, sort key, spell and extension columns are left out.
        Map<String, String> map = new HashMap<String, String>();

        map.put(ContactEntry.Columns._ID, ContactEntry.Columns._ID);
        map.put(ContactEntry.Columns.USERNAME , ContactEntry.Columns.USERNAME );
        map.put(ContactEntry.Columns.PHONE , ContactEntry.Columns.PHONE );
        map.put(ContactEntry.Columns.CONTACT_ID, ContactEntry.Columns.CONTACT_ID);
        map.put(ContactEntry.Columns.LOOKUP_KEY, ContactEntry.Columns.LOOKUP_KEY);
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
