/*
 * Serves lookups of car brands, series, models and parts brands from a prebuilt SQLite file that
 * is copied out of the app's assets on first use. Every public query first calls
 * getDatabaseHelper, which runs prepareCarDatabase once and then caches one shared CarOpenHelper.
 * An existing file is reused only when its size matches an exact byte count; otherwise it is
 * deleted and copied again. Rows are mapped by column position into Car or CarGroup objects, and
 * query errors are printed and turn into null results.
 */
package app.area;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.garnevex.chop.model.dictionnary.Car;
import com.garnevex.chop.model.dictionnary.CarGroup;

import app.api.ApiClient;

import app.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Holds static methods only, so every caller shares one helper and one database file.
 */
public class CarDatabase {

    public static final String DB_NAME = "car.db";
    public static final String TEMP_DB_NAME = "carTemp.db";

    /**
     * Type codes for getCarList. Any value other than 0, 1 or 3 is read from Car_Type in
     * queryCars.
     */
    private static final int TYPE_BRAND = 0;
    private static final int TYPE_MODEL = 1;
    private static final int TYPE_TYPE = 2;
    private static final int TYPE_BRAND_PARTS = 3;

    private static final String TABLE_CAR_BRAND = "Car_Brand";
    private static final String TABLE_CAR_MODEL = "Car_Model";
    private static final String TABLE_CAR_TYPE = "Car_Type";
    /**
     * Table of parts brands.
     */
    private static final String TABLE_BRAND_PARTS = "car_brand_parts";//配件品牌表

    /**
     * Sorts every list ascending on the first_py column.
     */
    private static final String ORDER_BY_PINYIN = "first_py ASC";

    /**
     * Readers index these arrays by position (0 _id, 1 name, 2 first_py, 3 url), so reordering
     * them changes what each getString or getInt call reads.
     */
    private static final String[] BRAND_COLUMNS = new String[]{DatabaseContract.CarColumns.ROW_ID,
            DatabaseContract.CarColumns.NAME, DatabaseContract.CarColumns.FIRST_PY, DatabaseContract.CarColumns.URL};

    private static final String[] BRAND_PARTS_COLUMNS = new String[]{DatabaseContract.IdNameColumns.ID,
            DatabaseContract.IdNameColumns.NAME, DatabaseContract.CarColumns.FIRST_PY};

    /**
     * MODEL_COLUMNS is also used to read Car_Type. Position 3 is always the name and position 4 is
     * first_py.
     */
    private static final String[] MODEL_COLUMNS = new String[]{DatabaseContract.CarColumns.ROW_ID, DatabaseContract.CarColumns.BRAND_ID,
            DatabaseContract.CarColumns.PARENT_ID, DatabaseContract.CarColumns.NAME, DatabaseContract.CarColumns.FIRST_PY};

    private static final String[] TYPE_COLUMNS = new String[]{DatabaseContract.CarColumns.ROW_ID, DatabaseContract.CarColumns.BRAND_ID,
            DatabaseContract.CarColumns.PARENT_ID, DatabaseContract.CarColumns.NAME, DatabaseContract.CarColumns.FIRST_PY};

