/*
 * Looks up waste names by numeric id in a prebuilt SQLite file, DataBase.db, that is copied from
 * assets on first use. getWasteName gets a shared WasteOpenHelper through getDatabaseHelper, which
 * calls prepareWasteDatabase until it succeeds once. The copy is kept only when its size is
 * exactly 1,363,968 bytes. Lookups return null when no row matches or anything fails.
 */
package app.area;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WasteDatabase {

	private static final String TABLE_WASTE_INFO = "waste_info";
	
	/**
	 * Only the name column is read, so position 0 below is the name.
	 */
	private static final String[] COLUMNS = new String[] {DatabaseContract.IdNameColumns.NAME};
			
	/**
	 * Returns the name of the waste_info row whose id equals wasteId. Returns null when the helper
	 * can't be created, no row matches or the query throws. The cursor and database are closed in
	 * finally.
	 */
	public static String getWasteName(Context context, final int wasteId) {
        String result = null;
        WasteOpenHelper helper = getDatabaseHelper(context);
        if (helper == null) {
			return result;
		}
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_WASTE_INFO, COLUMNS, 
            		DatabaseContract.IdNameColumns.ID + " = ?", new String[]{String.valueOf(wasteId)}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
            	result = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeCursor(cursor);
            AppUtils.closeDatabase(db);
        }
        return result;
    }
	
	private static final Object lock = new Object();
	/**
	 * volatile lets the unsynchronized null check in getDatabaseHelper see a helper that another
	 * thread has finished building.
	 */
	private static volatile WasteOpenHelper helper = null;
	
	/**
	 * Double-checked lazy creation under lock. A failed copy leaves helper null, so the next call
	 * tries again.
	 */
	private static WasteOpenHelper getDatabaseHelper(Context context) {
        if (helper == null) {
			synchronized (lock) {
				if (helper != null) {
					return helper;
				}
				boolean ok = prepareWasteDatabase(context.getApplicationContext());
				if (ok) {
					helper = new WasteOpenHelper(context.getApplicationContext());
				}
			}
		}
		return helper;
	}
    
	/**
	 * Opens DataBase.db at version 1. The schema comes from the copied asset, so the callbacks do
	 * nothing.
	 */
	private static class WasteOpenHelper extends SQLiteOpenHelper {

		private static final String DB_NAME = "DataBase.db";
		
		public WasteOpenHelper(Context context) {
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
	 * True only above 1,363,968 bytes. That is the exact size prepareWasteDatabase accepts, so an
	 * accepted file is never reported as large.
	 */
	public static boolean isWasteDatabaseLarge(Context context) {
        File file = context.getDatabasePath(WasteOpenHelper.DB_NAME);
        return file.exists() && file.length() > 1363968L;
	}
	
	/**
	 * Reuses DataBase.db only at exactly 1,363,968 bytes. Any other size is deleted and copied
	 * again from the asset of the same name. Returns false if the directory, file creation or copy
	 * fails.
	 */
	public static boolean prepareWasteDatabase(Context context) {
        File file = context.getDatabasePath(WasteOpenHelper.DB_NAME);
        if (file.exists()) {
			if (file.length() == 1363968L) {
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
			file = new File(file.getParent());
			if (!file.exists()) {
				file.mkdirs();
			}
			file = context.getDatabasePath(WasteOpenHelper.DB_NAME);
			// False means the file could not be created, for example because the delete failed. In
			// that case nothing is copied.
			boolean ok = file.createNewFile();
			if (!ok) {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
        
        try {
        	InputStream is = context.getAssets().open(WasteOpenHelper.DB_NAME);
			OutputStream os = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1024-byte chunks until read returns -1.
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
