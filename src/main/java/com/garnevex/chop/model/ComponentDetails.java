/*
 * Car part model shared by lists, detail pages and the publish form. BUILDER fills it from a JSON
 * object, the Parcel constructor and writeToParcel carry it between components, and ProductItem
 * callers read it through getId, getLogo, getContent and getCategory. The server's title, or else
 * its name, is stored in the name field. Parsing stores one image list in both images and
 * imageInfoList. The local photos to upload and the image ids to delete are never read from JSON;
 * only the form's setters and the Parcel carry them.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garnevex.chop.model.home.ProductItem;
import http2.ItemParser;
import http2.ResultItem;

/**
 * 车配商品 (car part): list item, detail and publish form. The server's "title" is kept as name,
 * which getTitle and getName both return.
 */
public class ComponentDetails implements Parcelable, ProductItem, AddressInfo, ResultItem {

    private long productId;//商品id
    private int uid;//发布者uid
    private String name;//商品标题 (title)
    private String imageUrl;//商品图片
    private String smallImageUrl;//商品图片(小)
    private String price;//商品价格
    private int sales_num;//销售量
    private int quantity;//商品数量
    /**
     * Null when the JSON has no dead_line; otherwise a Date built from seconds.
     */
    private Date deadLine;//到期时间
    private int good_rate;//好评率
    private String info;//描述
    private int message;//站内信数量
    private int messageCount;//未读留言数
    private int dateAdded;//添加时间，秒
    private int lastEditTime;//最后编辑时间，秒
    private String address;
    private String province;
    private String city;
    private String county;
    /**
     * From "status", or from "auction_status" when "status" is absent.
     */
    private int status;//状态
    private String storeId;
    private String storeName;
    private String linkman;
    private String serviceTel;
    private String code;
    private String modelName;
    private int categoryId;
    private int categoryFid;
    private String categoryName;
    private int brandId;
    private String brandName;
    private int collect;//是否收藏
    private int productOriginal;//是否原厂
    /**
     * Filled from the "soldout" key as the raw int.
     */
    private int soldOut;
    private String proDetailUrl;
    /**
     * Filled from "total_amount".
     */
    private int totalAmount;
    private String oemCode;
    private int pendingStatus;//是否面议
    private String contactUser;
    private String contact_tel;
    private String avatar;
    private String phone;
    private int hasStore;
    private String shareTitle;
    private String shareInfo;
    private String shareUrl;
    private String shareImgUrl;
    /**
     * BUILDER never sets this field; only the setter and the Parcel fill it.
     */
    private String sourceUi;
    /**
     * After parsing, images and imageInfoList hold the same list object, so changing one changes
     * the other until a setter replaces either of them.
     */
    private ArrayList<ImageInfo> images;
    /**
     * getLogo reads this list, not images, for its last fallback.
     */
    private ArrayList<ImageInfo> imageInfoList;
    private List<String> mPhotoList;//本地待上传图片
    private ArrayList<String> deleteImageId;//待删除的图片id

