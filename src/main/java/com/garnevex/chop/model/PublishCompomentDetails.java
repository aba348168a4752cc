/*
 * Holds one published product listing: ids, location, quantity, contact and share fields, and a
 * list of image records. The static BUILDER turns a JSON object from an HTTP response into an
 * instance. It sets most fields only when their key is present and gives the date and share fields
 * defaults when it is not. The Parcelable half lets the object travel between Android components.
 * The Parcel constructor must read fields in exactly the order writeToParcel writes them, so a new
 * field has to be added to both at the same position.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import http2.ItemParser;
import http2.ResultItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishCompomentDetails extends PlaceholderModel implements Parcelable, ResultItem {
    private String code;
    /**
     * Stored as a long, but setProductId takes an int, so any value set through the setter or
     * BUILDER fits in int range.
     */
    private long productId;
    private int uid;
    private String title;
    private int typeId;
    private int brandId;
    private int modelId;
    private String city;
    private String province;
    private int quantity;
    /**
     * Separate from the String publishDeadLine; BUILDER fills only this int field, from
     * "dead_line".
     */
    private int deadLine;
    private String info;
    private String serviceTel;
    /**
     * A single image record; BUILDER never sets it, so it comes only from setImages or a Parcel.
     */
    private ImageInfo images;
    private String brandName;
    /**
     * Filled by BUILDER from "product_images"; stays null when that key is missing or its array is
     * empty.
     */
    private ArrayList<ImageInfo> imageInfos;
    private ArrayList<String> imageIdList;
    private int categoryId;
    private String contactTel;
    /**
     * Like imageIdList, BUILDER never fills it; it comes only from the setter or a Parcel.
     */
    private List<String> mPhotoList;
    private String contactUser;
    private String publishDeadLine;
    private int status;
    private String county;
    private int messageCount;
    private int dateAdd;
    /**
     * Taken from the JSON key "is_collected".
     */
    private int isCollect;
    private String proDetailUrl;
    private String shareTitle;
    private String shareInfo;
    private String shareUrl;
    private String shareImgUrl;


    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(String shareInfo) {
        this.shareInfo = shareInfo;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ArrayList<String> getImageIdList() {
        return imageIdList;
    }

    public void setImageIdList(ArrayList<String> imageIdList) {
        this.imageIdList = imageIdList;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPublishDeadLine() {
        return publishDeadLine;
    }

    public void setPublishDeadLine(String publishDeadLine) {
        this.publishDeadLine = publishDeadLine;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public String getContactUser() {
        return contactUser;
    }

    public void setContactUser(String contactUser) {
        this.contactUser = contactUser;
    }

    public List<String> getmPhotoList() {
        return mPhotoList;
    }

    public void setmPhotoList(List<String> mPhotoList) {
        this.mPhotoList = mPhotoList;
    }

    public String getShareImgUrl() {
        return shareImgUrl;
    }

    public void setShareImgUrl(String shareImgUrl) {
        this.shareImgUrl = shareImgUrl;
    }

    public PublishCompomentDetails() {}

    /**
     * A Parcel carries no field names, so reading one field out of order would shift every value
     * read after it. The two list reads return null when a null list was written.
     */
    protected PublishCompomentDetails(Parcel in) {
        productId = in.readLong();
        code = in.readString();
        uid = in.readInt();
        title = in.readString();
        typeId = in.readInt();
        brandId = in.readInt();
        modelId = in.readInt();
        city = in.readString();
        province = in.readString();
        county = in.readString();
        quantity = in.readInt();
        deadLine = in.readInt();
        info = in.readString();
        serviceTel = in.readString();
        // readParcelable needs ImageInfo's class loader to find the class named in the stream when
        // unmarshalling.
        images = in.readParcelable(ImageInfo.class.getClassLoader());
        brandName = in.readString();
        imageInfos = in.createTypedArrayList(ImageInfo.CREATOR);
        categoryId = in.readInt();
        contactTel = in.readString();
        contactUser = in.readString();
        mPhotoList = in.createStringArrayList();
        status = in.readInt();
        messageCount = in.readInt();
        imageIdList = in.createStringArrayList();
        isCollect = in.readInt();
        proDetailUrl = in.readString();
        shareInfo = in.readString();
        shareUrl = in.readString();
        shareImgUrl = in.readString();
        dateAdd = in.readInt();
        shareTitle = in.readString();
    }


    /**
     * Android looks up this static CREATOR by name to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<PublishCompomentDetails> CREATOR = new Creator<PublishCompomentDetails>() {
        @Override
        public PublishCompomentDetails createFromParcel(Parcel in) {
            return new PublishCompomentDetails(in);
        }

        @Override
        public PublishCompomentDetails[] newArray(int size) {
            return new PublishCompomentDetails[size];
        }
    };

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public ArrayList<ImageInfo> getImageInfos() {
        return imageInfos;
    }

    public void setImageInfos(ArrayList<ImageInfo> imageInfos) {
        this.imageInfos = imageInfos;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public long getProductId() {
        return productId;
    }

    public String getServiceTel() {
        return serviceTel;
    }

    public void setServiceTel(String serviceTel) {
        this.serviceTel = serviceTel;
    }

    /**
     * The int widens into the long field, for example 42 becomes 42L.
     */
    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getDeadLine() {
        return deadLine;
    }

    public void setDeadLine(int deadLine) {
        this.deadLine = deadLine;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public ImageInfo getImages() {
        return images;
    }

    public void setImages(ImageInfo images) {
        this.images = images;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(productId);
        dest.writeString(code);
        dest.writeInt(uid);
        dest.writeString(title);
        dest.writeInt(typeId);
        dest.writeInt(brandId);
        dest.writeInt(modelId);
        dest.writeString(city);
        dest.writeString(province);
        dest.writeString(county);
        dest.writeInt(quantity);
        dest.writeInt(deadLine);
        dest.writeString(info);
        dest.writeString(serviceTel);
        // writeParcelable also records the class name, so the read side uses readParcelable with a
        // class loader. writeTypedList below writes no class names, so its read side needs
        // ImageInfo.CREATOR.
        dest.writeParcelable(images, flags);
        dest.writeString(brandName);
        dest.writeTypedList(imageInfos);
        dest.writeInt(categoryId);
        dest.writeString(contactTel);
        dest.writeString(contactUser);
        dest.writeStringList(mPhotoList);
        dest.writeInt(status);
        dest.writeInt(messageCount);
        dest.writeStringList(imageIdList);
        dest.writeInt(isCollect);
        dest.writeString(proDetailUrl);
        dest.writeString(shareInfo);
        dest.writeString(shareUrl);
        dest.writeString(shareImgUrl);
        dest.writeInt(dateAdd);
        dest.writeString(shareTitle);
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public String getProDetailUrl() {
        return proDetailUrl;
    }

    public void setProDetailUrl(String proDetailUrl) {
        this.proDetailUrl = proDetailUrl;
    }

    public int getDateAdd() {
        return dateAdd;
    }

    public void setDateAdd(int dateAdd) {
        this.dateAdd = dateAdd;
    }

    /**
     * Each call builds a new instance from one JSON object and shares no state between calls.
     */
    public static final ItemParser BUILDER = new ItemParser() {
        @Override
        public Object parse(JSONObject res) throws JSONException {
            return parseItem(res);
        }

        public ResultItem parseItem(JSONObject res) throws JSONException {
            PublishCompomentDetails details = new PublishCompomentDetails();
            // product_id is read as a string and then parsed, so "123" becomes 123. A non-numeric
            // value throws NumberFormatException, which is not a JSONException and so passes out
            // of parse unchanged.
            if (res.has("product_id")) details.setProductId(Integer.valueOf(res.getString("product_id")));
            if (res.has("code")) details.setCode(res.getString("code"));
            // getInt throws JSONException when the value cannot be read as a number; the has()
            // guard only covers a missing key.
            if (res.has("uid")) details.setUid(res.getInt("uid"));
            if (res.has("title")) details.setTitle(res.getString("title"));
            if (res.has("info")) details.setInfo(res.getString("info"));
            if (res.has("type_id")) details.setTypeId(res.getInt("type_id"));
            if (res.has("brand_id")) details.setBrandId(res.getInt("brand_id"));
            if (res.has("model_id")) details.setModelId(res.getInt("model_id"));
            if (res.has("category_id")) details.setCategoryId(res.getInt("category_id"));
            if (res.has("province")) details.setProvince(res.getString("province"));
            if (res.has("city")) details.setCity(res.getString("city"));
            if (res.has("county")) details.setCounty(res.getString("county"));
            if (res.has("quantity")) details.setQuantity(res.getInt("quantity"));
            if (res.has("service_tel")) details.setServiceTel(res.getString("service_tel"));
            if (res.has("dead_line")) details.setDeadLine(res.getInt("dead_line"));
            if (res.has("status")) details.setStatus(res.getInt("status"));
            if (res.has("messages")) details.setMessageCount(res.getInt("messages"));
            if (res.has("is_collected")) details.setIsCollect(res.getInt("is_collected"));
            if (res.has("pro_detail_url")) details.setProDetailUrl(res.getString("pro_detail_url"));
            // optInt yields 0 when "date_added" is absent.
            details.setDateAdd(res.optInt("date_added", 0));

            // These four are always set, to "" when absent. They are therefore never null after
            // parsing, unlike the guarded String fields, which stay null when their key is
            // missing.
            details.setShareInfo(res.optString("share_info", ""));
            details.setShareUrl(res.optString("share_url", ""));
            details.setShareImgUrl(res.optString("share_image", ""));
            details.setShareTitle(res.optString("share_title", ""));


            // getJSONArray throws JSONException if the key holds something other than an array. An
            // empty array leaves imageInfos null instead of an empty list.
            if (res.has("product_images")) {
                JSONArray imageArray = res.getJSONArray("product_images");
                if (imageArray != null && imageArray.length() > 0) {
                    ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
                    for (int index = 0; index < imageArray.length(); index++) {
                        // getJSONObject throws if an element is not an object, which aborts the
                        // whole parse.
                        JSONObject itemObject = imageArray.getJSONObject(index);
                        if (itemObject != null) {
                            ImageInfo imageInfo = new ImageInfo();
                            // Missing image keys default to 0 and "" instead of failing.
                            imageInfo.setImage_id(itemObject.optInt("image_id", 0));
                            imageInfo.setImageUrl(itemObject.optString("image_url", ""));
                            imageInfo.setSmallUrl(itemObject.optString("small_url", ""));
                            images.add(imageInfo);
                        }
                    }
                    details.setImageInfos(images);
                }
            }
            return details;
        }
    };
}
