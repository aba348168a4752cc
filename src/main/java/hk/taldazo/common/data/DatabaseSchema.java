/*
 * Maps each content URI to the SQLite helper and table handler serving it, and lists the tables
 * and version used to build the database.
 */
package hk.taldazo.common.data;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

public interface DatabaseSchema {
    /**
     * Get database.
     *
     * @param uri
     * @return database
     */
    SQLiteOpenHelper getDatabase(Uri uri);
    String getDatabaseName();
    int getVersion();

    ContentTableHandler getHandler(Uri uri);
    List<TableDefinition> getTables();
}
