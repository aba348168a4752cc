/*
 * Holds one car entry: id, quantity, year, name, model and an alpha string. The alpha field is
 * returned both by getAlphaText and by the overriding getAlpha, so setAlphaText changes what
 * either accessor reports. The object can cross a Parcel, where the Parcel constructor must read
 * fields in exactly the order writeToParcel writes them, and it can be shallow-copied through
 * clone.
 */
package com.garnevex.chop.model.dictionnary;

import android.os.Parcel;
import android.os.Parcelable;

import com.garnevex.chop.model.NamedEntity;
import com.garnevex.chop.ui.widget.letterbarview.LetterBarItem;

public class Car implements Parcelable, NamedEntity, LetterBarItem, Cloneable {

    private int id;
    private int quantity;
    private int year;
    private String name;
    private String alpha;
    private String model;

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlphaText() {
        return alpha;
    }

    public void setAlphaText(String alpha) {
        this.alpha = alpha;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public Car() {

    }

    /**
     * Reads three ints and then three strings in the same order writeToParcel writes them;
     * changing one side alone would shift every later field into the wrong member.
     */
    protected Car(Parcel in) {
        id = in.readInt();
        quantity = in.readInt();
        year = in.readInt();
        name = in.readString();
        alpha = in.readString();
        model = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(quantity);
        dest.writeInt(year);
        dest.writeString(name);
        dest.writeString(alpha);
        dest.writeString(model);
    }

    public static final Creator<Car> CREATOR = new Creator<Car>() {
        @Override
        public Car createFromParcel(Parcel in) {
            return new Car(in);
        }

        @Override
        public Car[] newArray(int size) {
            return new Car[size];
        }
    };

    /**
     * Overrides an interface method and returns the same alpha field that getAlphaText and
     * setAlphaText use.
     */
    @Override
    public String getAlpha() {
        return alpha;
    }

    /**
     * Returns a field-by-field copy from Object.clone, so the copy shares the same String
     * instances. If cloning throws, the stack trace is printed and null is returned.
     */
    @Override
    public Object clone() {
        Car car = null;
        try {
            car = (Car) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return car;
    }
}
