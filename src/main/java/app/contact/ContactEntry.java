/*
 * Holds one contact's name, phone, contact id, lookup key and sort key, on top of the spelling
 * kept by SpellItem. It also carries the column names used by the contact tables. Identity and
 * natural order both rest on the phone number alone, since equals, hashCode and compareTo look
 * only at phone. As a result, two entries with the same number count as one in hash sets and sort
 * together.
 */
package app.contact;

import android.provider.BaseColumns;

public class ContactEntry  extends SpellItem implements Comparable{
    private static final long serialVersionUID = 1L;
    private String username;
    private String phone;
    private int contactId;
    private String lookupKey;
    /**
     * Written to the sort_key column by SystemContactManager but left out of toString.
     */
    private String sortKey;

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public int getContactId() {
        return contactId;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append(";username=").append(username).append(";phonenumber=").append(phone).append(";contactLookupKey=").append(lookupKey);
        sb.append(";").append(super.toString());
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // A null phone hashes to 0; in equals such an entry matches only itself.
        return phone ==null ? 0 : phone.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        // Names and other fields are ignored, so two entries with phone "12345" are equal even
        // with different usernames.
        if(phone!=null && o!=null && o instanceof ContactEntry){
            ContactEntry other = (ContactEntry)o;
            return phone.equals(other.phone);
        }
        return false;
    }

    @Override
    public int compareTo(Object another) {
        // The cast throws ClassCastException when another is not a ContactEntry.
        ContactEntry other = (ContactEntry)another;
        return this.compareByPhone(other);
    }

    /**
     * A null other puts this entry after it, and a null own phone puts this entry first. Otherwise
     * phones compare as strings, so "100" sorts before "99".
     */
    public int compareByPhone(ContactEntry other){
        if(this == other) return 0;
        if(other == null) return 1;
        if(phone == null) return -1;
        return phone.compareTo(other.phone);
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getSortKey() {
        return sortKey;
    }

    // ContactUtils fills an entry under these names: the display name, the number and the
    // index letter, which the spelling order sorts by.
    public void setName(String name) {
        setUsername(name);
    }

    public void setNumber(String number) {
        setPhone(number);
    }

    public void setSortLetter(String letter) {
        setSpell(letter);
    }

    public static final class Columns implements BaseColumns{
        /**
         * These strings are the literal column names used in the create-table SQL and in the
         * values SystemContactManager writes.
         */
        public static final String USERNAME = "username";
        public static final String SPELL_CHAR = "spellchar";
        /**
         * Same string as SPELL_CHAR, so both names refer to one column.
         */
        public static final String SPELL_CHAR_KEY = "spellchar";
        public static final String SORT_KEY = "sort_key";
        public static final String PHONE = "phone";
        public static final String LOOKUP_KEY = "lookupkey";
        public static final String CONTACT_ID = "CONTACTID";

        public static final String UNREAD_MESSAGE_COUNT = "UNREADMESSAGECOUNT";//该联系人的未读消息数
        public static final String LAST_MESSAGE = "LASTMESSAGE";
        public static final String LAST_CHAT_TIME = "LASTCHATTIME";
        public static final String CLOUD_USER_NUMBER = "cloudusernumber";

        private Columns(){

        }

    }

}
