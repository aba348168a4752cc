/*
 * Acts as the content table handler for the system contact table. Every URI resolves to
 * TB_CONTACT, and "systemcontacts" is the path used both by the schema to create this handler and
 * by SystemContactManager to build its URI.
 */
package app.contact;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import hk.taldazo.common.data.ContentTableHandler;

/**
 * 系统联系人表的代理类
 */
public class SystemContactsTable extends ContentTableHandler{

     public static final String TABLE_PATH = "systemcontacts";
    static final int CODE_CONTACT_DIR  = 1;
    static final int CODE_CONTACT_ITEM = 2;

    /**
     * 根据uri获取对应的表名
     */
    @Override
    public String getTableName(Uri uri){
        // The uri is not consulted; every request maps to the same table.
        return CloudDatabaseSchema.TABLE_CONTACT;
    }

    /**
     * Built once at class load. It maps every named column of TB_CONTACT to itself and leaves out
     * only the EXTCOL columns.
     */
    private static Map<String, String> PROJECTION_MAP = buildProjectionMap();

    static Map<String, String> buildProjectionMap()
    {
        Map<String, String> ctProjectionMap = new HashMap<String, String>();
        ctProjectionMap.put(ContactEntry.Columns._ID, ContactEntry.Columns._ID);
        ctProjectionMap.put(ContactEntry.Columns.USERNAME, ContactEntry.Columns.USERNAME);
        ctProjectionMap.put(ContactEntry.Columns.PHONE, ContactEntry.Columns.PHONE);
        ctProjectionMap.put(ContactEntry.Columns.LOOKUP_KEY, ContactEntry.Columns.LOOKUP_KEY);
        ctProjectionMap.put(ContactEntry.Columns.CONTACT_ID, ContactEntry.Columns.CONTACT_ID);
        ctProjectionMap.put(ContactEntry.Columns.SORT_KEY, ContactEntry.Columns.SORT_KEY);
        ctProjectionMap.put(ContactEntry.Columns.SPELL_CHAR, ContactEntry.Columns.SPELL_CHAR);
        return ctProjectionMap;
    }

    /**
     * 获取查询的映射
     */
    @Override
    protected Map<String, String> getProjectionMap() {
        return PROJECTION_MAP;
    }

    @Override
    public String getBaseTableName() {
        return TABLE_PATH;
    }
}
