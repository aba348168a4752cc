/*
 * Holds the store-opening and receipt-account form as plain fields that are filled through setters
 * and read back through getters. Several getters use other names than their fields: getName
 * returns storeName; getProvince, getCity and getCounty return the three region codes; getLinkman
 * returns realName; getMainPhoto, getRequiredPhoto, getSecondRequiredPhoto and getExtraPhoto
 * return picture1 to picture4. The object passes between Android components as a Parcelable:
 * writeToParcel writes all 21 fields in declaration order, and the protected Parcel constructor,
 * reached through CREATOR, reads them back in that same order. No value is checked, so anything
 * never set stays null, or 0 for storeType and payType.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 开店/收款账户表单: the store (name, type, logo, region codes, address, intro, contact), the
 * owner photos and the receipt account. The request reads some fields under other names (see the
 * getters below).
 */
public class StoreInfo implements Parcelable {
    private String storeName;
    /**
     * A plain int with no named values in this class; getStoreType and getType both return it, and
     * it is 0 until setStoreType runs.
     */
    private int storeType;
    private String logoPath;
    /**
     * These three fields hold codes, not display names, even though their getters are called
     * getProvince, getCity and getCounty.
     */
    private String provinceCode;
    private String cityCode;
    private String areaCode;
    private String address;
    private String intro;
    private String contact;
    private String contactPhone;
    private String realName;//真实姓名
    private String picture1;//主照片
    private String picture2;//必传照片
    private String picture3;//第二张必传照片
    private String picture4;//附加照片
    /**
     * In the parcel this field sits right after picture4. Within this class only the Parcel
     * constructor assigns it, and getSecondExtraPhoto reads it.
     */
    private String secondExtraPhoto;
    /**
     * An int code that stays 0 when never set. It is written with writeInt between the photos and
     * the bank fields, so it must be read with readInt at the same position.
     */
    private int payType;//收款方式
    private String bankCard;
    private String bankCardUser;
    private String bankCardPhone;
    private String openingBank;

    /**
     * The empty form used when filling starts; every field keeps its default until its setter is
     * called.
     */
    public StoreInfo() {
    }

    /**
     * Reads each value in exactly the order writeToParcel wrote it. A Parcel stores no field
     * names, so a read out of step shifts every later value into the wrong field, and reading a
     * string where an int was written misreads the rest of the parcel.
     */
    protected StoreInfo(Parcel in) {
        this.storeName = in.readString();
        this.storeType = in.readInt();
        this.logoPath = in.readString();
        this.provinceCode = in.readString();
        this.cityCode = in.readString();
        this.areaCode = in.readString();
        this.address = in.readString();
        this.intro = in.readString();
        this.contact = in.readString();
        this.contactPhone = in.readString();
        this.realName = in.readString();
        this.picture1 = in.readString();
        this.picture2 = in.readString();
        this.picture3 = in.readString();
        this.picture4 = in.readString();
        this.secondExtraPhoto = in.readString();
        this.payType = in.readInt();
        this.bankCard = in.readString();
        this.bankCardUser = in.readString();
        this.bankCardPhone = in.readString();
        this.openingBank = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Order mirrors the Parcel constructor; adding a field means adding it at the same position in
     * both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.storeName);
        dest.writeInt(this.storeType);
        dest.writeString(this.logoPath);
        dest.writeString(this.provinceCode);
        dest.writeString(this.cityCode);
        dest.writeString(this.areaCode);
        dest.writeString(this.address);
        dest.writeString(this.intro);
        dest.writeString(this.contact);
        dest.writeString(this.contactPhone);
        dest.writeString(this.realName);
        dest.writeString(this.picture1);
        dest.writeString(this.picture2);
        dest.writeString(this.picture3);
        dest.writeString(this.picture4);
        dest.writeString(this.secondExtraPhoto);
        dest.writeInt(this.payType);
        dest.writeString(this.bankCard);
        dest.writeString(this.bankCardUser);
        dest.writeString(this.bankCardPhone);
        dest.writeString(this.openingBank);
    }

    /**
     * Android calls createFromParcel to rebuild a StoreInfo when it is unparceled, for example
     * from an Intent extra or a Bundle; newArray builds typed arrays for Parcelable arrays.
     */
    public static final Parcelable.Creator<StoreInfo> CREATOR = new Parcelable.Creator<StoreInfo>() {
        public StoreInfo createFromParcel(Parcel source) {
            return new StoreInfo(source);
        }

        public StoreInfo[] newArray(int size) {
            return new StoreInfo[size];
        }
    };

    /**
     * There is no getStoreName, so this method is how the value from setStoreName is read back.
     */
    public String getName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public int getStoreType() {
        return storeType;
    }

    public void setStoreType(int storeType) {
        this.storeType = storeType;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getProvince() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCity() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCounty() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    /**
     * Returns the value stored by setRealName; the getter and setter name the same field
     * differently.
     */
    public String getLinkman() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getMainPhoto() {
        return picture1;
    }

    public void setPicture1(String picture1) {
        this.picture1 = picture1;
    }

    public String getPicture2() {
        return picture2;
    }

    public void setPicture2(String picture2) {
        this.picture2 = picture2;
    }

    public String getPicture3() {
        return picture3;
    }

    public void setPicture3(String picture3) {
        this.picture3 = picture3;
    }

    public String getExtraPhoto() {
        return picture4;
    }

    public void setPicture4(String picture4) {
        this.picture4 = picture4;
    }

    public String getSecondExtraPhoto() {
        return secondExtraPhoto;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getBankCard() {
        return bankCard;
    }

    public void setBankCard(String bankCard) {
        this.bankCard = bankCard;
    }

    public String getBankCardUser() {
        return bankCardUser;
    }

    public void setBankCardUser(String bankCardUser) {
        this.bankCardUser = bankCardUser;
    }

    public String getBankCardPhone() {
        return bankCardPhone;
    }

    public void setBankCardPhone(String bankCardPhone) {
        this.bankCardPhone = bankCardPhone;
    }

    public String getOpeningBank() {
        return openingBank;
    }

    public void setOpeningBank(String openingBank) {
        this.openingBank = openingBank;
    }

    /**
     * Returns the same storeType as getStoreType, so the two can be used interchangeably.
     */
    public int getType() {
        return storeType;
    }

    /**
     * getRequiredPhoto and getSecondRequiredPhoto return picture2 and picture3, the two photos the
     * field comments mark as required.
     */
    public String getRequiredPhoto() {
        return picture2;
    }

    public String getSecondRequiredPhoto() {
        return picture3;
    }

}
