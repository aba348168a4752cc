/*
 * Collects the column-name strings that the two database classes pass to SQLite queries, grouped
 * by table shape. Each group implements BaseColumns, so it also inherits _ID and _COUNT.
 */
package app.area;

import android.provider.BaseColumns;

public class DatabaseContract {

	
    /**
     * Holds both ROW_ID ("_id") and ID ("id"). The car tables are queried by ROW_ID, while the
     * parts table is read through IdNameColumns.ID.
     */
    public static final class CarColumns implements BaseColumns {
        public static final String ROW_ID = "_id";
        public static final String NAME = "name";
        public static final String PARENT_ID = "parent_id";
        public static final String BRAND_ID = "brand_id";
        public static final String FIRST_PY = "first_py";
        public static final String URL = "url";
  
        public static final String ID = "id";
  }


	/**
	 * Columns used by the parts-brand table and the waste_info table.
	 */
	public static final class IdNameColumns implements BaseColumns {
        public static final String ID = "id";
        public static final String NAME = "name";
    }
	
    public static final class AreaColumns implements BaseColumns {
        public static final String ROW_ID = "_id";
        public static final String CODE = "code";
        public static final String NAME = "name";
        public static final String PARENT_CODE = "parent_code";
        public static final String LEVEL = "level";
        public static final String PINYIN = "py";
        public static final String LETTER = "letter";
        public static final String SPELL = "spell";
        
        public static final String PARENT_NAME = "Parent_name";
    }
    
}
