/*
 * Area model: a code and name with parent code, level and spelling fields. It travels between
 * components as a Parcelable, and a letter bar groups it through getAlpha. The Parcel constructor
 * and writeToParcel must keep the same field order. clone gives a shallow copy, which is enough
 * because every field is a String or an int.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import com.garnevex.chop.ui.widget.letterbarview.LetterBarItem;

/**
 * 地区: one row of the local area table (province, city or county), listed under a letter bar by
 * the first letter of its spelling.
 */
public class Area implements Parcelable, Cloneable, LetterBarItem {
    private String code;//地区编码
    private String name;//地区名
    private String pid;//上级地区编码
    private int level;//层级
    private String spell;//全拼
    private String letter;//拼音首字母缩写
    private String firstLetter;//首字母

    public Area(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public Area() {
    }

    /**
     * Every value is positional: reading one field too few or in a different order shifts all
     * later fields, for example level would be read from a string slot.
     */
    protected Area(Parcel in) {
        this.code = in.readString();
        this.name = in.readString();
        this.pid = in.readString();
        // level is the only int among the strings, so changing its type also changes the Parcel
        // layout on both sides.
        this.level = in.readInt();
        this.spell = in.readString();
        this.letter = in.readString();
        this.firstLetter = in.readString();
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
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeString(this.pid);
        dest.writeInt(this.level);
        dest.writeString(this.spell);
        dest.writeString(this.letter);
        dest.writeString(this.firstLetter);
    }

    /**
     * The Parcelable mechanism looks this field up by name, so it must stay public, static and
     * named CREATOR; newArray backs typed arrays of areas.
     */
    public static final Parcelable.Creator<Area> CREATOR = new Parcelable.Creator<Area>() {
        public Area createFromParcel(Parcel source) {
            return new Area(source);
        }

        public Area[] newArray(int size) {
            return new Area[size];
        }
    };

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    /**
     * The letter-bar group: the upper-cased first letter, or "" when the spelling is not known.
     */
    @Override
    public String getAlpha() {
        // Locale.US keeps the case mapping fixed whatever the device language, so a Turkish locale
        // cannot turn "i" into a dotted capital; for example "b" gives "B", and a null first
        // letter puts the area in the "" group.
        return firstLetter == null ? "" : firstLetter.toUpperCase(Locale.US);
    }

    @Override
    public Object clone() {
        // The class implements Cloneable, so super.clone does not throw here and the catch branch,
        // which would return null, is not reached.
        Area area = null;
        try {
            area = (Area) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return area;
    }
}
