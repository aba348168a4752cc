package hk.taldazo.common.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

/**
 * Hooks a provider calls per URI. Methods returning null or -1 mean the provider does the default
 * SQLite work.
 */
public abstract class ContentTableHandler {
    
    /**
     * Neither constant is used by the code here.
     */
    static final int TYPE_ITEM = 1;
    static final int TYPE_DIR = 2;
    
    /**
     * If {@link #getTableName(Uri)} returns null, this name is used
     * to query against the database instead.
     * 
     * @param uri
     * @return
     */
    public String getFallbackTableName(SQLiteOpenHelper helper, Uri uri) {
        return null;
    }
    
    /**
     * Query database with given parameters instead of {@link #getTableName(Uri)}. 
     */
    protected Cursor queryTable(Context context, SQLiteOpenHelper database, Uri uri, String[] projection, 
            String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }
    
    /**
     * Get MimeType of specified table. Default is "vnd.android.cursor.dir/vnd.google.note".
     * Override if we want other customized MimeType.
     * 
     * @param uri
     * @return MIMETYPE
     */
    public String getMimeType(Uri uri) {
        // The item or dir type is chosen by the digit-only test on the last segment.
        return isItemUri(uri) ? 
                "vnd.android.cursor.item/vnd.google.note" : 
                "vnd.android.cursor.dir/vnd.google.note";
    }
    
    /**
     * Whether allow insert at given uri.
     *
     * @param uri
     * @return
     */
    protected boolean isInsertable(Uri uri) {
        return !isItemUri(uri);
    }

    protected boolean isInsertWithConflict() {
        return false;
    }

    /**
     * Invoked when an item is inserted for the URI.<br>
     * Should return null if not handled to do 'default' insertion.
     *
     * @param context
     * @param database
     * @param db
     * @param uri
     * @param values
     * @return
     */
    protected Uri insert(Context context, SQLiteOpenHelper database, SQLiteDatabase db, Uri uri, ContentValues values) {
        // Used only when a subclass turns it on. A conflicting row is ignored rather than
        // replacing the existing one.
        if (isInsertWithConflict()) {
            long rowId = -2;
            try {
                String tableName = getTableName(uri);
                // An empty name also falls back, whereas the provider falls back only on null.
                rowId = db.insertWithOnConflict(
                        TextUtils.isEmpty(tableName) ? getFallbackTableName(database, uri) : tableName,
                        null,
                        values,
                        SQLiteDatabase.CONFLICT_IGNORE
                );
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            // An ignored conflict leaves rowId at -1, so the uri is returned without a new row.
            // A caught exception leaves rowId at -2, so null is returned and the provider's
            // default insert runs.
            if (rowId == -1) {
                return uri;
            }
            if (rowId > 0) {
                Uri insertedUri = ContentUris.withAppendedId(uri, rowId);
                context.getContentResolver().notifyChange(insertedUri, null);
                return insertedUri;
            }
        }
        return null;
    }

    /**
     * Override this one if want customized insert.<br>
     * Called after insert.
     * 
     * @param context
     * @param db
     * @param uri
     * @param insertedUri
     * @param values see {@link #insert(Context, SQLiteOpenHelper, SQLiteDatabase, Uri, ContentValues)}
     */
    protected void onInserted(Context context, SQLiteDatabase db, Uri uri, Uri insertedUri, ContentValues values) {}
    
    /**
     * Override this one if want customized update.<br>
     * Should return -1 if not handled to do 'default' update.
     * 
     * @param context
     * @param database The sqlite database helper.
     * @param db
     * @param uri
     * @param values
     * @param where
     * @param whereArgs
     * @return number of items updated
     */
    protected int update(Context context, SQLiteOpenHelper database, SQLiteDatabase db, Uri uri, ContentValues values, String where, String[] whereArgs) {
        return -1;
    }
    
    /**
     * Register whether notify on 'update' operations.
     * Default is true;
     * 
     * @return
     */
    protected boolean shouldNotifyOnUpdate() {
        return true;
    }
    
    /**
     * Called after update.
     * Override this one if want customized update.
     *
     * @param context
     * @param db
     * @param uri
     * @param values see {@link #update(Context, SQLiteOpenHelper, SQLiteDatabase, Uri, ContentValues, String, String[])}
     */
    protected void onUpdated(Context context, SQLiteDatabase db, Uri uri, ContentValues values) {}

    /**
     * Override this one if want customized delete.<br>
     * Should return -1 if not handled to do 'default' delete.
     * 
     * @param context
     * @param database The sqlite database helper.
     * @param db
     * @param uri
     * @param where
     * @param whereArgs
     * @return number of items deleted
     */
    protected int delete(Context context, SQLiteOpenHelper database, SQLiteDatabase db, Uri uri, String where, String[] whereArgs) {
        return -1;
    }
    
    /**
     * Register whether notify on 'delete' operations.
     * Default is true;
     * 
     * @return
     */
    protected boolean shouldNotifyOnDelete() {
        return true;
    }
    
    /**
     * Called after delete.
     * Override this one if want customized delete.
     *
     * @param context
     * @param db
     * @param uri
     */
    protected void onDeleted(Context context, SQLiteDatabase db, Uri uri) {}

    /**
     * Table name to operate.
     * 
     * @param uri
     * @return Table Name
     */
    abstract public String getTableName(Uri uri);
    
    /**
     * Projection map used for SQLiteQueryBuilder.<br>
     * Return null if query with all columns.
     * 
     * @return projection map
     */
    abstract protected Map<String, String> getProjectionMap();
   
    /**
     * Get the base name of the table.
     * 
     * @return table base name
     */
    abstract public String getBaseTableName();
    
    /**
     * Get default sort order.
     * Default is null which uses _id as fallback.
     * 
     * @return sort order
     */
    protected String getDefaultSortOrder() {
        return null;
    }
    
    /**
     * Same digit-only test as the provider's.
     */
    protected boolean isItemUri(Uri uri) {
    	return TextUtils.isDigitsOnly(uri.getLastPathSegment());
    }
}
