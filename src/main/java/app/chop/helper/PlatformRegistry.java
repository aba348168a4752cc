/*
 * Keeps one process-wide SparseArray that maps integer ids, passed as decimal strings, to ShareSDK
 * Platform objects. Reads and writes lock on the array. Empty ids and null platforms are ignored,
 * and an id that fails to parse prints a stack trace and is skipped.
 */
package app.chop.helper;

import android.text.TextUtils;
import android.util.SparseArray;

import cn.sharesdk.framework.Platform;

public class PlatformRegistry {
	public static final SparseArray  platforms= new SparseArray();
	
	public static Platform getPlatform(String id) {
		Platform p = null;
		if (!TextUtils.isEmpty(id)) {
			synchronized (platforms) {
				try {
					p = (Platform) platforms.get(Integer.parseInt(id));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		return p;
	}
	
	public static void putPlatform(String id, Platform p) {
		if(!TextUtils.isEmpty(id) && p != null) {
			synchronized (platforms) {
				try {
					platforms.put(Integer.parseInt(id), p);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		}
	}
	
	public static void clear() {
		if(platforms != null) {
			platforms.clear();
		}
	}
}
