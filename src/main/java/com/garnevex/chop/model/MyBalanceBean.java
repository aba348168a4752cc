/*
 * Holds a balance together with bank card and payout details, and can nest further entries of the
 * same type in ext_account. It is passed between Android components as a Parcelable: writeToParcel
 * and the Parcel constructor must handle the ten fields in the same order. The nested list is
 * written with writeList and read back with this class's loader, so its elements are rebuilt
 * through CREATOR. equals treats two beans as equal when the pay type and four card fields match,
 * and it ignores balance, store, logo, card type and nested accounts.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class MyBalanceBean extends PlaceholderModel implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The seven strings come first, then the two ints, then the list; the Parcel constructor
        // reads exactly this sequence, so any change must be mirrored there.
        dest.writeString(this.balance);
        dest.writeString(this.bank_card);
        dest.writeString(this.bank_card_user);
        dest.writeString(this.bank_card_phone);
        dest.writeString(this.opening_bank);
        dest.writeString(this.logo_url);
        dest.writeString(this.bank_card_type);
        dest.writeInt(this.store_id);
        dest.writeInt(this.pay_type);
        // writeList writes each element by its runtime type, so the nested MyBalanceBean entries
        // go out as Parcelables, and reading them back depends on the public CREATOR below.
        dest.writeList(this.ext_account);
    }

    protected MyBalanceBean(Parcel in) {
        this.balance = in.readString();
        this.bank_card = in.readString();
        this.bank_card_user = in.readString();
        this.bank_card_phone = in.readString();
        this.opening_bank = in.readString();
        this.logo_url = in.readString();
        this.bank_card_type = in.readString();
        this.store_id = in.readInt();
        this.pay_type = in.readInt();
        // The loader of this class lets the nested MyBalanceBean entries be located and recreated;
        // a null list that was written comes back as null.
        this.ext_account = in.readArrayList(MyBalanceBean.class.getClassLoader());
    }

    public static final Creator<MyBalanceBean> CREATOR = new Creator<MyBalanceBean>() {

        @Override
        public MyBalanceBean createFromParcel(Parcel source) {
            return new MyBalanceBean(source);
        }

        @Override
        public MyBalanceBean[] newArray(int size) {
            return new MyBalanceBean[size];
        }
    };

    public MyBalanceBean() {
    }

    private String balance;
    private int store_id;
    private int pay_type;
    private String bank_card;
    private String bank_card_user;
    private String bank_card_phone;
    private String opening_bank;

    private String logo_url;
    private String bank_card_type;
    /**
     * These child accounts share this type's shape and are written recursively inside the parent's
     * parcel.
     */
    private List<MyBalanceBean> ext_account;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public int getStore_id() {
        return store_id;
    }

    public void setStore_id(int store_id) {
        this.store_id = store_id;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public String getBank_card() {
        return bank_card;
    }

    public void setBank_card(String bank_card) {
        this.bank_card = bank_card;
    }

    public String getBank_card_user() {
        return bank_card_user;
    }

    public void setBank_card_user(String bank_card_user) {
        this.bank_card_user = bank_card_user;
    }

    public String getBank_card_phone() {
        return bank_card_phone;
    }

    public void setBank_card_phone(String bank_card_phone) {
        this.bank_card_phone = bank_card_phone;
    }

    public String getOpening_bank() {
        return opening_bank;
    }

    public void setOpening_bank(String opening_bank) {
        this.opening_bank = opening_bank;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getBank_card_type() {
        return bank_card_type;
    }

    public void setBank_card_type(String bank_card_type) {
        this.bank_card_type = bank_card_type;
    }

    public List<MyBalanceBean> getExt_account() {
        return ext_account;
    }

    public void setExt_account(List<MyBalanceBean> ext_account) {
        this.ext_account = ext_account;
    }

    @Override
    public boolean equals(Object o) {
        // An argument that is not a MyBalanceBean, including null, fails instanceof and gives
        // false.
        if (o instanceof MyBalanceBean) {
            MyBalanceBean oldMyBalanceBean = (MyBalanceBean) o;
            // Each card field is compared with TextUtils.equals, so any of the four may be null
            // here.
            if (pay_type == oldMyBalanceBean.getPay_type()
                    && TextUtils.equals(bank_card, oldMyBalanceBean.getBank_card())
                    && TextUtils.equals(bank_card_phone, oldMyBalanceBean.getBank_card_phone())
                    && TextUtils.equals(bank_card_user, oldMyBalanceBean.getBank_card_user())
                    && TextUtils.equals(opening_bank, oldMyBalanceBean.getOpening_bank())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
