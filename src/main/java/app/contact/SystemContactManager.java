/*
 * Writes and reads the system contact table through the content resolver, at a URI built from a
 * subclass-supplied authority and the systemcontacts path. replaceContacts swaps the whole table
 * for a given list in a single applyBatch call. queryContactByPhone reads back the first row
 * matching a phone number. Both catch every exception, print its stack trace and signal failure
 * through their return value instead of throwing.
 */
package app.contact;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import hk.taldazo.common.data.ProviderUris;

/**
 * 管理系统通信录
 */
public abstract class SystemContactManager {
    private static final String TAG="SystemContactDBManager";

    /**
     * Both public methods reach the table through this URI, so the authority a subclass returns
     * decides which provider they touch.
     */
    protected Uri getTableUri(Context context){
        return ProviderUris.build(getAuthority(context),SystemContactsTable.TABLE_PATH);
    }

    public int replaceContacts(Context context,List<ContactEntry> entryList){
        ContactEntry[] entries = null;
        if(entryList!=null){
            // A null list is passed on as null, which deletes all rows and inserts nothing.
            entries = entryList.toArray(new ContactEntry[]{});
        }
        return replaceContacts(context,entries);
    }


    /**
     * 用系统通讯录内容替换用户的通讯列表内容
     * @param context Context 上下文
     * @param entries ContactEntry[]
     * @return int 影响的entry数量
     */
    public int replaceContacts(final Context context, ContactEntry[] entries){
        // The result counts queued inserts, not rows reported by the provider, and drops to 0 if
        // anything throws. For example, three entries make a batch of one delete plus three
        // inserts and return 3.
        int count = 0;
        try {
            Uri contactUri = getTableUri(context);
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
            //删除
            batch.add(ContentProviderOperation.newDelete(contactUri).build());
            //插入
            if(entries!=null){
                for (ContactEntry e : entries) {
                    ContentValues values = new ContentValues();

                    values.put(ContactEntry.Columns.PHONE,e.getPhone());

                    // Empty names are stored as SQL NULL rather than as empty strings; the lookup
                    // key below is handled the same way.
                    if(!TextUtils.isEmpty(e.getUsername())){
                        values.put(ContactEntry.Columns.USERNAME,e.getUsername());
                    }else{
                        values.putNull(ContactEntry.Columns.USERNAME);
                    }

                    if(!TextUtils.isEmpty(e.getLookupKey())){
                        values.put(ContactEntry.Columns.LOOKUP_KEY,e.getLookupKey());
                    }else{
                        values.putNull(ContactEntry.Columns.LOOKUP_KEY);
                    }
                    values.put(ContactEntry.Columns.SORT_KEY,e.getSortKey());
                    values.put(ContactEntry.Columns.CONTACT_ID,e.getContactId());

                    batch.add(ContentProviderOperation.newInsert(contactUri).withValues(values).build());
                    count ++;
                }
            }
            //提交数据
            String authority = getAuthority(context);
            // Nothing reaches the provider before this call, so an exception while building the
            // batch leaves the table unchanged.
            context.getContentResolver().applyBatch(authority,batch);
        }catch (Exception e){
            e.printStackTrace();
            count = 0;
        }
        return count;
    }


    /**
     * 根据手机号查询联系人
     */
    public ContactEntry queryContactByPhone(Context context, String phone){
        Cursor cursor = null;
        ContactEntry peEntity = null;
        try{
            Uri uri = getTableUri(context);
            cursor =
                    context.getContentResolver().query(uri, null,ContactEntry.Columns.PHONE
                                                            +" =?", new String[]{phone}, null);
            // Only the first row is read, so with duplicate phone rows the result is whichever one
            // the cursor returns first.
            if ((cursor != null) && (cursor.moveToFirst())) {

                // getColumnIndex returns -1 for a missing column, which makes the reads below
                // throw; the catch then turns that into a null result.
                int phone_index = cursor.getColumnIndex(ContactEntry.Columns.PHONE);
                int userName_index = cursor.getColumnIndex(ContactEntry.Columns.USERNAME);
                int lookupKey_index = cursor.getColumnIndex(ContactEntry.Columns.LOOKUP_KEY);
                int sortKey_index = cursor.getColumnIndex(ContactEntry.Columns.SORT_KEY);
                int contactId_index = cursor.getColumnIndex(ContactEntry.Columns.CONTACT_ID);

                String phone_ = cursor.getString(phone_index);
                peEntity = new ContactEntry();
                peEntity.setPhone(phone_);
                peEntity.setUsername(cursor.getString(userName_index));
                peEntity.setLookupKey(cursor.getString(lookupKey_index));
                peEntity.setSortKey(cursor.getString(sortKey_index));
                // A NULL contact id becomes 0, the same value the column defaults to.
                int contactId = cursor.isNull(contactId_index)?0:cursor.getInt(contactId_index);
                peEntity.setContactId(contactId);
            }
        }catch (Exception e){
            e.printStackTrace();
            // No match and an error both come back as null.
            peEntity = null;
        }finally {
            // Closing in finally releases the cursor on the error path as well.
            if(cursor!=null){
                cursor.close();
            }
        }

        return  peEntity;
    }

    /**
     * 获取authority
     */
    protected abstract String getAuthority(Context context);
}
