/*
 * Base DatabaseSchema that finds a URI's handler from its first path segment. The findHandler hook
 * is tried first, then each TableDefinition in list order, and the first non-null match wins.
 * Subclasses fill the protected tables list, which getTables returns directly and which
 * DatabaseHelper walks on create and upgrade.
 */
package hk.taldazo.common.data;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDatabaseSchema implements DatabaseSchema {

    protected final List<TableDefinition> tables = new ArrayList<TableDefinition>();

    public BaseDatabaseSchema(CloudContentProviderBase provider) {
        super();

    }

    @Override
    public ContentTableHandler getHandler(Uri uri) {
        String base = getFirstPathSegment(uri);
        if (base != null) {
            ContentTableHandler handler = findHandler(base);
            if (handler == null) {
                for (TableDefinition table : tables) {
                    handler = table.getTableHandler(base);
                    if (handler != null) {
                        break;
                    }
                }
            }
            if (handler != null) {
                return handler;
            }
        }
        // No path segment, or no match, raises IllegalArgumentException, so this method never
        // returns null.
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public int getVersion() {
        return 0; // default
    }

    protected String getFirstPathSegment(Uri uri) {
        String first = null;

        List<String> paths = uri.getPathSegments();
        // For /notes/42 the first segment is notes; a URI with no path segments gives null.
        if (paths.size() > 0) {
            first = paths.get(0);
        }
        return first;
    }

    protected ContentTableHandler findHandler(String tableName) {
        return null;
    }

    @Override
    public List<TableDefinition> getTables() {
        return tables;
    }

}
