/*
 * ContentProvider that routes every call through a DatabaseSchema, which picks the
 * SQLiteOpenHelper and ContentTableHandler for each URI. The handler gets the first attempt. When
 * it declines by returning a null cursor or Uri or a negative count, the provider runs the
 * matching SQLite call on the handler's table name or fallback name, then sends change
 * notifications and calls the handler's after-hook. createSchema is called from onCreate, so
 * schema is null before then. applyBatch groups operations by database and commits each group in
 * its own transaction.
 */
package hk.taldazo.common.data;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CloudContentProviderBase extends ContentProvider {
    @SuppressWarnings("unused")
	private static final String TAG = "TaldaZoContentProviderBase";

    private DatabaseSchema schema = null;
    private String authority;

    public CloudContentProviderBase() {
        super();
    }

    protected abstract DatabaseSchema createSchema();

    @Override
    public boolean onCreate() {
        schema = createSchema();
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        // Keeps the authority declared for this provider so that getAuthority can return it.
        authority = info.authority;
    }

    public String getAuthority() {
        return authority;
    }

    /**
     * A URI is an item when its last segment is numeric: /notes/42 is an item, while /notes is a
     * collection.
     */
    protected boolean isItemUri(Uri uri) {
        return TextUtils.isDigitsOnly(uri.getLastPathSegment());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        ContentTableHandler handler = schema.getHandler(uri);
        SQLiteOpenHelper database = schema.getDatabase(uri);

        Cursor cursor = null;
        // With no handler or database the method returns null instead of throwing.
        if (handler != null && database != null) {
            cursor = handler.queryTable(getContext(), database, uri, projection, selection, selectionArgs, sortOrder);
            if(cursor == null) {
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                String tableName = handler.getTableName(uri);
                qb.setTables(tableName == null ? handler.getFallbackTableName(database, uri) : tableName);
                qb.setProjectionMap(handler.getProjectionMap());

                if (isItemUri(uri)) {
                    // The row id is read from the second path segment, which matches isItemUri for
                    // URIs shaped like /notes/42 and yields ROWID=42.
                    qb.appendWhere("ROWID=" + uri.getPathSegments().get(1));
                }

                String orderBy = null;
                if (TextUtils.isEmpty(sortOrder)) {
                    // The order falls back from the caller's sortOrder to the handler's default
                    // and then to _id.
                    orderBy = TextUtils.isEmpty(handler.getDefaultSortOrder()) ? "_id" : handler.getDefaultSortOrder();
                } else {
                    orderBy = sortOrder;
                }

                cursor = qb.query(database.getReadableDatabase(), projection, selection, selectionArgs, null, null, orderBy);
                // Registering the URI lets observers of it be told when later writes call
                // notifyChange on it.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        ContentTableHandler handler = schema.getHandler(uri);
        return handler == null ? null : handler.getMimeType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        if (initialValues == null) {
            throw new IllegalArgumentException("initialValues can not be null");
        }

        ContentTableHandler handler = schema.getHandler(uri);
        SQLiteOpenHelper database = schema.getDatabase(uri);

        Uri insertedUri = null;
        if (handler != null && database != null) {
            // Only collection URIs that the handler accepts can be inserted; any other URI raises
            // IllegalArgumentException.
            if (!isItemUri(uri) && handler.isInsertable(uri)) {
                SQLiteDatabase db = database.getWritableDatabase();

                // A non-null result from the handler is used as is: no change is notified here,
                // and only onInserted runs.
                insertedUri = handler.insert(getContext(), database, db, uri, initialValues);
                if (insertedUri != null) {
                    handler.onInserted(getContext(), db, uri, insertedUri, initialValues);
                } else {
                    ContentValues values = new ContentValues(initialValues);
                    String tableName = handler.getTableName(uri);

                    long rowId = db.insert(tableName == null ? handler.getFallbackTableName(database, uri) : tableName, null, values);
                    // SQLiteDatabase.insert returns -1 on failure, which becomes an SQLException.
                    // On success the id is appended, so /notes with id 7 gives /notes/7, and that
                    // URI is notified.
                    if (rowId > 0) {
                        insertedUri = ContentUris.withAppendedId(uri, rowId);
                        getContext().getContentResolver().notifyChange(insertedUri, null);
                        handler.onInserted(getContext(), db, uri, insertedUri, initialValues);
                    } else {
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                }
            } else {
                throw new IllegalArgumentException("URI " + uri + " cann't be inserted.");
            }
        }
        return insertedUri;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteOpenHelper database = schema.getDatabase(uri);
        ContentTableHandler handler = schema.getHandler(uri);

        // -1 is returned as is when no handler or database is found.
        int count = -1;
        if (handler != null && database != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            count = handler.delete(getContext(), database, db, uri, where, whereArgs);
            if (count < 0) { //not handled
                String tableName = handler.getTableName(uri);
                tableName = tableName == null ? handler.getFallbackTableName(database, uri) : tableName;
                if (isItemUri(uri)) {
                    String rowId = uri.getLastPathSegment();

                    // For /notes/42 with where "done=1" this builds ROWID=42 AND (done=1). The
                    // parentheses keep any OR in the caller's clause inside the row filter.
                    String sWhere = "ROWID=" + rowId;
                    if (!TextUtils.isEmpty(where)) {
                        sWhere += " AND (" + where + ")";
                    }
                    count = db.delete(tableName, sWhere, whereArgs);
                } else {
                    count = db.delete(tableName, where, whereArgs);
                }
            }

            // Notification depends only on the handler's flag, so it fires even when nothing was
            // deleted, while onDeleted needs a positive count.
            if(handler.shouldNotifyOnDelete()) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            if (count > 0) {
                handler.onDeleted(getContext(), db, uri);
            }
        }

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteOpenHelper database = schema.getDatabase(uri);
        ContentTableHandler handler = schema.getHandler(uri);

        int count = -1;
        if (handler != null && database != null) {
            SQLiteDatabase db = database.getWritableDatabase();
            count = handler.update(getContext(), database, db, uri, values, where, whereArgs);
            if (count < 0) { //not handled
                String tableName = handler.getTableName(uri);
                tableName = tableName == null ? handler.getFallbackTableName(database, uri) : tableName;
                if (isItemUri(uri)) {
                    String rowId = uri.getLastPathSegment();

                    // Builds the same row filter as delete.
                    String sWhere = "ROWID=" + rowId;
                    if (!TextUtils.isEmpty(where)) {
                        sWhere += " AND (" + where + ")";
                    }
                    count = db.update(tableName, values, sWhere, whereArgs);
                } else {
                    count = db.update(tableName, values, where, whereArgs);
                }
            }

            // As in delete, notification follows the handler's flag and onUpdated needs a positive
            // count.
            if(handler.shouldNotifyOnUpdate()) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            if (count > 0) {
                handler.onUpdated(getContext(), db, uri, values);
            }
        }

        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // Operations keep their relative order within each database, but HashMap iteration decides
        // the order in which the databases are processed.
        Map<SQLiteOpenHelper, ArrayList<ContentProviderOperation>> maps = new HashMap<SQLiteOpenHelper, ArrayList<ContentProviderOperation>>();
        for (ContentProviderOperation operation : operations) {
            SQLiteOpenHelper database = schema.getDatabase(operation.getUri());

            if (maps.containsKey(database)) {
                maps.get(database).add(operation);
            } else {
                ArrayList<ContentProviderOperation> dbOpers = new ArrayList<ContentProviderOperation>();
                dbOpers.add(operation);
                maps.put(database, dbOpers);
            }
        }

        ContentProviderResult[] results = null;
        List<ContentProviderResult> out = new ArrayList<ContentProviderResult>();
        for (SQLiteOpenHelper database : maps.keySet()) {
            // super.applyBatch applies each operation through this provider's insert, update and
            // delete, which open the same helper's database, so they run inside this transaction.
            SQLiteDatabase db = database.getWritableDatabase();
            db.beginTransaction();
            try {
                // Each group's transaction applies only that group's part of the operations list.
                ContentProviderResult[] rets = super.applyBatch(maps.get(database));
                out.addAll(Arrays.asList(rets));
                // The first group's array only supplies the element type for toArray. out holds
                // every result, ordered by group rather than by input position.
                if (results == null) {
                    results = rets;
                }
                db.setTransactionSuccessful();
            } finally {
                // Ending without setTransactionSuccessful rolls back only this group. Groups
                // already committed stay committed, and the exception then propagates out of
                // applyBatch.
                db.endTransaction();
            }
        }

        // An empty operations list returns null rather than an empty array.
        return results == null ? null : out.toArray(results);
    }
}
