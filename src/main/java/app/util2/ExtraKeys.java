/*
 * Holds eleven distinct string constants used as keys. Callers should refer to these fields rather
 * than retype the literals, since the second group's values begin with contant_, not constant_.
 */
package app.util2;

public class ExtraKeys {
	public final static String KEY = "constant_key";
	public final static String NAME = "constant_name";
	public final static String NUMBER = "constant_number";
	public final static String ID = "constant_id";
	public final static String DATA = "constant_data";
	
	public final static String LOGIN = "contant_login";
	public final static String TYPE = "contant_type";
	public final static String URL = "contant_url";
	public final static String INDEX = "contant_index";
	public final static String FLAG = "contant_flag";
	public final static String FROM = "contant_from";
}