    public ComponentDetails() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Every value is positional, so a missing or
     * extra read shifts every field that follows.
     */
    protected ComponentDetails(Parcel in) {
        this.productId = in.readLong();
        this.uid = in.readInt();
        this.name = in.readString();
        this.imageUrl = in.readString();
        this.smallImageUrl = in.readString();
        this.price = in.readString();
        this.sales_num = in.readInt();
        this.quantity = in.readInt();
        long tmpDeadLine = in.readLong();
        // -1 is the marker writeToParcel writes for a null deadline. A Date whose time is exactly
        // -1 ms would also come back as null.
        this.deadLine = tmpDeadLine == -1 ? null : new Date(tmpDeadLine);
        this.good_rate = in.readInt();
        this.info = in.readString();
        this.message = in.readInt();
        this.messageCount = in.readInt();
        this.dateAdded = in.readInt();
        this.lastEditTime = in.readInt();
        this.address = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.county = in.readString();
        this.status = in.readInt();
        this.storeId = in.readString();
        this.storeName = in.readString();
        this.linkman = in.readString();
        this.serviceTel = in.readString();
        this.code = in.readString();
        this.modelName = in.readString();
        this.categoryId = in.readInt();
        this.categoryFid = in.readInt();
        this.categoryName = in.readString();
        this.brandId = in.readInt();
        this.brandName = in.readString();
        this.collect = in.readInt();
        this.productOriginal = in.readInt();
        this.soldOut = in.readInt();
        this.proDetailUrl = in.readString();
        this.totalAmount = in.readInt();
        this.oemCode = in.readString();
        this.pendingStatus = in.readInt();
        this.contactUser = in.readString();
        this.contact_tel = in.readString();
        this.avatar = in.readString();
        this.phone = in.readString();
        this.hasStore = in.readInt();
        this.shareTitle = in.readString();
        this.shareInfo = in.readString();
        this.shareUrl = in.readString();
        this.shareImgUrl = in.readString();
        this.sourceUi = in.readString();
        // When a null list was written, createTypedArrayList gives null back, so null image lists
        // survive the round trip.
        this.images = in.createTypedArrayList(ImageInfo.CREATOR);
        this.imageInfoList = in.createTypedArrayList(ImageInfo.CREATOR);
        // Declared as List, but after unparceling it is an ArrayList or null.
        this.mPhotoList = in.createStringArrayList();
        this.deleteImageId = in.createStringArrayList();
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
        dest.writeLong(this.productId);
        dest.writeInt(this.uid);
        dest.writeString(this.name);
        dest.writeString(this.imageUrl);
        dest.writeString(this.smallImageUrl);
        dest.writeString(this.price);
        dest.writeInt(this.sales_num);
        dest.writeInt(this.quantity);
        // A null deadline is written as -1, the value the constructor maps back to null.
        dest.writeLong(this.deadLine != null ? this.deadLine.getTime() : -1);
        dest.writeInt(this.good_rate);
        dest.writeString(this.info);
        dest.writeInt(this.message);
        dest.writeInt(this.messageCount);
        dest.writeInt(this.dateAdded);
        dest.writeInt(this.lastEditTime);
        dest.writeString(this.address);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.county);
        dest.writeInt(this.status);
        dest.writeString(this.storeId);
        dest.writeString(this.storeName);
        dest.writeString(this.linkman);
        dest.writeString(this.serviceTel);
        dest.writeString(this.code);
        dest.writeString(this.modelName);
        dest.writeInt(this.categoryId);
        dest.writeInt(this.categoryFid);
        dest.writeString(this.categoryName);
        dest.writeInt(this.brandId);
        dest.writeString(this.brandName);
        dest.writeInt(this.collect);
        dest.writeInt(this.productOriginal);
        dest.writeInt(this.soldOut);
        dest.writeString(this.proDetailUrl);
        dest.writeInt(this.totalAmount);
        dest.writeString(this.oemCode);
        dest.writeInt(this.pendingStatus);
        dest.writeString(this.contactUser);
        dest.writeString(this.contact_tel);
        dest.writeString(this.avatar);
        dest.writeString(this.phone);
        dest.writeInt(this.hasStore);
        dest.writeString(this.shareTitle);
        dest.writeString(this.shareInfo);
        dest.writeString(this.shareUrl);
        dest.writeString(this.shareImgUrl);
        dest.writeString(this.sourceUi);
        // Each ImageInfo is written through its own Parcelable code. When images and imageInfoList
        // share one list it is written twice, and after unparceling they are two separate lists.
        dest.writeTypedList(this.images);
        dest.writeTypedList(this.imageInfoList);
        dest.writeStringList(this.mPhotoList);
        dest.writeStringList(this.deleteImageId);
    }

    /**
     * The Parcelable mechanism finds this field by name, so it must stay public, static and named
     * CREATOR.
     */
    public static final Parcelable.Creator<ComponentDetails> CREATOR = new Parcelable.Creator<ComponentDetails>() {
        public ComponentDetails createFromParcel(Parcel source) {
            return new ComponentDetails(source);
        }

        public ComponentDetails[] newArray(int size) {
            return new ComponentDetails[size];
        }
    };

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Returns name; this getter and getName give the same value.
     */
    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getSalesNum() {
        return sales_num;
    }

    public void setSales_num(int sales_num) {
        this.sales_num = sales_num;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public Date getDeadLine() {
        return deadLine;
    }

    public void setDeadLine(Date deadLine) {
        this.deadLine = deadLine;
    }

    public int getGood_rate() {
        return good_rate;
    }

    public void setGood_rate(int good_rate) {
        this.good_rate = good_rate;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(int dateAdded) {
        this.dateAdded = dateAdded;
    }

    public int getLastEditTime() {
        return lastEditTime;
    }

    public void setLastEditTime(int lastEditTime) {
        this.lastEditTime = lastEditTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public String getServiceTel() {
        return serviceTel;
    }

    public void setServiceTel(String serviceTel) {
        this.serviceTel = serviceTel;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCategoryFid() {
        return categoryFid;
    }

    public void setCategoryFid(int categoryFid) {
        this.categoryFid = categoryFid;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public int getProductOriginal() {
        return productOriginal;
    }

    public void setProductOriginal(int productOriginal) {
        this.productOriginal = productOriginal;
    }

    public int getSoldOut() {
        return soldOut;
    }

    public void setSoldOut(int soldOut) {
        this.soldOut = soldOut;
    }

    public String getProDetailUrl() {
        return proDetailUrl;
    }

    public void setProDetailUrl(String proDetailUrl) {
        this.proDetailUrl = proDetailUrl;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getOemCode() {
        return oemCode;
    }

    public void setOemCode(String oemCode) {
        this.oemCode = oemCode;
    }

    public int getPendingStatus() {
        return pendingStatus;
    }

    public void setPendingStatus(int pendingStatus) {
        this.pendingStatus = pendingStatus;
    }

    public String getContactUser() {
        return contactUser;
    }

    public void setContactUser(String contactUser) {
        this.contactUser = contactUser;
    }

    public String getContact_tel() {
        return contact_tel;
    }

    public void setContact_tel(String contact_tel) {
        this.contact_tel = contact_tel;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getHasStore() {
        return hasStore;
    }

    public void setHasStore(int hasStore) {
        this.hasStore = hasStore;
    }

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

    public String getShareImgUrl() {
        return shareImgUrl;
    }

    public void setShareImgUrl(String shareImgUrl) {
        this.shareImgUrl = shareImgUrl;
    }

    public String getSourceUi() {
        return sourceUi;
    }

    public void setSourceUi(String sourceUi) {
        this.sourceUi = sourceUi;
    }

    public ArrayList<ImageInfo> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImageInfo> images) {
        this.images = images;
    }

    public ArrayList<ImageInfo> getImageInfoList() {
        return imageInfoList;
    }

    public void setImageInfoList(ArrayList<ImageInfo> imageInfoList) {
        this.imageInfoList = imageInfoList;
    }

    public List<String> getmPhotoList() {
        return mPhotoList;
    }

    public void setmPhotoList(List<String> mPhotoList) {
        this.mPhotoList = mPhotoList;
    }

    public ArrayList<String> getDeleteImageId() {
        return deleteImageId;
    }

    public void setDeleteImageId(ArrayList<String> deleteImageId) {
        this.deleteImageId = deleteImageId;
    }

    public String getName() {
        return name;
    }

    /**
     * Widens the int id to long. BUILDER passes optLong's long and so calls the long setter
     * instead.
     */
    public void setProductId(int productId) {
        this.productId = productId;
    }

    /**
     * These Integer overloads map null to 0. BUILDER passes the int from optInt, so it uses the
     * int overloads.
     */
    public void setUid(Integer uid) {
        this.uid = uid == null ? 0 : uid;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity == null ? 0 : quantity;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId == null ? 0 : categoryId;
    }

    /**
     * The ProductItem id is the product id, which is 0 when the JSON had no product_id.
     */
    @Override
    public long getId() {
        return productId;
    }

    /**
     * The "image" URL, else the small one, else the first product image; null when none.
     */
    @Override
    public String getLogo() {
        // TextUtils.isEmpty treats null and "" alike, so an empty image string falls through to
        // the small image and then to the first product image.
        if (!TextUtils.isEmpty(imageUrl)) {
            return imageUrl;
        } else if (!TextUtils.isEmpty(smallImageUrl)) {
            return smallImageUrl;
        } else if (imageInfoList != null && imageInfoList.size() > 0) {
            // Only the first entry of imageInfoList is used.
            return imageInfoList.get(0).getImageUrl();
        }
        return null;
    }

    /** The price as "￥price", or "" when there is none or it is 0. */
    @Override
    public String getContent() {
        // Examples: "12.50" gives "￥12.50", and "12.5" stays "￥12.5" because the original string
        // is shown unchanged. "0" and "0.00" give "", and a non-numeric price gives "" through the
        // NumberFormatException catch.
        try {
            if (TextUtils.isEmpty(price) || Double.parseDouble(price) == 0) {
                return "";
            }
        } catch (NumberFormatException e) {
            return "";
        }
        return "￥" + price;
    }

    @Override
    public String getCategory() {
        return categoryName;
    }

    /**
     * Parses one component (list item or detail). Keys that are absent keep the field default.
     */
    public static final ItemParser BUILDER = new ItemParser() {
        @Override
        public ResultItem parse(JSONObject obj) throws JSONException {
            ComponentDetails model = new ComponentDetails();
            // optLong and optInt return 0 for a missing or unparseable key, so the numeric fields
            // never make this parser fail.
            model.setProductId(obj.optLong("product_id"));
            model.setUid(obj.optInt("uid"));
            // A present "title" wins even when it is empty. "name" is read only when "title" is
            // absent, with null as its fallback.
            model.setName(obj.has("title") ? obj.optString("title") : obj.optString("name", null));
            model.setImageUrl(obj.optString("image", null));
            model.setSmallImageUrl(obj.optString("image_small", null));
            model.setPrice(obj.optString("price", null));
            model.setSales_num(obj.optInt("sales_num"));
            model.setQuantity(obj.optInt("quantity"));
            if (obj.has("dead_line")) {
                // The server sends seconds. Multiplying by 1000L in long arithmetic gives the
                // milliseconds Date expects without int overflow; for example 1500000000 becomes
                // 1500000000000.
                model.setDeadLine(new Date(obj.optLong("dead_line") * 1000L));
            }
            model.setGood_rate(obj.optInt("good_rate"));
            model.setInfo(obj.optString("info", null));
            // The JSON key "messages" fills message, and "unread_messages" fills messageCount.
            model.setMessage(obj.optInt("messages"));
            model.setMessageCount(obj.optInt("unread_messages"));
            // These two times stay as int seconds, unlike dead_line, which becomes a Date.
            model.setDateAdded(obj.optInt("date_added"));
            model.setLastEditTime(obj.optInt("last_edit_time"));
            model.setAddress(obj.optString("address", null));
            model.setProvince(obj.optString("province", null));
            model.setCity(obj.optString("city", null));
            model.setCounty(obj.optString("county", null));
            // A present "status" wins even when it is 0. If neither key is present the status is
            // 0.
            model.setStatus(obj.has("status") ? obj.optInt("status") : obj.optInt("auction_status"));
            model.setStoreId(obj.optString("store_id", null));
            model.setStoreName(obj.optString("store_name", null));
            model.setLinkman(obj.optString("linkman", null));
            model.setServiceTel(obj.optString("service_tel", null));
            model.setCode(obj.optString("code", null));
            model.setModelName(obj.optString("model_name", null));
            model.setCategoryId(obj.optInt("category_id"));
            model.setCategoryFid(obj.optInt("category_fid"));
            model.setCategoryName(obj.optString("category_name", null));
            model.setBrandId(obj.optInt("brand_id"));
            model.setBrandName(obj.optString("brand_name", null));
            // Key names differ from the fields here: is_collected fills collect, pro_original
            // fills productOriginal, and further down if_pending fills pendingStatus and
            // share_image fills shareImgUrl.
            model.setCollect(obj.optInt("is_collected"));
            model.setProductOriginal(obj.optInt("pro_original"));
            model.setSoldOut(obj.optInt("soldout"));
            model.setProDetailUrl(obj.optString("pro_detail_url", null));
            model.setTotalAmount(obj.optInt("total_amount"));
            model.setOemCode(obj.optString("oem_code", null));
            model.setPendingStatus(obj.optInt("if_pending"));
            model.setContactUser(obj.optString("contact_user", null));
            model.setContact_tel(obj.optString("contact_tel", null));
            model.setAvatar(obj.optString("avatar", null));
            model.setPhone(obj.optString("phone", null));
            model.setHasStore(obj.optInt("has_store"));
            model.setShareTitle(obj.optString("share_title", null));
            model.setShareInfo(obj.optString("share_info", null));
            model.setShareUrl(obj.optString("share_url", null));
            model.setShareImgUrl(obj.optString("share_image", null));
            JSONArray images = obj.optJSONArray("product_images");
            // An absent or empty array leaves both image lists null, so callers have to expect
            // null, as getLogo does.
            if (images != null && images.length() > 0) {
                ArrayList<ImageInfo> list = ImageInfo.parseList(images);
                // The same list object goes into both fields, which is why they stay linked until
                // the model is parceled or either field is replaced.
                model.setImages(list);
                model.setImageInfoList(list);
            }
            return model;
        }
    };
}
