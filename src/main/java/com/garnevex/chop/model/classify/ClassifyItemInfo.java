/*
 * Describes one selected entry of a classify panel and carries it through a Parcel, so
 * ClassifyInfo can store a list of them and rebuild it with this CREATOR.
 */
package com.garnevex.chop.model.classify;

import android.os.Parcel;
import android.os.Parcelable;

import com.garnevex.chop.model.NamedEntity;

/**
 * One chosen entry of a classify panel: its id, name, the filter slot (position) and the level.
 */
public class ClassifyItemInfo implements Parcelable, NamedEntity {
    /**
     * Unlike the filter ints in ClassifyInfo, these fields have no -1 default, so an item made
     * with the no-arg constructor has id, position and level 0 and a null name.
     */
    private int id;//分类id
    private String name;//分类名
    private int position;//所在筛选栏位置
    private int level;//分类层级

    public ClassifyItemInfo() {
    }

    protected ClassifyItemInfo(Parcel in) {
        this.id = in.readInt();
        // A null name survives the trip, since writeString and readString carry null as a marker.
        this.name = in.readString();
        this.position = in.readInt();
        this.level = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order mirrors the Parcel constructor; adding a field means adding it at the same position in
     * both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.position);
        dest.writeInt(this.level);
    }

    /**
     * ClassifyInfo's createTypedArrayList calls createFromParcel once per list element to rebuild
     * the chosen items.
     */
    public static final Parcelable.Creator<ClassifyItemInfo> CREATOR = new Parcelable.Creator<ClassifyItemInfo>() {
        public ClassifyItemInfo createFromParcel(Parcel source) {
            return new ClassifyItemInfo(source);
        }

        public ClassifyItemInfo[] newArray(int size) {
            return new ClassifyItemInfo[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

}
