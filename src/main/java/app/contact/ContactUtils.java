/*
 * Reads phone numbers, names and photos from the Android contacts provider, and cleans number
 * strings for matching and dialing. String helpers remove separators, drop a +86, 0086 or 86
 * prefix, or turn a leading plus into 00. Every query helper that returns numbers passes each
 * number it reads through normalizeNumber first. Most query helpers open a cursor, copy the rows
 * they need into lists, maps or entry objects, and close the cursor in a finally block; the two
 * that return a Cursor leave closing to the caller. Photo loading first finds a contact id, by
 * phone filter or by lookup key, and then decodes that contact's photo stream.
 */
package app.contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import app.util2.PinyinConverter;

import hk.taldazo.common.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Holds no instance state: every member is static, and the compiled pattern and the projection
 * arrays are shared by all callers.
 */
public class ContactUtils {
	
	/**
	 * Log tag passed to Logger.debug when getContactByUri prints column names.
	 */
	private static final String TAG = "PhonenumberUtils";
	// 手机号码：1开头，第二位为3/4/5/7/8，共11位
	private static final String phoneRegex = "^1[3|4|5|7|8][0-9]\\d{8}$";
	/**
	 * Compiled once and reused; Pattern objects may be shared across threads, while each call
	 * creates its own Matcher. The whole string must fit: "13812345678" matches, but
	 * "+8613812345678" does not, so normalize a number before testing it.
	 */
	private static final Pattern phonePattern = Pattern.compile(phoneRegex);
	
	/**
	 * 判断号码是否为手机号码
	 * @param phonenumber
	 * @return
	 */
	public static boolean isMobileNumber(String phonenumber) {
		// Null or empty input returns false before any matcher is built. Example: "013812345678"
		// fails because the first character must be 1.
		if(!TextUtils.isEmpty(phonenumber)) {
			Matcher p = phonePattern.matcher(phonenumber);
			if(p != null && p.matches())
				return true;
		}
		return false;
	}
	
	/**
	 * 字母查询
	 */
	public static final String SORT_KEY_COLUMN = "sort_key";
	
	/**
	 * 从Intent中取出号码，并去掉分隔符
	 */
	public static String getNumberFromIntent(Context context, Intent intent) {
		// A null or empty result skips the cleanup and is returned unchanged. Example: "(010)
		// 1234-5678" becomes "01012345678".
		String number = PhoneNumberUtils.getNumberFromIntent(intent, context);
		if(!TextUtils.isEmpty(number)) {
			number = number.replaceAll("[-\\s\\,\\#\\.\\(\\)\\[\\]]", "");
		}
		return number;
	}
	
	/**
	 * Removes every character that appears in the class below, then trims the ends. Example: "Tom
	 * (work)!" becomes "Tom work"; the inner space stays because space is not in this class.
	 */
	public static String removeSpecialChars(String str) throws PatternSyntaxException {
		// 清除掉所有特殊字符
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014_+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}
	
        /**
         * Null or empty input is returned unchanged. Dashes, spaces and parentheses are removed
         * first, then at most one prefix rule applies. Example: "+86 138-1234-5678" becomes
         * "13812345678", and "+44 20 7946" becomes "0044207946". Other characters such as dots
         * survive, so callers check the result with isDigitsOnly.
         */
        public static String normalizeNumber(String number) {
                if (!TextUtils.isEmpty(number)) {
                        number = number.replace("-", "");
                        number = number.replace(" ", "");
                        number = number.replace("(", "");
                        number = number.replace(")", "");
                        // The rules are tested in this order, so "+86" and "0086" win over the
                        // bare "86" rule. The bare "86" rule needs more than 8 characters:
                        // "8612345" stays as is, while "8613812345678" becomes "13812345678".
                        if (number.startsWith("+86")) {
                                number = number.substring(3);
                        } else if (number.startsWith("0086")) {
                                number = number.substring(4);
                        } else if (number.startsWith("86") && number.length() > 8) {
                                number = number.substring(2);
                        } else if (number.startsWith("+")) {
                        	number = "00" + number.substring(1);
                        }
                }
                return number;
        }
        
