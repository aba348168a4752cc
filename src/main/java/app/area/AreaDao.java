/*
 * Serves area records (code, name, parent code, level and spelling columns) from an SQLite
 * database that ships in the app's assets and is copied into the app's database path on first use.
 * Each static query gets the shared, lazily built helper through getHelper, which runs
 * copyDatabaseIfNeeded before constructing it. The query then opens the database, runs one query,
 * maps the rows into Area objects, strings or maps, and closes the cursor and database in a
 * finally block. Most query methods are synchronized on the class, so they run one at a time, and
 * errors caught inside them are printed and turned into a null result. A nested loader runs a
 * name-pattern query off the main thread and manages the lifetime of the cursors it delivers.
 */
package app.area;

import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.garnevex.chop.model.Area;

import app.util.AppUtils;

import app.util2.PinyinConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaDao {

    public static String DB_VERSION_KEY = "AREA_DB_VERSION";

    private static final String TABLE_NAME = "area";
    private static final String VIEW_NAME = "VM_AREA";
    private static final String PK_COL = "_id";
    private static final String CODE_COL = "code";
    private static final String LEVEL_COL = "level";
    private static final String PARENT_CODE_COL = "parent_code";
    private static final String NAME_COL = "name";
    private static final String PINYIN = "py";
    private static final String LETTER = "letter";
    private static final String SPELL = "spell";

    /**
     * Readers that use this projection rely on its positions: index 1 is code, 3 is parent_code
     * and 4 is name.
     */
    private static final String[] COLUMNS = new String[]{PK_COL, CODE_COL, LEVEL_COL, PARENT_CODE_COL, NAME_COL, PINYIN, LETTER, SPELL};
    /**
     * Sorts on the py column, which updateSpelling fills with the area's first letter.
     */
    private static final String ORDER_BY_PINYIN = PINYIN + " ASC";
    /**
     * Guards creation of the shared helper. The helper field is volatile so the unlocked read in
     * getHelper sees a fully constructed object.
     */
    private static final Object helperLock = new Object();
    private static volatile AreaDbHelper helper = null;

    /**
     * Writes the area's first letter, letter and spell values into the py, letter and spell
     * columns of every row whose code equals the area's code. It returns quietly when the helper
     * could not be built or the area is null, and update errors are only printed.
     */
    public static void updateSpelling(Context context, Area area) {
        AreaDbHelper helper = getHelper(context);
        if (helper == null) return;
        if (area == null) return;
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues value = new ContentValues();
        value.put(PINYIN, area.getFirstLetter());
        value.put(LETTER, area.getLetter());
        value.put(SPELL, area.getSpell());
        try {
            db.update(TABLE_NAME, value, CODE_COL + " = ?", new String[]{area.getCode()});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeDatabase(db);
        }
    }

    /**
     * Builds one placeholder per code, so three codes give "code IN (?,?,?)" with the list as
     * arguments. Each row with a non-empty name is mapped from its code to "parentName name", or
     * to the bare name when the parent lookup finds nothing. It returns null for a null or empty
     * list, when no rows match, or on any error.
     */
    public synchronized static Map<String, String> getFullNamesByCodes(Context context, List<String> codeList) {
        AreaDbHelper helper = getHelper(context);
        if (helper == null) return null;
        if (codeList == null) return null;
        if (codeList.isEmpty()) return null;

        SQLiteDatabase db = helper.getReadableDatabase();

        StringBuilder builder = new StringBuilder();
        builder.append(CODE_COL);
        builder.append(" IN (");
        int i = 0;
        for (String code : codeList) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append("?");
            i++;
        }
        String condition = builder.append(")").toString();
        String[] selectionArgs = codeList.toArray(new String[codeList.size()]);
        String[] columns = new String[]{PK_COL, CODE_COL, NAME_COL, PARENT_CODE_COL};

        Map<String, String> codeNameMap = null;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns, condition, selectionArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                codeNameMap = new HashMap<String, String>();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    String name = cursor.getString(2);
                    if (!TextUtils.isEmpty(name)) {
                        String code = cursor.getString(1);
                        String parentCode = cursor.getString(3);
                        // Runs on the same open database and closes only its own cursor, so the
                        // database stays usable for the next row. The nested synchronized call
                        // works because this thread already holds the class lock.
                        String pName = queryNameByCode(db, parentCode);
                        if (!TextUtils.isEmpty(pName)) {
                            codeNameMap.put(code, pName + " " + name);
                        } else {
                            codeNameMap.put(code, name);
                        }
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Discards any partly filled map, so callers never get a partial result after an
            // error.
            codeNameMap = null;
        } finally {
            AppUtils.closeCursor(cursor);
            AppUtils.closeDatabase(db);
        }
        return codeNameMap;
    }

    /**
     * Tries the whole string and then ever shorter prefixes, dropping one trailing character each
     * time. For "ABCD" it tries "ABCD", "ABC", "AB" and "A" and resolves the first code found
     * through getAreaByCode. Each attempt opens and closes the database separately, and a null or
     * empty prefix returns null.
     */
    public static Area findAreaByPrefix(Context context, String prefix) {
        if (!TextUtils.isEmpty(prefix)) {
            String code;

            int length = prefix.length();
            for (int i = 0; i < length; i++) {
                // For i == 0, substring(0, length) would equal prefix, so both branches look up
                // the full string on the first pass.
                code = (i == 0) ? getCodeByName(context, prefix) : getCodeByName(context, prefix.substring(0, length - i));
                if (!TextUtils.isEmpty(code)) {
                    return getAreaByCode(context, code);
                }
            }
        }
        return null;
    }

    /**
     * Reads from the VM_AREA view, which supplies a Parent_name column next to name. The result is
     * "parent name" when both are present, otherwise whichever part is non-empty. It returns null
     * when no row matches, both parts are empty, or an error occurs. The context must be non-null
     * because it is dereferenced before any check.
     */
    public static synchronized String getFullNameByCode(Context context, String code) {
        context = context.getApplicationContext();
        AreaDbHelper helper = getHelper(context);
        if (helper == null) return null;
        if (TextUtils.isEmpty(code)) return null;

        SQLiteDatabase db = helper.getReadableDatabase();

        String condition = CODE_COL + " = ?";
        String[] columns = new String[]{PK_COL, CODE_COL, NAME_COL, "Parent_name"};

        Cursor cursor = null;
        try {
            cursor = db.query(VIEW_NAME, columns, condition, new String[]{code}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    StringBuilder builder = new StringBuilder();
                    if (!TextUtils.isEmpty(cursor.getString(3))) {
                        builder.append(cursor.getString(3));
                        builder.append(" ");
                    }
                    if (!TextUtils.isEmpty(cursor.getString(2))) {
                        builder.append(cursor.getString(2));
                    }
                    if (!TextUtils.isEmpty(builder.toString())) {
                        // The finally block still closes the cursor and database before this value
                        // reaches the caller.
                        return builder.toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeCursor(cursor);
            AppUtils.closeDatabase(db);
        }
        return null;
    }

    /**
     * Returns only the first matching row, with code, name, pid (from parent_code) and level set.
     * The spelling fields stay unset.
     */
    public static synchronized Area getAreaByCode(Context context, String code) {
        context = context.getApplicationContext();
        AreaDbHelper helper = getHelper(context);
        if (helper == null) return null;
        if (TextUtils.isEmpty(code)) return null;

        SQLiteDatabase db = helper.getReadableDatabase();

        String condition = CODE_COL + " = ?";
        String[] columns = new String[]{PK_COL, CODE_COL, NAME_COL, PARENT_CODE_COL, LEVEL_COL};

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns, condition, new String[]{code}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Area area = new Area();
                    area.setCode(cursor.getString(1));
                    area.setName(cursor.getString(2));
                    area.setPid(cursor.getString(3));
                    area.setLevel(cursor.getInt(4));
                    return area;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeCursor(cursor);
            AppUtils.closeDatabase(db);
        }
        return null;
    }

    /**
     * Matches the name exactly with "=", not LIKE. With no ORDER BY, the row returned when several
     * areas share a name is whichever SQLite yields first.
     */
    public static synchronized Area getAreaByName(Context context, String name) {
        context = context.getApplicationContext();
        AreaDbHelper helper = getHelper(context);
        if (helper == null) return null;
        if (TextUtils.isEmpty(name)) return null;

        SQLiteDatabase db = helper.getReadableDatabase();

        String condition = NAME_COL + " = ?";
        String[] columns = new String[]{PK_COL, CODE_COL, NAME_COL, PARENT_CODE_COL, LEVEL_COL};

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns, condition, new String[]{name}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Area area = new Area();
                    area.setCode(cursor.getString(1));
                    area.setName(cursor.getString(2));
                    area.setPid(cursor.getString(3));
                    area.setLevel(cursor.getInt(4));
                    return area;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeCursor(cursor);
            AppUtils.closeDatabase(db);
        }
        return null;
    }

    /**
     * Works on a database the caller already opened and deliberately leaves it open. Any query
     * exception is printed and yields null.
     */
    private synchronized static String queryNameByCode(SQLiteDatabase db, String code) {
        if (db == null) return null;

        String condition = CODE_COL + " = ?";
        String[] columns = new String[]{PK_COL, CODE_COL, NAME_COL};

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns, condition, new String[]{code}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getString(2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return null;
    }

    /**
     * Same lookup as queryNameByCode, but it obtains its own database and closes it afterwards.
     */
    public synchronized static String getNameByCode(Context context, String code) {
        AreaDbHelper helper = getHelper(context.getApplicationContext());
        if (helper == null) return null;
        if (TextUtils.isEmpty(code)) return null;

        SQLiteDatabase db = helper.getReadableDatabase();

        String condition = CODE_COL + " = ?";
        String[] columns = new String[]{PK_COL, CODE_COL, NAME_COL};

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns, condition, new String[]{code}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getString(2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeCursor(cursor);
            AppUtils.closeDatabase(db);
        }
        return null;
    }

    /**
     * Like getFullNamesByCodes, but maps each matched code straight to its name without a parent
     * lookup, and keeps rows whose name is null or empty.
     */
    public synchronized static Map<String, String> getNamesByCodes(Context context, List<String> codeList) {
        AreaDbHelper helper = getHelper(context);
        if (helper == null) return null;
        if (codeList == null) return null;
        if (codeList.isEmpty()) return null;

        SQLiteDatabase db = helper.getWritableDatabase();

        StringBuilder builder = new StringBuilder();
        builder.append(CODE_COL);
        builder.append(" IN (");
        int i = 0;
        for (String code : codeList) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append("?");
            i++;
        }
        String condition = builder.append(")").toString();
        String[] selectionArgs = codeList.toArray(new String[codeList.size()]);
        String[] columns = new String[]{PK_COL, CODE_COL, NAME_COL};

        Map<String, String> codeNameMap = null;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns, condition, selectionArgs, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    codeNameMap = new HashMap<String, String>();
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        // If the table held two rows with the same code, the later row would
                        // overwrite the earlier entry.
                        codeNameMap.put(cursor.getString(1), cursor.getString(2));
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            codeNameMap = null;
        } finally {
            AppUtils.closeCursor(cursor);
            AppUtils.closeDatabase(db);
        }
        return codeNameMap;
    }

    /**
     * Uses LIKE without added wildcards, so the whole name must match; SQLite compares ASCII
     * letters case-insensitively here, and any % or _ in the name act as wildcards. It returns the
     * code of the first matching row.
     */
    public synchronized static String getCodeByName(Context context, String name) {
        AreaDbHelper helper = getHelper(context);
        if (helper == null) return null;
        if (TextUtils.isEmpty(name)) return null;

        SQLiteDatabase db = helper.getWritableDatabase();

        String condition = NAME_COL + " LIKE ?";
        String[] columns = new String[]{PK_COL, CODE_COL, NAME_COL};

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns, condition, new String[]{name}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getString(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeCursor(cursor);
            AppUtils.closeDatabase(db);
        }
        return null;
    }

    /**
     * Loads every level-2 row sorted by py. For each row it clones a template Area, sets code and
     * name, derives letter and spell from the name through PinyinConverter, and takes the first
     * character of spell as the first letter. It returns null when the helper is missing or no
     * rows match.
     */
    public synchronized static ArrayList<Area> getProvinces(Context context) {
        AreaDbHelper helper = getHelper(context);
        Cursor cursor = null;
        ArrayList<Area> areas = null;

        if (helper != null) {
            SQLiteDatabase db = helper.getReadableDatabase();
            try {
                cursor = db.query(TABLE_NAME, COLUMNS, LEVEL_COL + " =2", null, null, null, ORDER_BY_PINYIN);
                if (cursor != null && cursor != null) {
                    int k = cursor.getCount();
                    if (k > 0 && cursor.moveToFirst()) {
                        areas = new ArrayList<Area>();

                        Area area = new Area();
                        while (!cursor.isAfterLast()) {
                            // An exception inside this loop, such as substring on an empty spell,
                            // is caught below, and the rows already added are still returned.
                            Area area1 = (Area) area.clone();
                            area1.setCode(cursor.getString(1));
                            area1.setName(cursor.getString(4));
                            area1.setLetter(PinyinConverter.toLetter(area1.getName()));
                            area1.setSpell(PinyinConverter.toSpell(area1.getName()));
                            area1.setFirstLetter(area1.getSpell().substring(0, 1));
                            areas.add(area1);
                            cursor.moveToNext();
                        }
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AppUtils.closeCursor(cursor);
                AppUtils.closeDatabase(db);
            }
        }
        return areas;
    }

    /**
     * Returns the rows whose parent_code equals the given code, sorted by py, with the same
     * derived spelling fields as getProvinces plus pid. It returns null when there are no children
     * or the helper is missing.
     */
    public synchronized static ArrayList<Area> getChildAreas(Context context, String code)
    {
        AreaDbHelper helper = getHelper(context);
        Cursor cursor = null;
        ArrayList<Area> areas = null;

        if (helper != null) {
            SQLiteDatabase db = helper.getReadableDatabase();
            String condition = PARENT_CODE_COL + " = ?";

            try {
                cursor = db.query(TABLE_NAME, COLUMNS, condition, new String[]{code}, null, null, ORDER_BY_PINYIN);
                if (cursor != null) {
                    int k = cursor.getCount();
                    if (k > 0 && cursor.moveToFirst()) {
                        areas = new ArrayList<Area>();

                        Area area = new Area();
                        while (!cursor.isAfterLast()) {
                            Area area1 = (Area) area.clone();
                            area1.setCode(cursor.getString(1));
                            area1.setName(cursor.getString(4));
                            area1.setLetter(PinyinConverter.toLetter(area1.getName()));
                            area1.setSpell(PinyinConverter.toSpell(area1.getName()));
                            area1.setFirstLetter(area1.getSpell().substring(0, 1));
                            area1.setPid(cursor.getString(3));
                            areas.add(area1);
                            cursor.moveToNext();
                        }
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AppUtils.closeCursor(cursor);
                AppUtils.closeDatabase(db);
            }
        }
        return areas;

    }

    /**
     * Maps each matched code to an Area built from the full column set, with letter, spell and
     * first letter derived from the name. The list must be non-null, because it is iterated before
     * any check, and on error the method returns null.
     */
    public synchronized static Map<String, Area> getAreasByCodes(Context context, List<String> codeList) {
        AreaDbHelper helper = getHelper(context);
        if (helper == null) return null;

        SQLiteDatabase db = helper.getWritableDatabase();

        StringBuilder builder = new StringBuilder();
            builder.append(CODE_COL);
            builder.append(" IN (");
            int i = 0;
            for (String code : codeList) {
                if (i > 0) {
                    builder.append(",");
                }
                builder.append("?");
                i++;
            }
            String condition = builder.append(")").toString();
            String[] selectionArgs = codeList.toArray(new String[codeList.size()]);
            String[] columns = COLUMNS;

            Map<String, Area> codeNameMap = null;
            Cursor cursor = null;
            try {
                cursor = db.query(TABLE_NAME, columns, condition, selectionArgs, null, null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            codeNameMap = new HashMap<String, Area>();
                            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                                Area area = new Area();
                                area.setCode(cursor.getString(1));
                                area.setName(cursor.getString(4));
                                area.setPid(cursor.getString(3));
                                area.setLetter(PinyinConverter.toLetter(area.getName()));
                                area.setSpell(PinyinConverter.toSpell(area.getName()));
                                area.setFirstLetter(area.getSpell().substring(0, 1));
                                codeNameMap.put(cursor.getString(1), area);
                            }
                        }
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                codeNameMap = null;
            } finally {
                AppUtils.closeCursor(cursor);
                AppUtils.closeDatabase(db);
            }
            return codeNameMap;
    }

    /**
     * Converts the keyword with PinyinConverter.toLetter and wraps it in % for a substring match.
     * If the conversion gives "ab", both arguments become "%ab%". Only code, name and a first
     * letter from toFirstLetter are set on each result.
     */
    public synchronized static ArrayList<Area> searchAreas(Context context, String keyword) {
        if (TextUtils.isEmpty(keyword)) return null;
        AreaDbHelper helper = getHelper(context);
        if (helper == null) return null;

        SQLiteDatabase db = helper.getReadableDatabase();

        String key = PinyinConverter.toLetter(keyword);
        Cursor cursor = null;
        ArrayList<Area> areas = null;
        try {
            // AND binds tighter than OR in SQL, so this reads as spell LIKE ? OR (letter LIKE ?
            // AND level = 2): spell matches come from any level and letter matches only from level
            // 2.
            cursor = db.query(TABLE_NAME, COLUMNS, SPELL + " like ? OR "
                            + LETTER + " like ? AND ( " + LEVEL_COL + " =2 )",
                    new String[]{"%" + key + "%", "%" + key + "%"},
                    null, null, ORDER_BY_PINYIN);

            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    areas = new ArrayList<Area>();

                    Area area = new Area();
                    while (!cursor.isAfterLast()) {
                        Area area1 = (Area) area.clone();
                        area1.setCode(cursor.getString(1));
                        area1.setName(cursor.getString(4));
                        area1.setFirstLetter(PinyinConverter.toFirstLetter(area1.getName()));
                        areas.add(area1);
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeCursor(cursor);
            AppUtils.closeDatabase(db);
        }
        return areas;
    }

    /**
     * Always returns the single-placeholder clause "name like ?"; the context argument plays no
     * part.
     */
    private static String nameLikeClause(Context context) {
        return NAME_COL + " like ?";
    }

    /**
     * Loads area rows on a background thread and keeps the most recently delivered cursor in its
     * cursor field. swapCursor is the single place that stores, delivers and closes cursors.
     */
    public static class AreaCursorLoader extends AsyncTaskLoader<Cursor> {

        private final Context context;
        private final String[] projection;
        private final String selection;
        /**
         * The cursor currently delivered to clients. The loader closes it when a newer one
         * replaces it or on reset.
         */
        private Cursor cursor;

        public AreaCursorLoader(Context context, String[] projection, String selection) {
            super(context);
            this.context = context;
            this.projection = projection;
            this.selection = selection;
        }

        /**
         * Passes the projection array as the selection arguments of "name like ?" and the
         * selection string as the ORDER BY clause, always selecting COLUMNS. A non-null projection
         * therefore has to supply exactly one argument for the single placeholder, while a null
         * projection drops the WHERE clause and loads all rows. The database is not closed here
         * because the returned cursor still reads from it, and exceptions are not caught.
         */
        public Cursor loadCursor() {
            AreaDbHelper helper = getHelper(context);
            Cursor cursor = null;
            if (helper != null) {
                SQLiteDatabase db = helper.getReadableDatabase();
                if (projection != null) {
                    cursor = db.query(TABLE_NAME, COLUMNS, nameLikeClause(context), projection, null, null, selection);
                } else {
                    cursor = db.query(TABLE_NAME, COLUMNS, null, projection, null, null, selection);
                }
            }
            return cursor;
        }

        /**
         * Routes results through swapCursor so the reset check and the closing of the replaced
         * cursor always apply.
         */
        @Override
        public void deliverResult(Cursor cursor) {
            swapCursor(cursor);
        }

        /**
         * Redelivers a cached cursor at once, then forces a new load if content changed or nothing
         * is cached yet.
         */
        @Override
        protected void onStartLoading() {
            if (cursor != null) {
                swapCursor(cursor);
            }

            if (takeContentChanged() || cursor == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        /**
         * A load that finishes after cancellation is never delivered, so its cursor is closed here
         * to avoid leaking it.
         */
        @Override
        public void onCanceled(Cursor cursor) {
            closeCursor(cursor);
        }

        public void closeCursor(Cursor cursor) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        /**
         * Stops loading, closes the cached cursor and clears the field, so the next start triggers
         * a fresh load.
         */
        @Override
        protected void onReset() {
            super.onReset();

            onStopLoading();

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            cursor = null;
        }

        @Override
        public Cursor loadInBackground() {
            return loadCursor();
        }

        /**
         * After a reset the incoming cursor is closed and dropped. Otherwise it replaces the
         * cached one and is delivered only while the loader is started. The old cursor is closed
         * last, and only if it differs and is still open, so clients never hold a closed cursor
         * that was just swapped out.
         */
        public void swapCursor(Cursor cursor) {
            if (isReset()) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            Cursor oldCursor = this.cursor;
            this.cursor = cursor;

            if (isStarted()) {
                super.deliverResult(cursor);
            }

            if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
                oldCursor.close();
            }
        }
    }

    /**
     * Double-checked lazy creation. The fast path reads the volatile field without locking, and
     * the slow path rechecks under helperLock, copies the database if needed, and builds the
     * helper only when the copy succeeds. When the copy fails it returns null, and the next call
     * retries the copy. The application context is passed so the static helper does not keep the
     * caller's context.
     */
    private static AreaDbHelper getHelper(Context context) {
        AreaDbHelper h;
        if (helper != null) {
            h = helper;
        } else {
            synchronized (helperLock) {
                if (helper != null) return helper;

                boolean result = copyDatabaseIfNeeded(context.getApplicationContext());
                if (result) {
                    helper = new AreaDbHelper(context.getApplicationContext());
                }
            }
            h = helper;
        }
        return h;
    }

    /**
     * Closes the open database but keeps the helper reference. Later queries reuse the same
     * helper, and SQLiteOpenHelper reopens the database on the next get*Database call.
     */
    public static void closeHelper(Context context) {
        if (helper != null) {
            helper.close();
        }
    }

    /**
     * Declares version 2 with empty onCreate and onUpgrade, so the schema and data come entirely
     * from the copied asset file, and opening it only makes the helper record the version.
     */
    private static class AreaDbHelper extends SQLiteOpenHelper {

        public static final String DB_NAME = "area.db";

        public AreaDbHelper(Context context) {
            super(context, DB_NAME, null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }

    /**
     * Returns true for exactly eight fixed code strings. A null code throws NullPointerException.
     */
    public static boolean isMunicipalityCode(String code) {
        return (code.equals("110000") || code.equals("110100")) || (code.equals("500000") || code.equals("500100")) || (code.equals("310000") || code.equals("310100")) || (code.equals("120000") || code.equals("120100"));
    }

    /**
     * Returns true for exactly four fixed names. A null name throws NullPointerException.
     */
    public static boolean isMunicipalityName(String name) {
        return name.equals("北京市") || name.equals("重庆市") || name.equals("上海市") || name.equals("天津市");
    }

    /**
     * Requires the file to exceed 200000 bytes, while copyDatabaseIfNeeded keeps any file of at
     * least 100000 bytes. A file between those sizes is therefore reused by the copy step but
     * reported here as not ready.
     */
    public static boolean isDatabaseReady(Context context) {
    	File file = context.getDatabasePath(AreaDbHelper.DB_NAME);
    	return file.exists() && file.length() > 200000;
    }
    
    // Copies the bundled area database from the assets when it is missing or too small.
    public static boolean copyDatabaseIfNeeded(Context context) {
        // A file of at least 100000 bytes is reused as it is and reported as success. A smaller
        // file is deleted so a fresh copy can be written.
        File file = context.getDatabasePath(AreaDbHelper.DB_NAME);

        if (file.exists()) {
            long length = file.length();
            if (length < 100000) {
                try {
                    file.delete();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                return true;
            }
        }

        try {
            File parent = new File(file.getParent());
            if (!parent.exists()) {
                parent.mkdirs();
            }
            // createNewFile returns false when the file already exists, for example if the delete
            // above failed, and in that case no copy is attempted.
            if (!file.createNewFile()) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        boolean ok = true;

        try {
            int k;
            // Streams the asset in 1024-byte chunks until read reports no more data.
            InputStream in = context.getAssets().open(AreaDbHelper.DB_NAME);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            while ((k = in.read(buffer)) > 0) {
                out.write(buffer, 0, k);
            }
            out.flush();
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        }
        return ok;
    }

}
