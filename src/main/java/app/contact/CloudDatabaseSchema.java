/*
 * Defines the SQLite schema behind the contact content provider. onCreate creates the cloud
 * contact, cloud number and system contact tables, plus an index on the contact phone column.
 * getTableHandler turns a URI table path into a new handler for one of those tables. The
 * table-name constants here are package-visible so that the three handler classes can return them
 * from getTableName.
 */
package app.contact;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import hk.taldazo.common.data.CloudContentProviderBase;
import hk.taldazo.common.data.ContentTableHandler;
import hk.taldazo.common.data.TableDefinition;

/**
 * 联系人相关数据库schema
 */
public abstract class CloudDatabaseSchema implements TableDefinition{

    /**
     * Table behind SystemContactsTable; the index below is built on its phone column.
     */
    static final String TABLE_CONTACT="TB_CONTACT";

    /**
     * 云号表
     */
    static final String TABLE_CLOUD_NUMBER="TB_COULDNUMBER";

    /**
     * 云联系人表
     */
    static final String TABLE_CLOUD_CONTACT="TB_COULDCONTACT";

    private final CloudContentProviderBase provider;

    /**
     * SQLite gives the nvarchar columns TEXT affinity because their type names contain CHAR. The
     * twelve EXTCOL columns have no declared type, which SQLite accepts, giving them BLOB affinity
     * so values are stored as given.
     */
    private static final String SQL_CREATE_CONTACT = "create table "+TABLE_CONTACT+"("+
            BaseColumns._ID+" integer primary key autoincrement,"+
            ContactEntry.Columns.USERNAME +" nvarchar(100),"+
            ContactEntry.Columns.PHONE +" nvarchar(100),"+
            ContactEntry.Columns.SORT_KEY +" nvarchar(100),"+
            ContactEntry.Columns.SPELL_CHAR +" nvarchar(100),"+
            ContactEntry.Columns.LOOKUP_KEY +" nvarchar(200),"+
            ContactEntry.Columns.CONTACT_ID +" int DEFAULT 0,"+
            "EXTCOL1,EXTCOL2,EXTCOL3,EXTCOL4,EXTCOL5,EXTCOL6,EXTCOL7,EXTCOL8,EXTCOL9,EXTCOL10,EXTCOL11,EXTCOL12"+
            ")";


    /**
     * Same layout as the contact table plus the cloud user number column, and without the chat
     * fields of the cloud contact table.
     */
    private static final String SQL_CREATE_CLOUD_NUMBER = "create table "+TABLE_CLOUD_NUMBER+"("+
            BaseColumns._ID+" integer primary key autoincrement,"+
            ContactEntry.Columns.CLOUD_USER_NUMBER +" nvarchar(10),"+
            ContactEntry.Columns.USERNAME +" nvarchar(100),"+
            ContactEntry.Columns.LOOKUP_KEY +" nvarchar(100),"+
            ContactEntry.Columns.PHONE +" nvarchar(100),"+//手机号
            ContactEntry.Columns.SORT_KEY +" nvarchar(100),"+//排序key
            ContactEntry.Columns.SPELL_CHAR +" nvarchar(100),"+
            ContactEntry.Columns.CONTACT_ID +" int DEFAULT 0,"+
            "EXTCOL1,EXTCOL2,EXTCOL3,EXTCOL4,EXTCOL5,EXTCOL6,EXTCOL7,EXTCOL8,EXTCOL9,EXTCOL10,EXTCOL11,EXTCOL12"+
            ")";

    /**
     * The only table with chat state. Because int64 contains INT, SQLite gives LAST_CHAT_TIME
     * integer affinity.
     */
    private static final String SQL_CREATE_CLOUD_CONTACT = "create table "+TABLE_CLOUD_CONTACT+"("+
            BaseColumns._ID+" integer primary key autoincrement,"+
            ContactEntry.Columns.CLOUD_USER_NUMBER +" nvarchar(10),"+
            ContactEntry.Columns.USERNAME +" nvarchar(100),"+
            ContactEntry.Columns.PHONE +" nvarchar(100),"+
            ContactEntry.Columns.LOOKUP_KEY +" nvarchar(100),"+
            ContactEntry.Columns.SORT_KEY +" nvarchar(100),"+
            ContactEntry.Columns.SPELL_CHAR +" nvarchar(100),"+
            ContactEntry.Columns.CONTACT_ID +" int DEFAULT 0,"+
            ContactEntry.Columns.LAST_MESSAGE +" NVARCHAR(50),"+
            ContactEntry.Columns.LAST_CHAT_TIME +" int64,"+
            ContactEntry.Columns.UNREAD_MESSAGE_COUNT +" int,"+
            "EXTCOL1,EXTCOL2,EXTCOL3,EXTCOL4,EXTCOL5,EXTCOL6,EXTCOL7,EXTCOL8,EXTCOL9,EXTCOL10,EXTCOL11,EXTCOL12"+
            ")";

    /**
     * IF NOT EXISTS lets this statement run again without failing when the index already exists.
     */
    private static final String SQL_CREATE_CONTACT_INDEX = "CREATE INDEX IF NOT EXISTS IX_CONTACT on "+TABLE_CONTACT+"("+ContactEntry.Columns.PHONE+")";

    public CloudDatabaseSchema(CloudContentProviderBase provider) {
         this.provider = provider;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_CLOUD_CONTACT);
        db.execSQL(SQL_CREATE_CLOUD_NUMBER);
        db.execSQL(SQL_CREATE_CONTACT);
        // Must run after TB_CONTACT is created, because the index refers to that table and would
        // fail on a missing one.
        db.execSQL(SQL_CREATE_CONTACT_INDEX);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns a new handler on every call and null for an unrecognised path. tablePath must not be
     * null, since equals is called on it. For example, "cloudnumbers" yields a CloudNumbersTable.
     */
    @Override
    public ContentTableHandler getTableHandler(String tablePath) {
        if(tablePath.equals(CloudContactsTable.TABLE_PATH)) return new CloudContactsTable();
        if(tablePath.equals(CloudNumbersTable.TABLE_PATH)) return new CloudNumbersTable();
        if(tablePath.equals(SystemContactsTable.TABLE_PATH)) return new SystemContactsTable();
        return null;
    }

}
