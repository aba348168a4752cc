package hk.taldazo.common.data;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

/**
 * Creates and upgrades every table in the schema; the schema's version is the database version.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * The file name used when no name is given.
     */
    private static final String DATABASE_NAME = "data.db";

    private final DatabaseSchema schema;

    /**
     * Create a helper object to create, open, and/or manage a database.
     * This method always returns very quickly.  The database is not actually
     * created or opened until one of {@link #getWritableDatabase} or
     * {@link #getReadableDatabase} is called.
     *
     * @param context to use to open or create the database
     * @param databaseSchema with all the tables.
     */
    public DatabaseHelper(Context context, DatabaseSchema databaseSchema) {
        this(context, DATABASE_NAME, databaseSchema);
    }

    /**
     * Create a helper object to create, open, and/or manage a database.
     * This method always returns very quickly.  The database is not actually
     * created or opened until one of {@link #getWritableDatabase} or
     * {@link #getReadableDatabase} is called.
     *
     * @param context to use to open or create the database
     * @param name of the database file, or null for an in-memory database
     * @param databaseSchema with all the tables.
     */
    public DatabaseHelper(Context context, String name,DatabaseSchema databaseSchema) {
        this(context, name, null, databaseSchema);
    }

    /**
     * Create a helper object to create, open, and/or manage a database.
     * This method always returns very quickly.  The database is not actually
     * created or opened until one of {@link #getWritableDatabase} or
     * {@link #getReadableDatabase} is called.
     *
     * @param context to use to open or create the database
     * @param name of the database file, or null for an in-memory database
     * @param factory to use for creating cursor objects, or null for the default
     * @param databaseSchema with all the tables.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, DatabaseSchema databaseSchema) {
        super(context, name, factory, databaseSchema.getVersion());
        this.schema = databaseSchema;
    }

    /**
     * Create a helper object to create, open, and/or manage a database.
     * This method always returns very quickly.  The database is not actually
     * created or opened until one of {@link #getWritableDatabase} or
     * {@link #getReadableDatabase} is called.
     * <p/>
     *
     * @param context to use to open or create the database
     * @param databaseSchema with all the tables.
     * @param name of the database file, or null for an in-memory database
     * @param factory to use for creating cursor objects, or null for the default
     * @param errorHandler the {@link DatabaseErrorHandler} to be used when sqlite reports database
     * corruption.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DatabaseHelper(Context context, DatabaseSchema databaseSchema, String name, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, databaseSchema.getVersion(), errorHandler);
        this.schema = databaseSchema;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table is created in schema list order, so a table that depends on another must
        // come after it.
        for (TableDefinition table : schema.getTables()) {
            table.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each table upgrades itself across the whole version range in one call.
        for (TableDefinition table : schema.getTables()) {
            table.onUpgrade(db, oldVersion, newVersion);
        }
    }

}