        /**
         * Looks up data rows through the phone filter URI and reads only the first row's contact
         * id. The number is appended to the URI text as given. If there is no row or the cursor is
         * null, contactId stays -1, the check below skips the photo load, and the method returns
         * null.
         */
        public static Bitmap loadPhotoByPhone(Context context, String phoneNo) {
        	String[] projection = new String[] { 
                	ContactsContract.PhoneLookup.CONTACT_ID};
            Uri photoUri = Uri.parse("content://com.android.contacts/data/phones/filter/"+phoneNo);
        	//根据电话号码获得contactId
        	int contactId = -1;
        	ContentResolver cr = context.getContentResolver();
        	Cursor cursor = cr.query(photoUri, projection, null, null, null);
        	if(cursor != null) {
        		if(cursor.moveToFirst()) {
        			contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.PhoneLookup.CONTACT_ID));
                }
                // Closed before loadPhotoById opens its own stream, so only one provider resource
                // is held at a time.
                cursor.close();
            } 
        	Bitmap photoBitmap = null;
        	if(contactId > 0) {
        		photoBitmap =  loadPhotoById(context, contactId);
        	}
			return photoBitmap;
		}
        
        /**
         * Binds lookupKey as a selection argument against the lookup column of the contacts table
         * and uses the first matching _id. Returns null when nothing matches.
         */
        public static Bitmap loadPhotoByLookup(Context context, String lookupKey) {
        	ContentResolver cr = context.getContentResolver();
        	Uri uri = ContactsContract.Contacts.CONTENT_URI;
        	Cursor cursor = cr.query(uri, new String[]{ContactsContract.Contacts._ID}, "lookup=?", new String[]{lookupKey}, null);
        	int id = -1;
        	if(cursor != null) {
        		if(cursor.moveToFirst()) {
        			id = cursor.getInt(0);
        		}
        		cursor.close();
        	}
        	Bitmap photoBitmap = null;
        	if(id > 0) {
        		photoBitmap = loadPhotoById(context, id);
        	}
			return photoBitmap;
		}
        
        /**
         * Builds the contact URI from the id. A null stream means the contact has no photo, which
         * the else branch handles. BitmapFactory.decodeStream may also return null when the bytes
         * cannot be decoded.
         */
        public static Bitmap loadPhotoById(Context context, int id) {
        	Uri personUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        	InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), personUri);
            if(input != null) {
            	// The stream is handed to the decoder and closed afterwards; null is returned when
            	// the contact has no photo.
            	try {
            		Bitmap photoBitmap = BitmapFactory.decodeStream(input);
            		return photoBitmap;
            	} finally {
            		// A failure to close is only printed, so a bitmap that was already decoded is
            		// still returned.
            		try {
            			input.close();
            		} catch (IOException e) {
            			e.printStackTrace();
            		}
            	}
            } else {
            	return null;
            }
		}
        
        /**
         * 转换为纯数字，不是纯数字则返回null
         * @param input
         * @return 
         */
        public static String toDigitsOrNull(String input) {
        	// Null or empty input is returned as is, not turned into null. Example: "+86
        	// 138-1234-5678" gives "13812345678", while "138.1234" keeps its dot and gives null.
        	if (!TextUtils.isEmpty(input)) {
        		input = normalizeNumber(input);
        		if (!TextUtils.isDigitsOnly(input)) {
        			input = null;
        		}
        	}
        	return input;
        }
        
        /**
         * Null or empty input returns "". The plus sign is not in this class, so a leading '+'
         * survives, and formatInternational relies on that. Example: "+44-20" becomes "+4420". The
         * final replace removes any dash the pattern left behind.
         */
        public static String stripSymbols(String str) throws PatternSyntaxException {
        	if(TextUtils.isEmpty(str)) return "";
        	// 清除掉所有特殊字符@#$%
        	String regEx = "[`~!@#$%^&*()=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026& amp;*\uff08\uff09\u2014\u2014_|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f-]";
        	Pattern p = Pattern.compile(regEx);
        	Matcher m = p.matcher(str);
        	String ret =  m.replaceAll("").trim();
        	return ret.replace("-", "");
        }
        
        /**
         * The anchored pattern removes the whole run of leading zeros: "00123" becomes "123", and
         * "000" becomes "", not "0".
         */
        public static String stripLeadingZeros(String str) {
        	if(!TextUtils.isEmpty(str)) {
        		return str.replaceFirst("^0+", "");
    		} else {
    			return str;
    		}
    	}
    	
    	/**
    	 * Puts a number into 00-prefixed international form, using country as the dialing code.
    	 * Null or empty input is returned unchanged. After symbols are stripped, a number with two
    	 * or more characters follows one of three cases: a leading '+' becomes "00", a leading
    	 * "00" is kept, or the number is compared with the country code.
    	 */
    	public static String formatInternational(Context context, String country, String number) {
    		if(TextUtils.isEmpty(number)) return number;
    		
    		String internationalNumber = stripSymbols(number);
			try {
				if(internationalNumber != null) {
				    if(internationalNumber.length() >= 2) {
						char start = internationalNumber.charAt(0);
						char second = internationalNumber.charAt(1);
						// Example: "+44-20" is stripped to "+4420" and becomes "004420".
						if(start == '+') { 
				    		internationalNumber = "00" + internationalNumber.subSequence(1, internationalNumber.length());
						} else if(start == '0' && second == '0') {
							// 已经是00开头的国际号码
						} else {
							// A null country acts as "", and every number starts with "", so the
							// result is just "00" plus the number.
							String callingCode = "";
							if(country != null)  callingCode = country;
							// Example with country "86": "010-1234" becomes "0101234", which does
							// not start with 86, so its leading zero is dropped and the result is
							// "0086101234". "8613812345678" already starts with 86 and becomes
							// "008613812345678". If the code is longer than the number, substring
							// throws and the catch below returns null.
							if(!callingCode.equals(internationalNumber.substring(0, callingCode.length()))) {
								internationalNumber = "00" + callingCode + stripLeadingZeros(internationalNumber);
							} else {
								internationalNumber = "00" + internationalNumber;
							}
						}
				    } else {
				    	// One-character numbers skip the prefix comparison: "5" with country "86"
				    	// gives "00865".
				    	String callingCode = "";
						if(country != null) callingCode = country;
						internationalNumber = "00" + callingCode + stripLeadingZeros(internationalNumber);
				    }
				}
			} catch (Exception e) {
				// Any exception ends with null, so callers must handle a null result.
				e.printStackTrace();
				internationalNumber = null;
			}
    		return internationalNumber;
		}
    	
    	/**
    	 * Formats the number with formatInternational and removes its first two characters, the
    	 * "00", leaving country code plus number. Example: "+44-20" gives "4420"; with country
    	 * "86", "010-1234" gives "86101234". If formatInternational returns null, the length call
    	 * throws, and the catch returns "". Null or empty input is returned unchanged.
    	 */
    	public static String stripInternationalPrefix(Context context, String country, String number) {
    		if(TextUtils.isEmpty(number)) return number;
    		
    		String ret = null;
			try {
				String internationalNumber = formatInternational(context, country, number);
				if(internationalNumber.length() >=2) {
					ret = internationalNumber.substring(2, internationalNumber.length());
				} else {
					ret = internationalNumber;
				}
			} catch(Exception e) {
				e.printStackTrace();
				ret = "";
			}
    		return ret;
		}
        
    	/**
    	 * 获取通讯录号码列表
    	 * @return cursor,记得使用,一定要关闭
    	 */
    	public static Cursor querePhoneContactsBySortKey(Context context) {
			// Keeps only rows whose display name is non-null and non-empty and whose number is
			// non-empty, sorted by sort_key with localized collation. The cursor is returned open
			// and the caller must close it; ContentResolver.query can return null.
			String where = "((" + Phone.DISPLAY_NAME + " NOTNULL) AND  (" + Phone.DISPLAY_NAME + " != '') AND  (" + Phone.NUMBER + " != ''))";
 
    		String[] projection = new String[] {
	        		Phone._ID,
	        		Phone.DISPLAY_NAME,  
	        		Phone.NUMBER,
	        		Phone.LOOKUP_KEY,
	        		Phone.CONTACT_ID,
	        		SORT_KEY_COLUMN
	        };
    	// 获得手机内所有联系人数据
    	return context.getContentResolver().query(Phone.CONTENT_URI, projection, where, null, "sort_key COLLATE LOCALIZED ASC");
    	}
    	
    	/**
    	 * 获取按名称排序的通讯录号码列表
    	 * @param context
    	 * @return cursor,记得使用,一定要关闭
    	 */
    	public static Cursor queryPhoneContactsByName(Context context) {
			// Uses the same filter as the sort-key query but has no sort_key column and orders by
			// display name. The caller closes the returned cursor.
			String where = "((" + Phone.DISPLAY_NAME + " NOTNULL) AND  (" + Phone.DISPLAY_NAME + " != '') AND  (" + Phone.NUMBER + " != ''))";
 
    		String[] projection = new String[] {
	        		Phone._ID,
	        		Phone.DISPLAY_NAME,  
	        		Phone.NUMBER,
	        		Phone.LOOKUP_KEY,
	        		Phone.CONTACT_ID,
	        };
    	// 获得手机内所有联系人数据
    	return context.getContentResolver().query(Phone.CONTENT_URI, projection, where, null, "display_name COLLATE LOCALIZED ASC");
    	}
    	
    	/**
    	 * 获取通讯录号码列表
    	 * @return
    	 */
		public static List<ContactEntry> getPhoneContactsBySortKey(Context context) {
			 // Returns null when the query yields no cursor, otherwise a list that may be empty.
			 // It builds one entry per phone row, so a contact with two numbers appears twice.
			 // Rows with an empty number or sort key are skipped.
			 String[] PHONES_PROJECTION = new String[] {
				Phone._ID,
				Phone.CONTACT_ID,
				Phone.DISPLAY_NAME,  
				Phone.NUMBER,
				Phone.LOOKUP_KEY,
				SORT_KEY_COLUMN,
 	        };
			String where = "((" + Phone.DISPLAY_NAME + " NOTNULL) AND  (" + Phone.DISPLAY_NAME + " != '') AND  (" + Phone.NUMBER + " != ''))";
 
    		List<ContactEntry> listData = null;
    		Cursor phoneCursor = null;
    	try {
    		// 获得手机内所有联系人数据
    		phoneCursor = context.getContentResolver().query(Phone.CONTENT_URI, PHONES_PROJECTION, where, null, "sort_key COLLATE LOCALIZED ASC");
    		if(phoneCursor != null){
    			listData = new ArrayList<ContactEntry>();
    			int phoneIdIndex = phoneCursor.getColumnIndex(Phone._ID);  
                int phoneNameIndex = phoneCursor.getColumnIndex(Phone.DISPLAY_NAME);  
                int phoneNumberIndex = phoneCursor.getColumnIndex(Phone.NUMBER);  
                int lookupKeyIndex = phoneCursor.getColumnIndex(Phone.LOOKUP_KEY);
				int idIndex = phoneCursor.getColumnIndex(Phone.CONTACT_ID);
                int sortKeyIndex = phoneCursor.getColumnIndex(SORT_KEY_COLUMN);
                
                while (phoneCursor.moveToNext()) {  
                    String phoneName = phoneCursor.getString(phoneNameIndex);  
                    String phoneNumber = phoneCursor.getString(phoneNumberIndex);  
                    String sortKey = phoneCursor.getString(sortKeyIndex);  
                    int id = phoneCursor.getInt(idIndex);  
                    if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(sortKey)) {  
                        continue;  
                    }
					// The where clause excludes null display names, so trim gets a non-null value
					// here.
					phoneName = phoneName.trim();
					// Only numbers that are all digits after normalizing are kept. Example: "+44
					// 20" becomes "004420" and is kept, while "*123#" is dropped.
					phoneNumber = normalizeNumber(phoneNumber);
					if(TextUtils.isDigitsOnly(phoneNumber)) {
						ContactEntry contactPhone = new ContactEntry();
						contactPhone.setName(phoneName);
						contactPhone.setNumber(phoneNumber);
						contactPhone.setContactId(id);
						contactPhone.setLookupKey(phoneCursor.getString(lookupKeyIndex));
						contactPhone.setSortKey(sortKey);
						// The index letter is taken from the provider's sort key, not from the
						// display name.
						contactPhone.setSortLetter(getIndexLetter(sortKey));
						listData.add(contactPhone);
					}
                }  
                phoneCursor.close();
    		}
    	} catch (PatternSyntaxException e) {
    		e.printStackTrace();
    	} finally{
    		// Only PatternSyntaxException is caught; other exceptions still pass through this
    		// finally block before they propagate.
    		if(phoneCursor != null){
    			phoneCursor.close();
    		}
    	}
   		 
    		return listData;
	}
    
    	/**
    	 * 获取通讯录号码列表
    	 * @return
    	 */
		public static List<ContactEntry> getPhoneContactsByName(Context context) {
			 // Works like getPhoneContactsBySortKey but orders by display name and skips only rows
			 // with an empty number. It sets no sort key or sort letter on the entries.
			 String[] PHONES_PROJECTION = new String[] {
				Phone._ID,
				Phone.CONTACT_ID,
				Phone.DISPLAY_NAME,  
				Phone.NUMBER,
				Phone.LOOKUP_KEY,
 	        };
			String where = "((" + Phone.DISPLAY_NAME + " NOTNULL) AND  (" + Phone.DISPLAY_NAME + " != '') AND  (" + Phone.NUMBER + " != ''))";
 
    		List<ContactEntry> listData = null;
    		Cursor phoneCursor = null;
    	try {
    		// 获得手机内所有联系人数据
    		phoneCursor = context.getContentResolver().query(Phone.CONTENT_URI, PHONES_PROJECTION, where, null, "display_name COLLATE LOCALIZED ASC");
    		if(phoneCursor != null){
    			listData = new ArrayList<ContactEntry>();
    			int phoneIdIndex = phoneCursor.getColumnIndex(Phone._ID);  
                int phoneNameIndex = phoneCursor.getColumnIndex(Phone.DISPLAY_NAME);  
                int phoneNumberIndex = phoneCursor.getColumnIndex(Phone.NUMBER);  
                int lookupKeyIndex = phoneCursor.getColumnIndex(Phone.LOOKUP_KEY);
				int idIndex = phoneCursor.getColumnIndex(Phone.CONTACT_ID);
                while (phoneCursor.moveToNext()) {  
                    String phoneName = phoneCursor.getString(phoneNameIndex);  
                    String phoneNumber = phoneCursor.getString(phoneNumberIndex);  
                    int id = phoneCursor.getInt(idIndex);  
                    if (TextUtils.isEmpty(phoneNumber)) {
                        continue;  
                    }
					phoneName = phoneName.trim();
					phoneNumber = normalizeNumber(phoneNumber);
					if (TextUtils.isDigitsOnly(phoneNumber)) {
						ContactEntry contactPhone = new ContactEntry();
						contactPhone.setName(phoneName);
						contactPhone.setNumber(phoneNumber);
						contactPhone.setContactId(id);
						contactPhone.setLookupKey(phoneCursor.getString(lookupKeyIndex));
						listData.add(contactPhone);
					}
                }  
                phoneCursor.close();
    		}
    	} catch (PatternSyntaxException e) {
    		e.printStackTrace();
    	} finally{
    		if(phoneCursor != null){
				phoneCursor.close();
    		}
    	}
    		return listData;
	}
    	
    /**
     * Returns "#" for empty input. Otherwise it converts the text with PinyinConverter.toPinyin
     * and upper-cases the first character: a result in A to Z is returned, and anything else, such
     * as a digit or symbol, gives "#".
     */
    public static String getIndexLetter(String str) {
    	if(TextUtils.isEmpty(str)) return "#";
    	
		String sortKey = PinyinConverter.toPinyin(str);
		if(TextUtils.isEmpty(str)) {
			return "#";
		} else {
			String l = sortKey.substring(0, 1).toUpperCase();
			char c = l.charAt(0);
			if(c >= 'A' && c <= 'Z') {
				return String.valueOf(c);
			} else {
				return "#";
			}
		}
    }
    
    /**
     * Shared projection for the map query and the number and entry lookups: row id, display name,
     * number and contact id. The lookup key is not included.
     */
    public static final String[] phoneProjection = new String[] {
	    Phone._ID,
		Phone.DISPLAY_NAME,
		Phone.NUMBER,
		Phone.CONTACT_ID
    };
	  
		/**
		 * 获取通讯录号码列表
		 * @return
		 */
		public static Map<String,ContactEntry> getPhoneContactMap(Context context) {
			 
    		// Keys are normalized, digits-only numbers. Because put replaces an earlier value, a
    		// number shared by several rows ends up with the last row's entry. Entries carry only
    		// name and number. Returns null when the cursor is null.
    		Map<String,ContactEntry> listData = null;
    		Cursor phoneCursor = null;
    	try {
    		// 获得手机内所有联系人数据
			if(Build.VERSION.SDK_INT > 7) {
				String sortBy = "sort_key COLLATE LOCALIZED ASC";
				String where = "((" + Phone.DISPLAY_NAME + " NOTNULL) AND  (" + Phone.DISPLAY_NAME + " != '') AND  (" + Phone.NUMBER + " != ''))";
				phoneCursor = context.getContentResolver().query(Phone.CONTENT_URI, phoneProjection, where, null, sortBy);
			} else {
				String where = "((" + Phone.DISPLAY_NAME + " NOTNULL) AND  (" + Phone.DISPLAY_NAME + " != '') AND  (" + Phone.NUMBER + " != ''))";
				String sortBy = Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
				phoneCursor = context.getContentResolver().query(Phone.CONTENT_URI, phoneProjection, where, null, sortBy);
			}
			
    		if(phoneCursor != null){
    			listData = new HashMap<String, ContactEntry>();
				
                // Columns are found by their raw names; "data1" is the column behind Phone.NUMBER.
                int phoneIdIndex = phoneCursor.getColumnIndex("_id");  
                int phoneNameIndex = phoneCursor.getColumnIndex("display_name");  
                int phoneNumberIndex = phoneCursor.getColumnIndex("data1");  
                
                while (phoneCursor.moveToNext()) {  
                    String phoneName = phoneCursor.getString(phoneNameIndex);  
                    String phoneNumber = phoneCursor.getString(phoneNumberIndex);  
                    if (TextUtils.isEmpty(phoneNumber)) {
                        continue;
                    }
					phoneName = phoneName.trim();
					phoneNumber = normalizeNumber(phoneNumber);
					if(TextUtils.isDigitsOnly(phoneNumber)) {
						ContactEntry contactPhone = new ContactEntry();
						contactPhone.setName(phoneName);
						contactPhone.setNumber(phoneNumber);
						listData.put(phoneNumber, contactPhone);
					}
                }  
                phoneCursor.close();
    		}
    	} catch (PatternSyntaxException e) {
    		e.printStackTrace();
    	} finally{
    		if(phoneCursor != null){
			    phoneCursor.close();
    		}
    	}
    	return listData;
	}
	
    /**
     * 根据联系人名称返回电话号码清单
     * @param context context
     * @param name contact name
     * @return list of phone numbers
     */
    public static List<String> getPhoneNumbersByName(Context context, String name) {    
        // Matches the display name exactly through a bound argument; String.valueOf turns a null
        // name into the text "null". Numbers are normalized but not filtered to digits, and
        // duplicates are kept. Returns null when the cursor is null.
        Cursor phoneCursor = null;
        
		StringBuilder strSelectStatement = new StringBuilder();
        strSelectStatement.append("((").append(Phone.DISPLAY_NAME); 
        strSelectStatement.append(" = ?)");
        strSelectStatement.append(" AND  (" + Phone.NUMBER + " != ''))");	
        
		String[] PHONES_PROJECTION = new String[] {
				Phone._ID,
 				Phone.NUMBER
 	     };
    	List<String> listData = null;
		try {
			phoneCursor = context.getContentResolver().query(Phone.CONTENT_URI, PHONES_PROJECTION, strSelectStatement.toString(), new String[]{String.valueOf(name)}, null); 
			if(phoneCursor != null){
				listData = new ArrayList<String>();
				int phoneIdIndex = phoneCursor.getColumnIndex(Phone._ID);  
                int phoneNumberIndex = phoneCursor.getColumnIndex(Phone.NUMBER);  
                while (phoneCursor.moveToNext()) {  
                    String phoneNumber = phoneCursor.getString(phoneNumberIndex);  
                    if (TextUtils.isEmpty(phoneNumber)) {  
                        continue;  
                    }else{
                    	 listData.add(normalizeNumber(phoneNumber));
                    }
                }  
			}	
		} catch (PatternSyntaxException e) {
			e.printStackTrace();
		} finally{
		    	if(phoneCursor != null){
		    		phoneCursor.close();
		    	}
		}
	
    	return listData;
    }
    
    /**
     * 根据lookup key返回电话号码清单，并把联系人名称写入name
     * @param context context
     * @param contactId lookup key
     * @param name receives the display name if empty
     * @return list of phone numbers
     */
    public static List<String> getPhoneNumbersByLookup(Context context, String contactId, StringBuilder name) {    
        // The contactId parameter carries a lookup key and is compared with Phone.LOOKUP_KEY. The
        // name builder must be non-null. It is filled only while it is empty, so the first row's
        // display name wins and a builder passed in non-empty is left unchanged. The name is read
        // before the empty-number check, so a row without a number can still supply it.
        Cursor phoneCursor = null;
        
		StringBuilder strSelectStatement = new StringBuilder();
        strSelectStatement.append(Phone.LOOKUP_KEY).append(" = ?"); 
    	List<String> listData = null;
		try {
			phoneCursor = context.getContentResolver().query(Phone.CONTENT_URI, phoneProjection, strSelectStatement.toString(), new String[]{String.valueOf(contactId)}, null); 
			if(phoneCursor != null){
				listData = new ArrayList<String>();
				int phoneIdIndex = phoneCursor.getColumnIndex(Phone._ID);  
                int phoneNumberIndex = phoneCursor.getColumnIndex(Phone.NUMBER);  
                int phoneName = phoneCursor.getColumnIndex(Phone.DISPLAY_NAME);  
                while (phoneCursor.moveToNext()) {
                	String n = phoneCursor.getString(phoneName);
                	if(name.length() == 0) name.append(n);
                    String phoneNumber = phoneCursor.getString(phoneNumberIndex);  
                    if (TextUtils.isEmpty(phoneNumber)) {  
                        continue;  
                    }else{
                    	 listData.add(normalizeNumber(phoneNumber));
                    }
                }  
			}	
		} catch (PatternSyntaxException e) {
			e.printStackTrace();
		} finally{
		    	if(phoneCursor != null){
		    		phoneCursor.close();
		    	}
		}
    	return listData;
    }
    
    /**
	 * 根据一个ID返回电话号码清单
     * @param context context
     * @param contactId contact id
     * @return list of phone numbers
     */
    public static List<String> getPhoneNumbersByContactId(Context context, int contactId) {    
        // The int id is bound as a string argument. Returns the contact's normalized numbers, an
        // empty list if it has none, or null if the cursor is null.
        Cursor phoneCursor = null;
        
		StringBuilder strSelectStatement = new StringBuilder();
        strSelectStatement.append(Phone.CONTACT_ID).append("=?"); 
    	List<String> listData = null;
		try {
			phoneCursor = context.getContentResolver().query(Phone.CONTENT_URI, phoneProjection, strSelectStatement.toString(), new String[]{String.valueOf(contactId)}, null); 
			if(phoneCursor != null){
				listData = new ArrayList<String>();
                int phoneNumberIndex = phoneCursor.getColumnIndex(Phone.NUMBER);  
                while (phoneCursor.moveToNext()) {
                    String phoneNumber = phoneCursor.getString(phoneNumberIndex);  
                    if (TextUtils.isEmpty(phoneNumber)) {
                        continue;
                    }else{
                    	 listData.add(normalizeNumber(phoneNumber));
                    }
                }  
			}	
		} catch (PatternSyntaxException e) {
			e.printStackTrace();
		} finally{
		    	if(phoneCursor != null){
		    		phoneCursor.close();
		    	}
		}
    	return listData;
    }
    
    /**
     * 根据多个联系人ID返回电话号码清单
     * @param context context
     * @param contactIds contact ids
     * @return list of phone numbers
     */
    public static List<String> getPhoneNumbersByContactIds(Context context, String[] contactIds) {    
        Cursor phoneCursor = null;
        
        // The ids are written into the SQL text rather than bound as arguments, so each element
        // must be a numeric id string, and the array must not be null. Example: {"3"} gives
        // "contact_id=3", and {"3","7"} gives "contact_id IN (3,7)".
        StringBuilder strSelectStatement = new StringBuilder();
        strSelectStatement.append(Phone.CONTACT_ID);
        
		if(contactIds.length == 1) {
			strSelectStatement.append("=").append(contactIds[0]);
		} else {
			strSelectStatement.append(" IN (");
			for (int i = 0; i < contactIds.length; i++) {
				if(i > 0) strSelectStatement.append(",");
				strSelectStatement.append(contactIds[i]);
			}
			strSelectStatement.append(")");
		}
        
    	List<String> listData = null;
		try {
			phoneCursor = context.getContentResolver().query(Phone.CONTENT_URI, phoneProjection, strSelectStatement.toString(), null, null); 
			if(phoneCursor != null){
				listData = new ArrayList<String>();
                int phoneNumberIndex = phoneCursor.getColumnIndex(Phone.NUMBER);  
                while (phoneCursor.moveToNext()) {
                    String phoneNumber = phoneCursor.getString(phoneNumberIndex);  
                    if (TextUtils.isEmpty(phoneNumber)) {
                        continue;
                    }else{
                    	 listData.add(normalizeNumber(phoneNumber));
                    }
                }  
			}	
		} catch (PatternSyntaxException e) {
			e.printStackTrace();
		} finally{
		    	if(phoneCursor != null){
		    		phoneCursor.close();
		    	}
		}
    	return listData;
    }
    
    /**
     * 根据多个联系人ID返回名称和电话号码清单
     * @param context context
     * @param contactIds contact ids
     * @return list of name and number entries
     */
    public static List<NamedKey> getPhoneEntriesByContactIds(Context context, String[] contactIds) {    
        Cursor phoneCursor = null;
        
        // Builds the selection the same way as getPhoneNumbersByContactIds, then pairs each
        // normalized number with its row's display name in a NamedKey, name first. It produces one
        // entry per phone row.
        StringBuilder strSelectStatement = new StringBuilder();
        strSelectStatement.append(Phone.CONTACT_ID);
        
		if(contactIds.length == 1) {
			strSelectStatement.append("=").append(contactIds[0]);
		} else {
			strSelectStatement.append(" IN (");
			for (int i = 0; i < contactIds.length; i++) {
				if(i > 0) strSelectStatement.append(",");
				strSelectStatement.append(contactIds[i]);
			}
			strSelectStatement.append(")");
		}
        
    	List<NamedKey> listData = null;
		try {
			phoneCursor = context.getContentResolver().query(Phone.CONTENT_URI, phoneProjection, strSelectStatement.toString(), null, null); 
			if(phoneCursor != null){
				listData = new ArrayList<NamedKey>();
                int phoneNumberIndex = phoneCursor.getColumnIndex(Phone.NUMBER);  
                int phoneNameIndex = phoneCursor.getColumnIndex(Phone.DISPLAY_NAME);  
                while (phoneCursor.moveToNext()) {
                    String phoneNumber = phoneCursor.getString(phoneNumberIndex);  
                    if (TextUtils.isEmpty(phoneNumber)) {
                        continue;
                    }else{
                    	phoneNumber = normalizeNumber(phoneNumber);
                    	String name = phoneCursor.getString(phoneNameIndex);  
                    	 listData.add(new NamedKey(name, phoneNumber));
                    }
                }  
			}	
		} catch (PatternSyntaxException e) {
			e.printStackTrace();
		} finally{
		    	if(phoneCursor != null){
		    		phoneCursor.close();
		    	}
		}
    	return listData;
    }
    
    /**
     * 根据多个号码记录ID返回名称和电话号码清单
     * @param context context
     * @param ids phone data row ids
     * @return list of name and number entries
     */
    public static List<NamedKey> getPhoneEntriesByIds(Context context, String[] ids) {    
        Cursor phoneCursor = null;
        
        // Selects phone data rows by their own _id rather than by contact id. Each element must be
        // a numeric string because it is written straight into the SQL text.
        StringBuilder strSelectStatement = new StringBuilder();
        strSelectStatement.append(Phone._ID);
        
		if(ids.length == 1) {
			strSelectStatement.append("=").append(ids[0]);
		} else {
			strSelectStatement.append(" IN (");
			for (int i = 0; i < ids.length; i++) {
				if(i > 0) strSelectStatement.append(",");
				strSelectStatement.append(ids[i]);
			}
			strSelectStatement.append(")");
		}
        
    	List<NamedKey> listData = null;
		try {
			phoneCursor = context.getContentResolver().query(Phone.CONTENT_URI, phoneProjection, strSelectStatement.toString(), null, null); 
			if(phoneCursor != null){
				listData = new ArrayList<NamedKey>();
                int phoneNumberIndex = phoneCursor.getColumnIndex(Phone.NUMBER);  
                int phoneNameIndex = phoneCursor.getColumnIndex(Phone.DISPLAY_NAME);  
                while (phoneCursor.moveToNext()) {
                    String phoneNumber = phoneCursor.getString(phoneNumberIndex);  
                    if (TextUtils.isEmpty(phoneNumber)) {
                        continue;
                    }else{
                    	phoneNumber = normalizeNumber(phoneNumber);
                    	String name = phoneCursor.getString(phoneNameIndex);  
                    	 listData.add(new NamedKey(name, phoneNumber));
                    }
                }
			}	
		} catch (PatternSyntaxException e) {
			e.printStackTrace();
		} finally{
		    	if(phoneCursor != null){
		    		phoneCursor.close();
		    	}
		}
    	return listData;
    }
	
	   /**
		* 获取通讯录列表
		* @return
		*/
	   	public static List<ContactSetting> getContacts(Context context) {
		    // Queries the aggregate contacts table rather than phone rows. Rows with empty names
		    // are skipped again on the client side. hasPhoneNumber is true only when the column
		    // equals 1.
		    Cursor cursor = null;
			String[] contactProjection = new String[] {
				 Contacts._ID, 
				 Contacts.DISPLAY_NAME,
				 Contacts.HAS_PHONE_NUMBER
			};
			List<ContactSetting> listData = null;
			try {
			    // 获得手机内所有联系人数据
				String where = "((" + Contacts.DISPLAY_NAME + " NOTNULL) AND  (" + Contacts.DISPLAY_NAME + " != ''))";
				cursor = context.getContentResolver().query(Contacts.CONTENT_URI, contactProjection, where, null, SORT_KEY_COLUMN + " COLLATE LOCALIZED ASC");
				if(cursor != null){
					listData = new ArrayList<ContactSetting>();
					int idIndex = cursor.getColumnIndex(Contacts._ID);
					
					int nameIndex = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
					int phoneIndex = cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
					
					while (cursor.moveToNext()) {
						String contactName = cursor.getString(nameIndex);
						if(!TextUtils.isEmpty(contactName)) {
							contactName = contactName.trim();
							ContactSetting contact = new ContactSetting();
		                    contact.setId(cursor.getInt(idIndex));
							
							contact.setName(contactName);
							contact.setHasPhoneNumber(cursor.getInt(phoneIndex) == 1);
							listData.add(contact);
						}
					}  
		            cursor.close();
		            // Clearing the reference after close keeps the finally block from closing the
		            // cursor a second time.
		            cursor = null;
		            
		            // The list is sorted again with SpellItem.SpellComparator, so the final order
		            // comes from that comparator, not from sort_key.
		            Collections.sort(listData, new SpellItem.SpellComparator());
				}
			} catch (PatternSyntaxException e) {
				e.printStackTrace();
			} finally {
			    if(cursor != null) {
			        cursor.close();
			    }
			}
			return listData;
		}
		
		/**
		 * 根据Uri查询联系人信息
		 * @param context
		 * @param personUri
		 * @return
		 */
		public static ContactSetting getContactByUri(Context context, Uri personUri) {
			ContactSetting contact = null;
			
			Cursor cursor = null;
			try {
				String[] projection = new String[] {
				 Contacts._ID, 
				 Contacts.DISPLAY_NAME,
				 Contacts.HAS_PHONE_NUMBER,
				 Contacts.LOOKUP_KEY
			    };

				// A null projection returns every column, and each column name is logged at debug
				// level. Only the first row is read, and the lookup key is not set. Any exception
				// is printed and the method returns null.
				cursor =context.getContentResolver().query(personUri, null, null, null, null);
				if(cursor != null){
					for(int i = 0; i < cursor.getColumnCount(); i++) {
						Logger.debug(TAG, cursor.getColumnName(i));
					}
					if(cursor.moveToFirst()) {
						int idIndex = cursor.getColumnIndex(Contacts._ID);
						int nameIndex = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
						int phoneIndex = cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
						String contactName = cursor.getString(nameIndex);
						contact = new ContactSetting();
	                    contact.setId(cursor.getInt(idIndex));
						contact.setName(contactName);
						contact.setHasPhoneNumber(cursor.getInt(phoneIndex) == 1);
					}
		            cursor.close();
		            cursor = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
			    if(cursor != null) {
			        cursor.close();
			    }
			}
			return contact;
		}
		
		/**
		 * 根据号码查询联系人信息
		 * @param context
		 * @param phone
		 * @return
		 */
		public static ContactEntry getContactByPhone(Context context, String phone) {
			ContactEntry entry = null;
			
			Cursor cursor = null;
			try {
				String[] projection = new String[] {
					 Phone.CONTACT_ID, 
					 Phone.DISPLAY_NAME,
					 Phone.NUMBER,
					 Phone.LOOKUP_KEY
				};
				
				 // PHONE_NUMBERS_EQUAL compares the stored number with the argument by
				 // phone-number rules instead of plain text equality. Only the first match is
				 // used, and its number is stored as the provider returns it, without normalizing.
				 // The method returns null when nothing matches or an exception is thrown.
				 String selection = "PHONE_NUMBERS_EQUAL(" + Phone.NUMBER + ",?)"; 
		    	 cursor =context.getContentResolver().query(Phone.CONTENT_URI, projection, selection, new String[]{String.valueOf(phone)}, null);
				if(cursor != null){
					if(cursor.moveToFirst()) {
						int nameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
						int phoneIndex = cursor.getColumnIndex(Phone.NUMBER);
						int lookupIndex = cursor.getColumnIndex(Phone.LOOKUP_KEY);
						int idIndex = cursor.getColumnIndex(Phone.CONTACT_ID);
						
						entry = new ContactEntry();
						entry.setNumber(cursor.getString(phoneIndex));
						entry.setContactId(cursor.getInt(idIndex));
						entry.setName(cursor.getString(nameIndex));
						entry.setLookupKey(cursor.getString(lookupIndex));
					}
		            cursor.close();
		            cursor = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
			    if(cursor != null) {
			        cursor.close();
			    }
			}
			return entry;
		}
		
		
		// 返回索引用的字符串，纯数字或特殊字符返回#，否则返回大写形式
		public static String getSortLetter(String str) {
			// Empty input returns "". An all-digit string returns "#". The symbol class has no
			// quantifier, so matches() is true only for a single-character string: "@" gives "#",
			// but "@@" falls through and is returned as "@@". Anything else is upper-cased whole,
			// for example "abc" becomes "ABC", with no pinyin conversion.
			if(TextUtils.isEmpty(str)) return "";
    		String ret = ""; 
    		String expr = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]"; 
    		Pattern pattern = Pattern.compile(expr); 
    		String numberExp = "[0-9]*"; 
    		Pattern numberPattern = Pattern.compile(numberExp); 
    		if(numberPattern.matcher(str).matches()) {
    			ret = "#"; 
    		} else if(pattern.matcher(str).matches()) {
    			ret = "#"; 
    		} else {
    			ret = str.toUpperCase(); 
    		}
    		return ret;
    	}

}
