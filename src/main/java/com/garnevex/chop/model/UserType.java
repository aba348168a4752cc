/*
 * Holds one user type as an int key and a name; User.onPull fills it, and User's parcel carries it
 * inside a typed list.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserType implements Parcelable {
    private int typeKey;
    private String typeName;

    public UserType() {

    }

    public int getTypeKey() {
        return typeKey;
    }

    public void setTypeKey(int typeKey) {
        this.typeKey = typeKey;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the key, then the name; the Parcel constructor reads them in this order, and User
     * relies on CREATOR to rebuild each list entry.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.typeKey);
        dest.writeString(this.typeName);
    }

    /**
     * Reads the int before the string to match writeToParcel.
     */
    protected UserType(Parcel in) {
        this.typeKey = in.readInt();
        this.typeName = in.readString();
    }

    public static final Parcelable.Creator<UserType> CREATOR = new Parcelable.Creator<UserType>() {
        public UserType createFromParcel(Parcel source) {
            return new UserType(source);
        }

        public UserType[] newArray(int size) {
            return new UserType[size];
        }
    };
}
