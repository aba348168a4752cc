/*
 * Pairs a display label with a key. Equality and hashing use the key alone, while ordering
 * compares keys first and then labels.
 */
package app.contact;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 命名的KEY
 */
public class NamedKey implements Serializable,Comparable{
    private static final long serialVersionUID = 1L;
    private final String label;
    private final String key;

    public NamedKey(String label,String key){
        this.label = label;
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        if(o == this) return true;
        if(o instanceof NamedKey){
            NamedKey nk = (NamedKey)o;
            // Labels are ignored here, so ("Home", "1") equals ("Work", "1").
            return this.key.equals(nk.key);
        }
        return false;
    }

    @Override
    public int hashCode() {

        return this.key.hashCode();
    }

    public int compareKeys(NamedKey namedKey){
        if(namedKey == this) return 0;
        // A null argument ranks this key ahead of it.
        if(namedKey == null) return -1;

        // When the other key is null, the keys count as equal and the labels decide.
        int r = namedKey.key == null ? 0 : this.key.compareTo(namedKey.key);
        if(r==0){
            // 同key且无label时排在前面
            r = TextUtils.isEmpty(namedKey.label) ? 0 : -1;
            // With no label of its own this sorts before any labelled key with the same key value.
            if(!TextUtils.isEmpty(this.label)){
                // A labelled key against an unlabelled one gives 1, so the unlabelled key comes
                // first. Two labels compare as strings, putting "Home" before "Work".
                r = TextUtils.isEmpty(namedKey.label) ? 1 : this.label.compareTo(namedKey.label);
            }
        }
        return r;
    }

    @Override
    public int compareTo(Object another) {
        NamedKey other = (NamedKey)another;
        return compareKeys(other);
    }
}
