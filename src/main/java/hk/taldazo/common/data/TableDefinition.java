/*
 * Declares the create, upgrade and path-lookup calls that one schema part answers for its own
 * tables.
 */
package hk.taldazo.common.data;

import android.database.sqlite.SQLiteDatabase;

/**
 * One part of a database schema: creates and upgrades its tables and gives the handler for each
 * of its table paths.
 */
public interface TableDefinition {

    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Returns null for a path that is not one of this definition's tables.
     */
    ContentTableHandler getTableHandler(String tablePath);
}
