/*
 * Holds one scrap product as a flat set of fields that are filled in three ways. BUILDER copies a
 * server JSON object into them through the setters; the setters alone fill the publish form; and
 * writeToParcel with the Parcel constructor carries the whole object between Android components.
 * BUILDER never touches publishTitle, publishDeadLine, sourceUi, imageIdList or mPhotoList, so
 * those come only from setters or a Parcel. Several interface members present existing data: getId
 * returns productId, getCategory returns categoryName, and getLogo and getContent derive the
 * display image and the price text.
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

import app.util.NumberUtils;
import com.garnevex.chop.model.home.ProductItem;
import http2.ItemParser;
import http2.ResultItem;

/**
 * 废料商品 (scrap/waste product): list item, auction/bid detail and publish form. The server's
 * "title" is kept as name, which getTitle and getName both return.
 */
public class WasteDetails implements Parcelable, ProductItem, AddressInfo, ResultItem {

    /**
     * Read with optLong and parceled with writeLong; getId, an interface override, returns this
     * same value.
     */
    private long productId;//商品id
    /**
     * There are two setters: setUid(int) stores the value as given, while setUid(Integer) turns
     * null into 0.
     */
    private int uid;//发布者uid
    private int sellerId;//卖家uid
    private String name;//商品标题 (title)
    private String publishTitle;//发布时填写的标题
    /**
     * Taken from the image key when that key exists, otherwise from image_small; getLogo prefers
     * this field over the image list.
     */
    private String imageUrl;//商品图片
    /**
     * Kept as text so getContent can print it exactly as received after the ￥ sign.
     */
    private String price;//商品价格
    private int quantity;//商品数量
    private int amount;//可交易数量(吨)
    /**
     * Read from sales_num; it is 0 when absent.
     */
    private int salesNum;
    /**
     * The underscore in the name is carried into getGood_rate and setGood_rate, so those accessors
     * keep the same spelling.
     */
    private int good_rate;//好评率
    private int soldOut;
    private String saleWay;//销售方式
    /**
     * Assigned only when dead_line is present, so it can stay null; the Parcel stores it as
     * milliseconds, with -1 meaning null.
     */
    private Date deadLine;//到期时间
    private String publishDeadLine;//发布时选择的有效期
    private String info;
    private String measuringUnit;//销售单位
    private String address;
    private String province;
    private String city;
    private String county;
    /**
     * Kept in seconds from date_added, unlike deadLine, which is turned into a Date.
     */
    private int publishTime;//添加时间，秒
    private String origin;//产地
    private String specifications;//规格
    private String contractPrice;//合同价
    private String premiumDiscount;//升贴水
    /**
     * Read from the auction_status key, not from a key named status.
     */
    private int status;//状态
    private int deliveryWay;//配送方式
    private String deliveryMethod;//交货方式
    /**
     * Both bid times come from date_start and date_end and are kept as raw int seconds, not as
     * Dates.
     */
    private int bidTimeStart;//竞拍开始时间，秒
    private int bidTimeEnd;//竞拍结束时间，秒
    /**
     * Read from guard_time_start and guard_time_end as plain ints; this class does not interpret
     * them.
     */
    private int guardTimeStart;
    private int guardTimeEnd;
    /**
     * Read from cur_timestamp; it is the only server-clock value here, kept in the same seconds
     * unit as the bid times.
     */
    private int serviceCurrentTime;//服务器当前时间，秒
    /**
     * These flags are ints read with optInt, so each is 0 when its key is absent; isCollect comes
     * from the is_collected key.
     */
    private int bidStatus;
    private int isBidding;
    private int isHighest;
    private int isCollect;
    private int collectFlag;
    private int isOpenPrice;//是否公开底价
    private String biddingTime;//竞价时间
    private String lookingTime;//看货时间
    /**
     * The doubles are parsed with a fallback of 0, so an absent key gives 0.0 instead of NaN.
     */
    private double buyerQuota;//最低购买量
    private double referencePrice;//底价
    private double minIncrease;//最小加价
    /**
     * An int, unlike the other bid amounts; optInt keeps only the integer part of a fractional
     * my_bidding_price.
     */
    private int myBiddingPrice;//我的报价
    private double myBiddingBail;//我已交的保证金
    /**
     * The bail rate is kept as the text received; no arithmetic on it happens in this class.
     */
    private String bailRate;//保证金比例
    private double bailAmount;
    private int bailTaxType;
    private int operateTaxType;
    private int produreFeeRate;//手续费费率
    /**
     * Filled through NumberUtils.optPrice(obj, "balance"), the same helper that fills price.
     */
    private String balance;//账户余额
    private String accountAddress;
    private String collectAccount;
    private String collectCompanyName;
    /**
     * Exposed through isTradingDay, which returns this int rather than a boolean, so callers
     * compare it with 1.
     */
    private int tradingDay;//今天是否交易日，1是
    private int tradeDays;
    private String minPrice;
    private String maxPrice;
    private String details;//详情
    /**
     * Stock is an int from store_weight, while the minimum order leastWeight is a double from
     * least_weight.
     */
    private int storeWeight;//库存(吨)
    private double leastWeight;//起订量(吨)
    private String updateTime;
    /**
     * type is a string from the type key, unrelated to the int codes held elsewhere in this class.
     */
    private String type;
    private int underShelf;
    private String shopName;
    private String telPerson;
    private String telPhone;
    /**
     * The store id is kept as a string, whatever JSON type the server sends it as.
     */
    private String storeId;
    private String storeName;
    private String linkman;
    private String serviceTel;
    private String contactTel;
    private int categoryId;
    private String categoryName;
    /**
     * Both getMessageCount and getPublishMessageCount return this value, which is read from
     * unread_messages.
     */
    private int messageCount;//未读留言数
    private String proDetailUrl;
    private String shareTitle;
    private String shareInfo;
    private String shareUrl;
    /**
     * Read from the share_image key.
     */
    private String shareImgUrl;
    /**
     * BUILDER never sets this field; only setSourceUi and the Parcel give it a value.
     */
    private String sourceUi;
    /**
     * Set from product_images only when that array is non-empty, otherwise left null; getImages
     * and getImageInfoArrayList return this same list object.
     */
    private ArrayList<ImageInfo> imageInfoArrayList;
    private ArrayList<String> imageIdList;//待删除的图片id
    /**
     * imageIdList and mPhotoList are filled only through their setters or a Parcel, never from
     * JSON.
     */
    private List<String> mPhotoList;//本地待上传图片