    /**
     * Returns the name (position 1) of the brand whose _id equals id. Returns null when the file
     * can't be prepared, when no row matches or when the query throws.
     */
    public static String getBrandName(Context context, String id) {
        String result = null;
        CarOpenHelper helper = getDatabaseHelper(context);
        if (helper == null) {
            return result;
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_CAR_BRAND,
                    BRAND_COLUMNS,
                    DatabaseContract.CarColumns.ROW_ID + " =?",
                    new String[]{id},
                    null,
                    null,
                    ORDER_BY_PINYIN
            );
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeCursor(cursor);
            AppUtils.closeDatabase(db);
        }
        return result;
    }

    /**
     * Returns the name (position 3) of the Car_Model row with this _id, or null when there is no
     * helper, no row or an error.
     */
    public static String getModelName(Context context, String id) {
        String result = null;
        CarOpenHelper helper = getDatabaseHelper(context);
        if (helper == null) {
            return result;
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_CAR_MODEL,
                    MODEL_COLUMNS,
                    DatabaseContract.CarColumns.ROW_ID + " =?",
                    new String[]{id},
                    null,
                    null,
                    ORDER_BY_PINYIN
            );
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeCursor(cursor);
            AppUtils.closeDatabase(db);
        }
        return result;
    }

    /**
     * Builds one CarGroup per Car_Type row of the brand. Each group is filled with the Car_Model
     * rows whose parent_id equals that type's _id. Returns null for an empty brandId, an
     * unavailable helper, no matching types, or any exception, including one thrown inside the
     * nested model query.
     */
    public static ArrayList<CarGroup> getTypesByBrand(Context context, String brandId) {
        if (TextUtils.isEmpty(brandId)) {
            return null;
        }
        ArrayList<CarGroup> list = null;
        CarOpenHelper helper = getDatabaseHelper(context);
        if (helper == null) {
            return null;
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_CAR_TYPE,
                    MODEL_COLUMNS,
                    DatabaseContract.CarColumns.BRAND_ID + " =?",
                    new String[]{brandId},
                    null,
                    null,
                    ORDER_BY_PINYIN
            );
            // A brand with no types yields null, not an empty list.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                list = new ArrayList<>();
                while (!cursor.isAfterLast()) {
                    CarGroup group = new CarGroup();
                    // The sort order is taken from the brand_id column (position 1).
                    group.setSortOrder(cursor.getInt(1));
                    group.setId(cursor.getInt(0));
                    // The nested query runs on the same open db, so it must finish before the
                    // finally block closes it.
                    ArrayList<Car> carList = getModelsByParent(db, String.valueOf(group.getId()));
                    group.setCars(carList);
                    group.setName(cursor.getString(3));
                    group.setAlpha(cursor.getString(4));
                    list.add(group);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            AppUtils.closeCursor(cursor);
            AppUtils.closeDatabase(db);
        }
        return list;
    }

    /**
     * Uses the caller's open database and closes only its own cursor, so the caller must close db
     * afterwards. Returns null when no model has this parent or the query fails.
     */
    private static ArrayList<Car> getModelsByParent(SQLiteDatabase db, String parentId) {
        ArrayList<Car> list = null;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_CAR_MODEL,
                    TYPE_COLUMNS,
                    DatabaseContract.CarColumns.PARENT_ID + " =?",
                    new String[]{parentId},
                    null,
                    null,
                    ORDER_BY_PINYIN
            );
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                list = new ArrayList<>();
                // Each row gets a clone of one blank template, so all items start from identical
                // default fields.
                final Car temp = new Car();
                while (!cursor.isAfterLast()) {
                    final Car item = (Car) temp.clone();
                    item.setId(cursor.getInt(0));
                    item.setName(cursor.getString(3));
                    item.setAlphaText(cursor.getString(4));
                    list.add(item);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return list;
    }

    /**
     * Returns the list for one of the type codes documented on queryCars.
     */
    public static ArrayList<Car> getCarList(Context context, int type) {
        return queryCars(context, type);
    }

    /**
     * Returns all Car_Type rows mapped by position, the same as getCarList with code 2.
     */
    public static ArrayList<Car> getCarTypes(Context context) {
        return queryCars(context, TYPE_TYPE);
    }

    /**
     * @param context context
     * @param type    0为品牌,1为车系,2为车型，3为配件品牌
     */
    private static ArrayList<Car> queryCars(Context context, int type) {
        // Stays null unless at least one row is read, so an empty table gives null.
        ArrayList<Car> list = null;
        CarOpenHelper helper = getDatabaseHelper(context);
        if (helper == null) {
            return list;
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
        	/* 配件商城品牌*/
            if(type == TYPE_BRAND_PARTS){
            	// Reads id, name and first_py from the parts table into Car id, name and alpha
            	// text. When the cursor is non-null, this branch returns right away.
            	cursor = db.query(TABLE_BRAND_PARTS,
                        BRAND_PARTS_COLUMNS,
                        null,
                        null,
                        null,
                        null,
                        ORDER_BY_PINYIN
                );
            	if (cursor != null) {
	                if (cursor != null && cursor.getCount() > 0) {
	                    if (cursor.moveToFirst()) {
	                        list = new ArrayList<>();
	                        final Car temp = new Car();
	                        while (!cursor.isAfterLast()) {
	                            final Car item = (Car) temp.clone();
	                            item.setId(cursor.getInt(0));
	                            item.setName(cursor.getString(1));
	                            item.setAlphaText(cursor.getString(2));
	                            list.add(item);
	                            cursor.moveToNext();
	                        }
	                    }
	                    cursor.close();
	                }
	                return list;
            	}
            	// without a parts cursor the type table is read instead
            }
            // Picks the table. Code 0 reads brands, 1 reads Car_Model, and every other code reads
            // Car_Type.
            if (type == TYPE_BRAND) {
                cursor = db.query(TABLE_CAR_BRAND,
                        BRAND_COLUMNS,
                        null,
                        null,
                        null,
                        null,
                        ORDER_BY_PINYIN
                );
            } else if (type == TYPE_MODEL) {
                cursor = db.query(TABLE_CAR_MODEL,
                        MODEL_COLUMNS,
                        null,
                        null,
                        null,
                        null,
                        ORDER_BY_PINYIN
                );
            } else {
                cursor = db.query(TABLE_CAR_TYPE,
                        MODEL_COLUMNS,
                        null,
                        null,
                        null,
                        null,
                        ORDER_BY_PINYIN
                );
            }

            if (cursor != null) {
                // Series rows are mapped by column position.
                if (type == TYPE_MODEL) {
                    if (cursor != null && cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            list = new ArrayList<>();
                            final Car temp = new Car();
                            while (!cursor.isAfterLast()) {
                                final Car item = (Car) temp.clone();
                                item.setId(cursor.getInt(0));
                                // By position: year gets brand_id, quantity gets parent_id, and
                                // model gets first_py.
                                item.setYear(cursor.getInt(1));
                                item.setQuantity(cursor.getInt(2));
                                item.setName(cursor.getString(3));
                                item.setModel(cursor.getString(4));
                                list.add(item);
                                cursor.moveToNext();
                            }
                        }
                        cursor.close();
                    }
                } else if (type != TYPE_BRAND) {
                    if (cursor != null && cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            list = new ArrayList<>();
                            final Car temp = new Car();
                            while (!cursor.isAfterLast()) {
                                final Car item = (Car) temp.clone();
                                item.setId(cursor.getInt(0));
                                item.setYear(cursor.getInt(1));
                                item.setQuantity(cursor.getInt(2));
                                item.setName(cursor.getString(3));
                                item.setModel(cursor.getString(4));
                                list.add(item);
                                cursor.moveToNext();
                            }
                        }
                        cursor.close();
                    }
                } else {
                    if (cursor != null && cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            list = new ArrayList<>();
                            final Car temp = new Car();
                            // The prefix is computed once, before the loop. Each brand's model is
                            // then this prefix followed by its url column.
                            String imgPrefix = ApiClient.toImageUrl("/images/");
                            while (!cursor.isAfterLast()) {
                                final Car item = (Car) temp.clone();
                                item.setId(cursor.getInt(0));
                                item.setName(cursor.getString(1));
                                item.setAlphaText(cursor.getString(2));
                                item.setModel(imgPrefix.concat(cursor.getString(3)));
                                list.add(item);
                                cursor.moveToNext();
                            }
                        }
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeCursor(cursor);
            AppUtils.closeDatabase(db);
        }
        return list;
    }

    /**
     * lock serializes the first creation of the helper. volatile lets the unsynchronized null
     * check see a helper that another thread has finished building.
     */
    private static final Object lock = new Object();
    private static volatile CarOpenHelper helper = null;

    /**
     * Double-checked lazy creation. If prepareCarDatabase fails, helper stays null and the next
     * call tries the copy again. Callers must treat a null return as "no data".
     */
    private static CarOpenHelper getDatabaseHelper(Context context) {
        if (helper == null) {
            synchronized (lock) {
                if (helper != null) {
                    return helper;
                }
                // Uses the application context, so the cached static helper holds no reference to
                // a shorter-lived context.
                boolean ok = prepareCarDatabase(context.getApplicationContext());
                if (ok) {
                    helper = new CarOpenHelper(context.getApplicationContext());
                }
            }
        }
        return helper;
    }

    /**
     * Opens car.db at version 1. The tables come from the copied asset file, so these callbacks
     * create and migrate nothing.
     */
    private static class CarOpenHelper extends SQLiteOpenHelper {

        public CarOpenHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {


        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    /**
     * True only when the file exists and is over 3,100,000 bytes. A file of exactly 2,142,208
     * bytes, the only size prepareCarDatabase keeps, is therefore never counted as large.
     */
    public static boolean isCarDatabaseLarge(Context context) {
        File file = context.getDatabasePath(DB_NAME);
        return file.exists() && file.length() > 3100000L;
    }

    /**
     * Makes sure car.db in the app database directory is a full copy of the asset. Returns true at
     * once when the file is exactly 2,142,208 bytes. Otherwise the file is deleted, recreated and
     * filled from assets, and false comes back if any step fails.
     */
    public static boolean prepareCarDatabase(Context context) {
        File file = context.getDatabasePath(DB_NAME);
        if (file.exists()) {
            // Any other size, such as a copy left short by an interrupted write, leads to deletion
            // and a fresh copy.
            if (file.length() == 2142208L) {
                return true;
            } else {
                try {
                    file.delete();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
        try {
            // The database directory may not exist before the first open, so it is created before
            // the file.
            file = new File(file.getParent());
            if (!file.exists()) {
                file.mkdirs();
            }
            file = context.getDatabasePath(DB_NAME);
            // createNewFile returns false if the file still exists, for example because the delete
            // failed, so no copy is written over it.
            boolean ok = file.createNewFile();
            if (!ok) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        try {
            InputStream is = context.getAssets().open(DB_NAME);
            OutputStream os = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.flush();
            os.close();
            is.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }
}
