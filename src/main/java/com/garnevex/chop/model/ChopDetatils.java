/*
 * Holds one listed vehicle item, including its sale, auction, order, location, licence-plate and
 * share data, and moves it through the app in three ways. BUILDER.parse builds an instance from a
 * server JSONObject. writeToParcel and the Parcel constructor (reached through CREATOR) copy it
 * between Android components. The ProductItem and AddressInfo getters (getLogo, getTitle,
 * getContent, getProvince and others) feed list and address views. readFromParcel and
 * writeToParcel must handle the same fields in the same order, or every field after the first
 * mismatch is read into the wrong slot.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.NumberUtils;
import com.garnevex.chop.model.home.ProductItem;
import http2.ResultItem;
import http2.ItemParser;

/**
 * 商品item
 */
public class ChopDetatils extends PlaceholderModel implements
        Parcelable, ProductItem, AddressInfo, ResultItem {



    /**
     * Codes for the car type held in carType. The parser fills carType with optInt, so a response
     * without "car_type" gives 0, which matches none of these four codes.
     */
    public static final int CAR_TYPE_OTHER = 1;//其他
    public static final int CAR_TYPE_TRUCK = 2;//卡车
    public static final int CAR_TYPE_COACH = 3;//客车
    public static final int CAR_TYPE_CAR = 4;//轿车

    /**
     * The four share fields are always set by the parser through optString, so an absent key
     * leaves an empty string rather than null.
     */
    private String shareTitle;
    private String shareInfo;
    private String shareUrl;
    private String shareImgUrl;
    /**
     * Filled through NumberUtils.optPrice with the "my_auction_price" key, and only when that key
     * is present, so it stays null otherwise.
     */
    private String myAuctionPrice;//我的竞拍价
    private int carType;//车辆类型
    /**
     * Read from "date_added" with optInt, so it is 0 when the key is missing.
     */
    private int addDate;//时间
    private int isAccident;//是否有事故
    private int deadLine;//竞拍时间
    private int isAuctioningCar;//是否竞拍
    private int isHightest;//是否最高价
    private int auctionStatus;//竞拍状态
    private int bidStatus;//是否已竞拍
    /**
     * Set only through its setter, never by the parser; it is carried through the parcel as a
     * string list.
     */
    private ArrayList<String> deletImgList;
    /**
     * Neither parsed nor written to the parcel, so an instance rebuilt from a Parcel always has it
     * null.
     */
    private List<String> mPhotoList;
    private String cityName;
    private String licenseName;
    private int status;
    private int isCancel;
    private String code;
    private int orderId;
    private int isComment;
    private int soldOut;
    private String payType;
    private String proDetailUrl;//商品详情url
    /**
     * The capitalised name is used as it stands by getModelName and setModelName; the field is
     * neither parsed nor parcelled.
     */
    private String ModelName;
    private String brandName;
    private String title;
    private String storeId;
    private String recommendStoreId;
    private String saleWay;
    private String price;
    private String info;
    private int typeId;
    private int brandId;
    private int modelId;
    private String province;
    private String city;
    private String county;
    private String licensePlateCity;
    private String licensePlateProvince;
    private String licensePlateCounty;
    private String linkMan;
    private String serviceTel;
    /**
     * A single nested ImageInfo that is parcelled but never set by the parser, so it is null on
     * freshly parsed items until setImages is called.
     */
    private ImageInfo images;
    private String wholeAddressName;
    private String wholeLicenseName;
    /**
     * Only reachable through setImageUrl and getLogo, where it takes priority over imageInfoList;
     * the parser fills it from the "image" key.
     */
    private String imageUrl;
    /**
     * Stays null unless the JSON carries a non-empty "product_images" array, so callers must
     * handle null as well as an empty list.
     */
    private ArrayList<ImageInfo> imageInfoList;
    private int quantity;
    private int uid;
    private long productId;
    /**
     * Mapped from an int flag during parsing and not included in the parcel, so it resets to false
     * after a Parcel round trip.
     */
    private boolean isCollected;//是否收藏
    private int quickPostStatus;
    private int isQuickPost;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getLicenseName() {
        return licenseName;
    }

    public void setLicenseName(String licenseName) {
        this.licenseName = licenseName;
    }

    public int getCarType() {
        return carType;
    }

    public void setCarType(int carType) {
        this.carType = carType;
    }

    public List<String> getmPhotoList() {
        return mPhotoList;
    }

    public void setmPhotoList(List<String> mPhotoList) {
        this.mPhotoList = mPhotoList;
    }

    public ArrayList<String> getDeletImgList() {
        return deletImgList;
    }

    public void setDeletImgList(ArrayList<String> deletImgList) {
        this.deletImgList = deletImgList;
    }

    public int getIsAccident() {
        return isAccident;
    }

    public void setIsAccident(int isAccident) {
        this.isAccident = isAccident;
    }

    public int getSoldOut() {
        return soldOut;
    }

    public void setSoldOut(int i) {
        soldOut = i;
    }

    public int getDeadLine() {
        return deadLine;
    }

    public void setDeadLine(int i) {
        deadLine = i;
    }

    public String getMyAuctionPrice() {
        return myAuctionPrice;
    }

    public void setMyAuctionPrice(String myAuctionPrice) {
        this.myAuctionPrice = myAuctionPrice;
    }

    public int getIsAuctioningCar() {
        return isAuctioningCar;
    }

    public void setIsAuctioningCar(int isAuctioningCar) {
        this.isAuctioningCar = isAuctioningCar;
    }

    public int getAuctionStatus() {
        return auctionStatus;
    }

    public void setAuctionStatus(int auctionStatus) {
        this.auctionStatus = auctionStatus;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getIsComment() {
        return isComment;
    }

    public void setIsComment(int isComment) {
        this.isComment = isComment;
    }
    public String getModelName() {
        return ModelName;
    }

    public void setModelName(String ModelName) {
        this.ModelName = ModelName;
    }

    public int getBidStatus() {
        return bidStatus;
    }

    public void setBidStatus(int bidStatus) {
        this.bidStatus = bidStatus;
    }

    public int getIsHightest() {
        return isHightest;
    }

    public void setIsHightest(int isHightest) {
        this.isHightest = isHightest;
    }
    public String getLicensePlateProvince() {
        return licensePlateProvince;
    }

    public void setLicensePlateProvince(String licensePlateProvince) {
        this.licensePlateProvince = licensePlateProvince;
    }

    public String getLicensePlateCity() {
        return licensePlateCity;
    }

    public void setLicensePlateCity(String licensePlateCity) {
        this.licensePlateCity = licensePlateCity;
    }

    public String getLicensePlateCounty() {
        return licensePlateCounty;
    }

    public void setLicensePlateCounty(String licensePlateCounty) {
        this.licensePlateCounty = licensePlateCounty;
    }

    /**
     * No-argument constructor used by BUILDER, which then fills the fields one setter at a time.
     */
    public ChopDetatils() {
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

    /**
     * Used only by CREATOR; all field state comes from readFromParcel, so the order there decides
     * what each field receives.
     */
    private ChopDetatils(Parcel in) {
        readFromParcel(in);
    }

    public ArrayList<ImageInfo> getImageInfoList() {
        return imageInfoList;
    }

    public void setImageInfoList(ArrayList<ImageInfo> imageInfoList) {
        this.imageInfoList = imageInfoList;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    /**
     * Returns 0 for every instance whatever its productId; the real product id is only available
     * through getProductId.
     */
    @Override
    public long getId() {
        return 0;
    }

    /**
     * Picks the list image by falling back in two steps. With imageUrl "a.jpg" the result is
     * "a.jpg". With imageUrl empty and a list whose first entry has URL "b.jpg", the result is
     * "b.jpg". With both missing, the result is null.
     */
    @Override
    public String getLogo() {
        if (!TextUtils.isEmpty(imageUrl)) {
            return imageUrl;
        } else if (imageInfoList != null && imageInfoList.size() > 0) {
            return imageInfoList.get(0).getImageUrl();
        } else {
            return null;
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Builds the price label. A null or empty price, or one that parses to zero such as "0.00",
     * gives "". A price of "12.5" gives "￥12.5". A non-numeric price string makes Float.parseFloat
     * throw NumberFormatException.
     */
    @Override
    public String getContent() {
        if (TextUtils.isEmpty(price) || Float.parseFloat(price) == 0) {
            return "";
        } else {
            return "￥" + price;
        }
    }

    /**
     * Always returns null; this item supplies no category to ProductItem consumers.
     */
    @Override
    public String getCategory() {
        return null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSaleWay() {
        return saleWay;
    }

    public void setSaleWay(String saleWay) {
        this.saleWay = saleWay;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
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

    @Override
    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    @Override
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getLinkMan() {
        return linkMan;
    }

    public void setLinkMan(String linkMan) {
        this.linkMan = linkMan;
    }

    public String getServiceTel() {
        return serviceTel;
    }

    public void setServiceTel(String serviceTel) {
        this.serviceTel = serviceTel;
    }

    public ImageInfo getImages() {
        return images;
    }

    public void setImages(ImageInfo images) {
        this.images = images;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsCancel() {
        return isCancel;
    }

    public void setIsCancel(int i) {
        isCancel = i;
    }

    public boolean getIsCollected() {
        return isCollected;
    }

    public void setIsCollected(boolean isCollected) {
        this.isCollected = isCollected;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field
     * requires the same change in both methods.
     */
    private void readFromParcel(Parcel in) {
        productId = in.readLong();
        code = in.readString();
        title = in.readString();
        storeId = in.readString();
        saleWay = in.readString();
        price = in.readString();
        info = in.readString();
        typeId = in.readInt();
        brandName = in.readString();
        brandId = in.readInt();
        modelId = in.readInt();
        province = in.readString();
        city = in.readString();
        county = in.readString();
        quantity = in.readInt();
        linkMan = in.readString();
        serviceTel = in.readString();
        // The ImageInfo class loader is passed so the nested Parcelable can be rebuilt; the result
        // may be null if null was written.
        images = in.readParcelable(ImageInfo.class.getClassLoader());
        // Pairs with writeTypedList: a list written as null comes back as null, and an empty list
        // comes back empty.
        imageInfoList = in.createTypedArrayList(ImageInfo.CREATOR);
        imageUrl = in.readString();
        uid = in.readInt();
        isHightest = in.readInt();
        bidStatus = in.readInt();
        status = in.readInt();
        isCancel = in.readInt();
        isComment = in.readInt();
        orderId = in.readInt();
        isAuctioningCar = in.readInt();
        auctionStatus = in.readInt();
        myAuctionPrice = in.readString();
        deadLine = in.readInt();
        soldOut = in.readInt();
        proDetailUrl = in.readString();
        payType = in.readString();
        licensePlateProvince = in.readString();
        licensePlateCity = in.readString();
        licensePlateCounty = in.readString();
        quickPostStatus = in.readInt();
        addDate = in.readInt();
        isAccident = in.readInt();
        carType = in.readInt();
        // Pairs with writeStringList, so null and empty lists keep their distinction across the
        // parcel.
        deletImgList = in.createStringArrayList();
        cityName = in.readString();
        licenseName = in.readString();
        isQuickPost = in.readInt();

        // The share fields follow isQuickPost here in the same sequence as in writeToParcel, with
        // shareTitle last in both methods.
        shareInfo = in.readString();
        shareUrl = in.readString();
        shareImgUrl = in.readString();

        wholeAddressName = in.readString();
        wholeLicenseName = in.readString();
        recommendStoreId = in.readString();
        shareTitle = in.readString();

    }

    /**
     * Writes fields in the same order readFromParcel reads them. isCollected, ModelName and
     * mPhotoList are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(productId);
        dest.writeString(code);
        dest.writeString(title);
        dest.writeString(storeId);
        dest.writeString(saleWay);
        dest.writeString(price);
        dest.writeString(info);
        dest.writeInt(typeId);
        dest.writeString(brandName);
        dest.writeInt(brandId);
        dest.writeInt(modelId);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(county);
        dest.writeInt(quantity);
        dest.writeString(linkMan);
        dest.writeString(serviceTel);
        // The caller's flags are passed on to the nested ImageInfo so it is written under the same
        // parcel context.
        dest.writeParcelable(images, flags);
        dest.writeTypedList(imageInfoList);
        dest.writeString(imageUrl);
        dest.writeInt(uid);
        dest.writeInt(isHightest);
        dest.writeInt(bidStatus);
        dest.writeInt(status);
        dest.writeInt(isCancel);
        dest.writeInt(isComment);
        dest.writeInt(orderId);
        dest.writeInt(isAuctioningCar);
        dest.writeInt(auctionStatus);
        dest.writeString(myAuctionPrice);
        dest.writeInt(deadLine);
        dest.writeInt(soldOut);
        dest.writeString(proDetailUrl);
        dest.writeString(payType);
        dest.writeString(licensePlateProvince);
        dest.writeString(licensePlateCity);
        dest.writeString(licensePlateCounty);
        dest.writeInt(quickPostStatus);
        dest.writeInt(addDate);
        dest.writeInt(isAccident);
        dest.writeInt(carType);
        dest.writeStringList(deletImgList);
        dest.writeString(cityName);
        dest.writeString(licenseName);
        dest.writeInt(isQuickPost);
        dest.writeString(shareInfo);
        dest.writeString(shareUrl);
        dest.writeString(shareImgUrl);
        dest.writeString(wholeAddressName);
        dest.writeString(wholeLicenseName);
        dest.writeString(recommendStoreId);
        dest.writeString(shareTitle);
    }


    /**
     * Android uses this to rebuild instances from a Parcel and to size arrays of them;
     * createFromParcel delegates to the private Parcel constructor.
     */
    public static final Creator<ChopDetatils> CREATOR = new Creator<ChopDetatils>() {
        @Override
        public ChopDetatils[] newArray(int size) {
            return new ChopDetatils[size];
        }


        @Override
        public ChopDetatils createFromParcel(Parcel in) {
            return new ChopDetatils(in);
        }
    };


    /**
     * Turns one server JSONObject into a ChopDetatils. Most keys are read only when present, so
     * missing keys leave Java defaults (null, 0, false). A key that is present but whose value
     * cannot be converted makes the getX call throw JSONException, which aborts the whole parse.
     */
    public static final ItemParser BUILDER = new ItemParser() {
        @Override
        public ResultItem parse(JSONObject obj) throws JSONException {
            ChopDetatils model = new ChopDetatils();

            // optInt yields 0 when "is_highest" is absent or not numeric, so isHightest is always
            // set.
            model.setIsHightest(obj.optInt("is_highest"));
            // Each has-guarded block leaves the field at its default when the key is missing
            // instead of throwing.
            if (obj.has("image")) {
                model.setImageUrl(obj.getString("image"));
            }
            if (obj.has("quantity")) {
                model.setQuantity(obj.getInt("quantity"));
            }
            if (obj.has("is_cancel")) {
                model.setIsCancel(obj.getInt("is_cancel"));
            }
            if (obj.has("bid_status")) {
                model.setBidStatus(obj.getInt("bid_status"));
            }
            if (obj.has("status")) {
                model.setStatus(obj.getInt("status"));
            }
            if (obj.has("product_id")) {
                model.setProductId(obj.getLong("product_id"));
            }
            if (obj.has("code")) {
                model.setCode(obj.getString("code"));
            }
            if (obj.has("uid")) {
                model.setUid(obj.getInt("uid"));
            }
            if (obj.has("store_id")) {
                model.setStoreId(obj.getString("store_id"));
            }
            if (obj.has("title")) {
                model.setTitle(obj.getString("title"));
            }
            if (obj.has("sale_way")) {
                model.setSaleWay(obj.getString("sale_way"));
            }
            // The price is always assigned from NumberUtils.optPrice, with no has check around it.
            model.setPrice(NumberUtils.optPrice(obj));
            if (obj.has("info")) {
                model.setInfo(obj.getString("info"));
            }
            if (obj.has("type_id")) {
                model.setTypeId(obj.getInt("type_id"));
            }
            if (obj.has("brand_id")) {
                model.setBrandId(obj.getInt("brand_id"));
            }
            if (obj.has("model_id")) {
                model.setModelId(obj.getInt("model_id"));
            }
            if (obj.has("city")) {
                model.setCity(obj.getString("city"));
            }
            if (obj.has("province")) {
                model.setProvince(obj.getString("province"));
            }
            if (obj.has("county")) {
                model.setCounty(obj.getString("county"));
            }

            if (obj.has("quantity")) {
                model.setQuantity(obj.getInt("quantity"));
            }
            if (obj.has("linkman")) {
                model.setLinkMan(obj.getString("linkman"));
            }
            if (obj.has("service_tel")) {
                model.setServiceTel(obj.getString("service_tel"));
            }

            if (obj.has("is_comment")) {
                model.setIsComment(obj.getInt("is_comment"));
            }

            if (obj.has("order_id")) {
                model.setOrderId(obj.getInt("order_id"));
            }
            // Only the value 1 counts as collected. For example, 0 and 2 both give false.
            if (obj.has("is_collected")) {
                model.setIsCollected(obj.getInt("is_collected") == 1);
            }


            if (obj.has("is_auctioning_car")) {
                model.setIsAuctioningCar(obj.getInt("is_auctioning_car"));
            }

            if (obj.has("auction_status")) {
                model.setAuctionStatus(obj.getInt("auction_status"));
            }

            // Uses NumberUtils.optPrice with an explicit key, unlike the top-level price, which
            // uses the single-argument form.
            if (obj.has("my_auction_price")) {
                model.setMyAuctionPrice(NumberUtils.optPrice(obj, "my_auction_price"));
            }

            if (obj.has("dead_line")) {
                model.setDeadLine(obj.getInt("dead_line"));
            }

            if (obj.has("soldout")) {
                model.setSoldOut(obj.getInt("soldout"));
            }
            if (obj.has("pro_detail_url")) {
                model.setProDetailUrl(obj.getString("pro_detail_url"));
            }
            // Guarded by has but read with optString, so a present key whose value is not a string
            // is coerced to text instead of throwing.
            if (obj.has("pay_type")) {
                model.setPayType(obj.optString("pay_type"));
            }

            // These plate, quick-post, date, accident, car-type and share fields are set
            // unconditionally through opt methods, so absent keys produce "" or 0 rather than
            // null.
            model.setLicensePlateProvince(obj.optString("license_plate_province"));
            model.setLicensePlateCity(obj.optString("license_plate_city"));
            model.setLicensePlateCounty(obj.optString("license_plate_county"));
            model.setQuickPostStatus(obj.optInt("quick_post_status"));


            model.setAddDate(obj.optInt("date_added"));
            model.setIsAccident(obj.optInt("is_accident"));
            model.setCarType(obj.optInt("car_type"));
            model.setIsQuickPost(obj.optInt("is_quick_post"));
            model.setShareTitle(obj.optString("share_title"));
            model.setShareInfo(obj.optString("share_info"));
            model.setShareUrl(obj.optString("share_url"));
            model.setShareImgUrl(obj.optString("share_image"));

            // getJSONArray throws JSONException if "product_images" exists but is not an array,
            // and getJSONObject throws if any element is not an object.
            if (obj.has("product_images")) {
                JSONArray productImagesArray = obj.getJSONArray("product_images");
                if (productImagesArray != null && productImagesArray.length() > 0) {
                    // The list is only built when the array has at least one element, so an empty
                    // array leaves imageInfoList null.
                    ArrayList<ImageInfo> imageInfoList = new ArrayList<ImageInfo>();
                    for (int i = 0; i < productImagesArray.length(); i++) {
                        JSONObject jsonOb = productImagesArray.getJSONObject(i);
                        if (jsonOb != null) {
                            // An ImageInfo is added for every element even when it lacks image_id,
                            // image_url and small_url, so entries may carry default values;
                            // getLogo would then return the first entry's unset URL.
                            ImageInfo imageInfo = new ImageInfo();
                            if (jsonOb.has("image_id")) {
                                imageInfo.setImage_id(jsonOb.getInt("image_id"));
                            }
                            if (jsonOb.has("image_url")) {
                                imageInfo.setImageUrl(jsonOb.getString("image_url"));
                            }
                            if (jsonOb.has("small_url")) {
                                imageInfo.setSmallUrl(jsonOb.getString("small_url"));
                            }
                            imageInfoList.add(imageInfo);
                        }
                    }
                    model.setImageInfoList(imageInfoList);
                }

            }

            return model;
        }

    };


    public String getWholeAddressName() {
        return wholeAddressName;
    }


    public void setWholeAddressName(String wholeAddressName) {
        this.wholeAddressName = wholeAddressName;
    }

    public String getProDetailUrl() {
        return proDetailUrl;
    }

    public void setProDetailUrl(String proDetailUrl) {
        this.proDetailUrl = proDetailUrl;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public int getQuickPostStatus() {
        return quickPostStatus;
    }

    public void setQuickPostStatus(int quickPostStatus) {
        this.quickPostStatus = quickPostStatus;
    }

    public int getAddDate() {
        return addDate;
    }

    public void setAddDate(int addDate) {
        this.addDate = addDate;
    }

    public int getIsQuickPost() {
        return isQuickPost;
    }

    public void setIsQuickPost(int isQuickPost) {
        this.isQuickPost = isQuickPost;
    }

    public String getWholeLicenseName() {
        return wholeLicenseName;
    }

    public void setWholeLicenseName(String wholeLicenseName) {
        this.wholeLicenseName = wholeLicenseName;
    }

    public String getRecommendStoreId() {
        return recommendStoreId;
    }

    public void setRecommendStoreId(String recommendStoreId) {
        this.recommendStoreId = recommendStoreId;
    }
}