    public WasteDetails() {
    }

    /**
     * Reads every value in exactly the order writeToParcel writes it, including the type of each
     * call. Changing a field from int to double, for example, means changing both readInt and
     * writeInt, or every later value is misread.
     */
    protected WasteDetails(Parcel in) {
        this.productId = in.readLong();
        this.uid = in.readInt();
        this.sellerId = in.readInt();
        this.name = in.readString();
        this.publishTitle = in.readString();
        this.imageUrl = in.readString();
        this.price = in.readString();
        this.quantity = in.readInt();
        this.amount = in.readInt();
        this.salesNum = in.readInt();
        this.good_rate = in.readInt();
        this.soldOut = in.readInt();
        this.saleWay = in.readString();
        // writeToParcel writes -1 when deadLine is null, so -1 becomes null here; any other value
        // is milliseconds from Date.getTime.
        long tmpDeadLine = in.readLong();
        this.deadLine = tmpDeadLine == -1 ? null : new Date(tmpDeadLine);
        this.publishDeadLine = in.readString();
        this.info = in.readString();
        this.measuringUnit = in.readString();
        this.address = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.county = in.readString();
        this.publishTime = in.readInt();
        this.origin = in.readString();
        this.specifications = in.readString();
        this.contractPrice = in.readString();
        this.premiumDiscount = in.readString();
        this.status = in.readInt();
        this.deliveryWay = in.readInt();
        this.deliveryMethod = in.readString();
        this.bidTimeStart = in.readInt();
        this.bidTimeEnd = in.readInt();
        this.guardTimeStart = in.readInt();
        this.guardTimeEnd = in.readInt();
        this.serviceCurrentTime = in.readInt();
        this.bidStatus = in.readInt();
        this.isBidding = in.readInt();
        this.isHighest = in.readInt();
        this.isCollect = in.readInt();
        this.collectFlag = in.readInt();
        this.isOpenPrice = in.readInt();
        this.biddingTime = in.readString();
        this.lookingTime = in.readString();
        // These reads use readDouble because the matching fields are written with writeDouble;
        // mixing up readInt and readDouble would misalign the rest of the parcel.
        this.buyerQuota = in.readDouble();
        this.referencePrice = in.readDouble();
        this.minIncrease = in.readDouble();
        this.myBiddingPrice = in.readInt();
        this.myBiddingBail = in.readDouble();
        this.bailRate = in.readString();
        this.bailAmount = in.readDouble();
        this.bailTaxType = in.readInt();
        this.operateTaxType = in.readInt();
        this.produreFeeRate = in.readInt();
        this.balance = in.readString();
        this.accountAddress = in.readString();
        this.collectAccount = in.readString();
        this.collectCompanyName = in.readString();
        this.tradingDay = in.readInt();
        this.tradeDays = in.readInt();
        this.minPrice = in.readString();
        this.maxPrice = in.readString();
        this.details = in.readString();
        this.storeWeight = in.readInt();
        this.leastWeight = in.readDouble();
        this.updateTime = in.readString();
        this.type = in.readString();
        this.underShelf = in.readInt();
        this.shopName = in.readString();
        this.telPerson = in.readString();
        this.telPhone = in.readString();
        this.storeId = in.readString();
        this.storeName = in.readString();
        this.linkman = in.readString();
        this.serviceTel = in.readString();
        this.contactTel = in.readString();
        this.categoryId = in.readInt();
        this.categoryName = in.readString();
        this.messageCount = in.readInt();
        this.proDetailUrl = in.readString();
        this.shareTitle = in.readString();
        this.shareInfo = in.readString();
        this.shareUrl = in.readString();
        this.shareImgUrl = in.readString();
        this.sourceUi = in.readString();
        // Rebuilds each image through ImageInfo.CREATOR; a null list written by writeTypedList
        // comes back as null, not as an empty list.
        this.imageInfoArrayList = in.createTypedArrayList(ImageInfo.CREATOR);
        // Both string lists are read back with createStringArrayList, which returns null for a
        // list written as null.
        this.imageIdList = in.createStringArrayList();
        this.mPhotoList = in.createStringArrayList();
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
        dest.writeInt(this.sellerId);
        dest.writeString(this.name);
        dest.writeString(this.publishTitle);
        dest.writeString(this.imageUrl);
        dest.writeString(this.price);
        dest.writeInt(this.quantity);
        dest.writeInt(this.amount);
        dest.writeInt(this.salesNum);
        dest.writeInt(this.good_rate);
        dest.writeInt(this.soldOut);
        dest.writeString(this.saleWay);
        // A null deadLine is written as -1, the value the Parcel constructor checks for.
        dest.writeLong(this.deadLine != null ? this.deadLine.getTime() : -1);
        dest.writeString(this.publishDeadLine);
        dest.writeString(this.info);
        dest.writeString(this.measuringUnit);
        dest.writeString(this.address);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.county);
        dest.writeInt(this.publishTime);
        dest.writeString(this.origin);
        dest.writeString(this.specifications);
        dest.writeString(this.contractPrice);
        dest.writeString(this.premiumDiscount);
        dest.writeInt(this.status);
        dest.writeInt(this.deliveryWay);
        dest.writeString(this.deliveryMethod);
        dest.writeInt(this.bidTimeStart);
        dest.writeInt(this.bidTimeEnd);
        dest.writeInt(this.guardTimeStart);
        dest.writeInt(this.guardTimeEnd);
        dest.writeInt(this.serviceCurrentTime);
        dest.writeInt(this.bidStatus);
        dest.writeInt(this.isBidding);
        dest.writeInt(this.isHighest);
        dest.writeInt(this.isCollect);
        dest.writeInt(this.collectFlag);
        dest.writeInt(this.isOpenPrice);
        dest.writeString(this.biddingTime);
        dest.writeString(this.lookingTime);
        dest.writeDouble(this.buyerQuota);
        dest.writeDouble(this.referencePrice);
        dest.writeDouble(this.minIncrease);
        dest.writeInt(this.myBiddingPrice);
        dest.writeDouble(this.myBiddingBail);
        dest.writeString(this.bailRate);
        dest.writeDouble(this.bailAmount);
        dest.writeInt(this.bailTaxType);
        dest.writeInt(this.operateTaxType);
        dest.writeInt(this.produreFeeRate);
        dest.writeString(this.balance);
        dest.writeString(this.accountAddress);
        dest.writeString(this.collectAccount);
        dest.writeString(this.collectCompanyName);
        dest.writeInt(this.tradingDay);
        dest.writeInt(this.tradeDays);
        dest.writeString(this.minPrice);
        dest.writeString(this.maxPrice);
        dest.writeString(this.details);
        dest.writeInt(this.storeWeight);
        dest.writeDouble(this.leastWeight);
        dest.writeString(this.updateTime);
        dest.writeString(this.type);
        dest.writeInt(this.underShelf);
        dest.writeString(this.shopName);
        dest.writeString(this.telPerson);
        dest.writeString(this.telPhone);
        dest.writeString(this.storeId);
        dest.writeString(this.storeName);
        dest.writeString(this.linkman);
        dest.writeString(this.serviceTel);
        dest.writeString(this.contactTel);
        dest.writeInt(this.categoryId);
        dest.writeString(this.categoryName);
        dest.writeInt(this.messageCount);
        dest.writeString(this.proDetailUrl);
        dest.writeString(this.shareTitle);
        dest.writeString(this.shareInfo);
        dest.writeString(this.shareUrl);
        dest.writeString(this.shareImgUrl);
        dest.writeString(this.sourceUi);
        // The three lists are written last, in the same order that createTypedArrayList and
        // createStringArrayList read them back.
        dest.writeTypedList(this.imageInfoArrayList);
        dest.writeStringList(this.imageIdList);
        dest.writeStringList(this.mPhotoList);
    }

    public static final Parcelable.Creator<WasteDetails> CREATOR = new Parcelable.Creator<WasteDetails>() {
        public WasteDetails createFromParcel(Parcel source) {
            return new WasteDetails(source);
        }

        public WasteDetails[] newArray(int size) {
            return new WasteDetails[size];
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

    public int getSellerId() {
        return sellerId;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    /**
     * Returns the title stored in name, the same value that getName returns.
     */
    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPublishTitle() {
        return publishTitle;
    }

    public void setPublishTitle(String publishTitle) {
        this.publishTitle = publishTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getSalesNum() {
        return salesNum;
    }

    public void setSalesNum(int salesNum) {
        this.salesNum = salesNum;
    }

    public int getGood_rate() {
        return good_rate;
    }

    public void setGood_rate(int good_rate) {
        this.good_rate = good_rate;
    }

    public int getSoldOut() {
        return soldOut;
    }

    public void setSoldOut(int soldOut) {
        this.soldOut = soldOut;
    }

    public String getSaleWay() {
        return saleWay;
    }

    public void setSaleWay(String saleWay) {
        this.saleWay = saleWay;
    }

    public Date getDeadLine() {
        return deadLine;
    }

    public void setDeadLine(Date deadLine) {
        this.deadLine = deadLine;
    }

    public String getPublishDeadLine() {
        return publishDeadLine;
    }

    public void setPublishDeadLine(String publishDeadLine) {
        this.publishDeadLine = publishDeadLine;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getMeasuringUnit() {
        return measuringUnit;
    }

    public void setMeasuringUnit(String measuringUnit) {
        this.measuringUnit = measuringUnit;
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

    public int getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(int publishTime) {
        this.publishTime = publishTime;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getSpecifications() {
        return specifications;
    }

    public void setSpecifications(String specifications) {
        this.specifications = specifications;
    }

    public String getContractPrice() {
        return contractPrice;
    }

    public void setContractPrice(String contractPrice) {
        this.contractPrice = contractPrice;
    }

    public String getPremiumDiscount() {
        return premiumDiscount;
    }

    public void setPremiumDiscount(String premiumDiscount) {
        this.premiumDiscount = premiumDiscount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDeliveryWay() {
        return deliveryWay;
    }

    public void setDeliveryWay(int deliveryWay) {
        this.deliveryWay = deliveryWay;
    }

    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(String deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }

    public int getBidTimeStart() {
        return bidTimeStart;
    }

    public void setBidTimeStart(int bidTimeStart) {
        this.bidTimeStart = bidTimeStart;
    }

    public int getBidTimeEnd() {
        return bidTimeEnd;
    }

    public void setBidTimeEnd(int bidTimeEnd) {
        this.bidTimeEnd = bidTimeEnd;
    }

    public int getGuardTimeStart() {
        return guardTimeStart;
    }

    public void setGuardTimeStart(int guardTimeStart) {
        this.guardTimeStart = guardTimeStart;
    }

    public int getGuardTimeEnd() {
        return guardTimeEnd;
    }

    public void setGuardTimeEnd(int guardTimeEnd) {
        this.guardTimeEnd = guardTimeEnd;
    }

    public int getServiceCurrentTime() {
        return serviceCurrentTime;
    }

    public void setServiceCurrentTime(int serviceCurrentTime) {
        this.serviceCurrentTime = serviceCurrentTime;
    }

    public int getBidStatus() {
        return bidStatus;
    }

    public void setBidStatus(int bidStatus) {
        this.bidStatus = bidStatus;
    }

    public int getIsBidding() {
        return isBidding;
    }

    public void setIsBidding(int isBidding) {
        this.isBidding = isBidding;
    }

    public int getIsHighest() {
        return isHighest;
    }

    public void setIsHighest(int isHighest) {
        this.isHighest = isHighest;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public int getCollectFlag() {
        return collectFlag;
    }

    public void setCollectFlag(int collectFlag) {
        this.collectFlag = collectFlag;
    }

    public int getIsOpenPrice() {
        return isOpenPrice;
    }

    public void setIsOpenPrice(int isOpenPrice) {
        this.isOpenPrice = isOpenPrice;
    }

    public String getBiddingTime() {
        return biddingTime;
    }

    public void setBiddingTime(String biddingTime) {
        this.biddingTime = biddingTime;
    }

    public String getLookingTime() {
        return lookingTime;
    }

    public void setLookingTime(String lookingTime) {
        this.lookingTime = lookingTime;
    }

    public double getBuyerQuota() {
        return buyerQuota;
    }

    public void setBuyerQuota(double buyerQuota) {
        this.buyerQuota = buyerQuota;
    }

    public double getReferencePrice() {
        return referencePrice;
    }

    public void setReferencePrice(double referencePrice) {
        this.referencePrice = referencePrice;
    }

    public double getMinIncrease() {
        return minIncrease;
    }

    public void setMinIncrease(double minIncrease) {
        this.minIncrease = minIncrease;
    }

    public int getMyBiddingPrice() {
        return myBiddingPrice;
    }

    public void setMyBiddingPrice(int myBiddingPrice) {
        this.myBiddingPrice = myBiddingPrice;
    }

    public double getMyBiddingBail() {
        return myBiddingBail;
    }

    public void setMyBiddingBail(double myBiddingBail) {
        this.myBiddingBail = myBiddingBail;
    }

    public String getBailRate() {
        return bailRate;
    }

    public void setBailRate(String bailRate) {
        this.bailRate = bailRate;
    }

    public double getBailAmount() {
        return bailAmount;
    }

    public void setBailAmount(double bailAmount) {
        this.bailAmount = bailAmount;
    }

    public int getBailTaxType() {
        return bailTaxType;
    }

    public void setBailTaxType(int bailTaxType) {
        this.bailTaxType = bailTaxType;
    }

    public int getOperateTaxType() {
        return operateTaxType;
    }

    public void setOperateTaxType(int operateTaxType) {
        this.operateTaxType = operateTaxType;
    }

    public int getProdureFeeRate() {
        return produreFeeRate;
    }

    public void setProdureFeeRate(int produreFeeRate) {
        this.produreFeeRate = produreFeeRate;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getAccountAddress() {
        return accountAddress;
    }

    public void setAccountAddress(String accountAddress) {
        this.accountAddress = accountAddress;
    }

    public String getCollectAccount() {
        return collectAccount;
    }

    public void setCollectAccount(String collectAccount) {
        this.collectAccount = collectAccount;
    }

    public String getCollectCompanyName() {
        return collectCompanyName;
    }

    public void setCollectCompanyName(String collectCompanyName) {
        this.collectCompanyName = collectCompanyName;
    }

    /**
     * Returns the raw int rather than a boolean, even though the name starts with "is"; 1 means a
     * trading day, according to the field comment.
     */
    public int isTradingDay() {
        return tradingDay;
    }

    public void setTradingDay(int tradingDay) {
        this.tradingDay = tradingDay;
    }

    public int getTradeDays() {
        return tradeDays;
    }

    public void setTradeDays(int tradeDays) {
        this.tradeDays = tradeDays;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public int getStoreWeight() {
        return storeWeight;
    }

    public void setStoreWeight(int storeWeight) {
        this.storeWeight = storeWeight;
    }

    public double getLeastWeight() {
        return leastWeight;
    }

    public void setLeastWeight(double leastWeight) {
        this.leastWeight = leastWeight;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getUnderShelf() {
        return underShelf;
    }

    public void setUnderShelf(int underShelf) {
        this.underShelf = underShelf;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getTelPerson() {
        return telPerson;
    }

    public void setTelPerson(String telPerson) {
        this.telPerson = telPerson;
    }

    public String getTelPhone() {
        return telPhone;
    }

    public void setTelPhone(String telPhone) {
        this.telPhone = telPhone;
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

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public String getProDetailUrl() {
        return proDetailUrl;
    }

    public void setProDetailUrl(String proDetailUrl) {
        this.proDetailUrl = proDetailUrl;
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

    public ArrayList<ImageInfo> getImageInfoArrayList() {
        return imageInfoArrayList;
    }

    public void setImageInfoArrayList(ArrayList<ImageInfo> imageInfoArrayList) {
        this.imageInfoArrayList = imageInfoArrayList;
    }

    public ArrayList<String> getImageIdList() {
        return imageIdList;
    }

    public void setImageIdList(ArrayList<String> imageIdList) {
        this.imageIdList = imageIdList;
    }

    /**
     * The leading m in the field name is carried into getmPhotoList and setmPhotoList.
     */
    public List<String> getmPhotoList() {
        return mPhotoList;
    }

    public void setmPhotoList(List<String> mPhotoList) {
        this.mPhotoList = mPhotoList;
    }

    public String getName() {
        return name;
    }

    /**
     * Maps null to 0 so that uid, an int, never holds null. A plain int argument, such as
     * BUILDER's optInt result, selects setUid(int) instead, because Java prefers an exact
     * primitive match over boxing.
     */
    public void setUid(Integer uid) {
        this.uid = uid == null ? 0 : uid;
    }

    /**
     * Returns the same list object as getImageInfoArrayList, so a change made through one getter
     * is visible through the other.
     */
    public ArrayList<ImageInfo> getImages() {
        return imageInfoArrayList;
    }

    /**
     * Returns messageCount, the unread count, under the name that the publish list uses.
     */
    public int getPublishMessageCount() {
        return messageCount;
    }

    /**
     * Returns productId; the long comes straight from product_id.
     */
    @Override
    public long getId() {
        return productId;
    }

    /**
     * The "image" URL, else the first product image; null when none.
     */
    @Override
    public String getLogo() {
        // An imageUrl that is null or empty falls through to the image list. For example, an image
        // key present but empty gives imageUrl "", so the first product image is used; with no
        // image list, or an empty one, the result is null.
        if (!TextUtils.isEmpty(imageUrl)) {
            return imageUrl;
        } else if (imageInfoArrayList != null && imageInfoArrayList.size() > 0) {
            return imageInfoArrayList.get(0).getImageUrl();
        }
        return null;
    }

    /** The price as "￥price", or "" when there is none or it is 0. */
    @Override
    public String getContent() {
        try {
            // Parses the price only to test it for zero: "0.00" gives "", and "12.5" passes on to
            // the ￥ line. Unparsable text such as "abc" throws NumberFormatException, which the
            // catch turns into "". A null price also returns "".
            if (TextUtils.isEmpty(price) || Double.parseDouble(price) == 0) {
                return "";
            }
        } catch (NumberFormatException e) {
            return "";
        }
        // Adds the ￥ sign to the original text, not to the parsed number, so "12.50" is shown as
        // "￥12.50", trailing zero included.
        return "￥" + price;
    }

    /**
     * Returns the category name text from category_name, not categoryId.
     */
    @Override
    public String getCategory() {
        return categoryName;
    }

    /**
     * Parses one waste product (list item or bid detail). Keys that are absent keep the field
     * default; dead_line and the bid times are seconds.
     */
    public static final ItemParser BUILDER = new ItemParser() {
        @Override
        public ResultItem parse(JSONObject obj) throws JSONException {
            // The setters run one after another on a fresh object, and no field depends on
            // another, so their order here does not matter.
            WasteDetails model = new WasteDetails();
            model.setProductId(obj.optLong("product_id"));
            // optInt returns an int, so this call selects setUid(int), and an absent uid becomes
            // 0.
            model.setUid(obj.optInt("uid"));
            model.setSellerId(obj.optInt("seller_id"));
            // The title key is stored in name; publishTitle is not filled by this parser.
            model.setName(obj.optString("title", null));
            // has decides the source: an image key that is present, even with an empty value, wins
            // over image_small. With neither key, the fallback null is used.
            model.setImageUrl(obj.has("image") ? obj.optString("image") : obj.optString("image_small", null));
            // The price text comes from NumberUtils.optPrice, which decides which key to read and
            // how the text is formatted.
            model.setPrice(NumberUtils.optPrice(obj));
            model.setQuantity(obj.optInt("quantity"));
            model.setAmount(obj.optInt("amount"));
            model.setSalesNum(obj.optInt("sales_num"));
            model.setGood_rate(obj.optInt("good_rate"));
            model.setSoldOut(obj.optInt("soldout"));
            model.setSaleWay(obj.optString("sale_way", null));
            if (obj.has("dead_line")) {
                // Seconds become Date milliseconds, so a dead_line of 3600 becomes 3600000 ms.
                // When the key is absent, this line is skipped and deadLine stays null.
                model.setDeadLine(new Date(obj.optLong("dead_line") * 1000L));
            }
            model.setInfo(obj.optString("info", null));
            model.setMeasuringUnit(obj.optString("measuring_unit", null));
            model.setAddress(obj.optString("address", null));
            model.setProvince(obj.optString("province", null));
            model.setCity(obj.optString("city", null));
            model.setCounty(obj.optString("county", null));
            model.setPublishTime(obj.optInt("date_added"));
            model.setOrigin(obj.optString("origin", null));
            // The spec key fills specifications.
            model.setSpecifications(obj.optString("spec", null));
            model.setContractPrice(obj.optString("contract_price", null));
            model.setPremiumDiscount(obj.optString("premium_discount", null));
            model.setStatus(obj.optInt("auction_status"));
            model.setDeliveryWay(obj.optInt("delivery_way"));
            model.setDeliveryMethod(obj.optString("delivery_method", null));
            // The bid and guard times are copied as int seconds without conversion.
            model.setBidTimeStart(obj.optInt("date_start"));
            model.setBidTimeEnd(obj.optInt("date_end"));
            model.setGuardTimeStart(obj.optInt("guard_time_start"));
            model.setGuardTimeEnd(obj.optInt("guard_time_end"));
            model.setServiceCurrentTime(obj.optInt("cur_timestamp"));
            model.setBidStatus(obj.optInt("bid_status"));
            model.setIsBidding(obj.optInt("is_bidding"));
            model.setIsHighest(obj.optInt("is_highest"));
            model.setIsCollect(obj.optInt("is_collected"));
            model.setCollectFlag(obj.optInt("collect_flag"));
            model.setIsOpenPrice(obj.optInt("is_open_price"));
            model.setBiddingTime(obj.optString("bidding_time", null));
            model.setLookingTime(obj.optString("looking_time", null));
            // The explicit fallback of 0 avoids the NaN that optDouble returns for a missing key
            // when no fallback is given.
            model.setBuyerQuota(obj.optDouble("buyer_quota", 0));
            model.setReferencePrice(obj.optDouble("reference_price", 0));
            model.setMinIncrease(obj.optDouble("min_increase", 0));
            // optInt here drops any fractional part, so 1200.8 is stored as 1200.
            model.setMyBiddingPrice(obj.optInt("my_bidding_price"));
            model.setMyBiddingBail(obj.optDouble("my_bidding_bail", 0));
            model.setBailRate(obj.optString("bail_rate", null));
            model.setBailAmount(obj.optDouble("bail_amount", 0));
            model.setBailTaxType(obj.optInt("bail_tax_type"));
            model.setOperateTaxType(obj.optInt("operate_tax_type"));
            // The key is spelled "produre_fee_rate", as WastePrice and WasteRequests spell it.
            model.setProdureFeeRate(obj.optInt("produre_fee_rate"));
            // balance uses the same price helper as price, but names its key explicitly.
            model.setBalance(NumberUtils.optPrice(obj, "balance"));
            model.setAccountAddress(obj.optString("account_address", null));
            model.setCollectAccount(obj.optString("collect_account", null));
            model.setCollectCompanyName(obj.optString("collect_company_name", null));
            // The is_trading_day key fills tradingDay, which isTradingDay returns as an int.
            model.setTradingDay(obj.optInt("is_trading_day"));
            model.setTradeDays(obj.optInt("trade_days"));
            model.setMinPrice(obj.optString("min_price", null));
            model.setMaxPrice(obj.optString("max_price", null));
            model.setDetails(obj.optString("details", null));
            model.setStoreWeight(obj.optInt("store_weight"));
            model.setLeastWeight(obj.optDouble("least_weight", 0));
            model.setUpdateTime(obj.optString("update_time", null));
            model.setType(obj.optString("type", null));
            model.setUnderShelf(obj.optInt("under_shelf"));
            model.setShopName(obj.optString("shop_name", null));
            model.setTelPerson(obj.optString("tel_person", null));
            model.setTelPhone(obj.optString("tel_phone", null));
            model.setStoreId(obj.optString("store_id", null));
            model.setStoreName(obj.optString("store_name", null));
            model.setLinkman(obj.optString("linkman", null));
            model.setServiceTel(obj.optString("service_tel", null));
            model.setContactTel(obj.optString("contact_tel", null));
            model.setCategoryId(obj.optInt("category_id"));
            model.setCategoryName(obj.optString("category_name", null));
            // The unread_messages key fills messageCount.
            model.setMessageCount(obj.optInt("unread_messages"));
            model.setProDetailUrl(obj.optString("pro_detail_url", null));
            model.setShareTitle(obj.optString("share_title", null));
            model.setShareInfo(obj.optString("share_info", null));
            model.setShareUrl(obj.optString("share_url", null));
            model.setShareImgUrl(obj.optString("share_image", null));
            // optJSONArray returns null when product_images is missing or is not an array.
            JSONArray images = obj.optJSONArray("product_images");
            // A missing or empty array leaves imageInfoArrayList null, so from this parser
            // getImages returns either null or a non-empty list; getLogo handles both cases.
            if (images != null && images.length() > 0) {
                // Turns the JSON array into ImageInfo objects through ImageInfo.parseList and
                // stores the resulting list.
                model.setImageInfoArrayList(ImageInfo.parseList(images));
            }
            return model;
        }
    };
}
