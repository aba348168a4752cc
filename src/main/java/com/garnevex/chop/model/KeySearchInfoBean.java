/*
 * Holds one search request's filters as ints and strings, filled through setters and read through
 * getters, several of which expose the same field under a second name. It is Parcelable:
 * writeToParcel and readFromParcel move a fixed list of fields in one shared order, and CREATOR
 * rebuilds a bean from that stream through the private Parcel constructor. The fields declared
 * after the parcelled block live only in memory. Most int fields start at -1, while typeFilter,
 * flagValue and subType start at 0.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

public class KeySearchInfoBean implements Parcelable {
    private int searchType = -1;
    private int pageIndex = -1;
    private String keyword;
    private int sortType = -1;
    private int priceMin = -1;
    private int priceMax = -1;
    private int cityId = -1;
    private int categoryId = -1;
    private int brandId = -1;
    private int shopId = -1;
    private int regionId = -1;
    private String startDate;
    private String endDate;
    private String sourceTag;
    private int minStock = -1;
    private int maxStock = -1;
    private int levelId = -1;
    private int stateId = -1;
    private int pageSize = -1;
    private int orderFlag = -1;
    /**
     * These three have no initializer, so they start at 0 rather than -1, and that 0 is what gets
     * parcelled unless a setter changes it.
     */
    private int typeFilter;
    private int flagValue;
    private int subType;
    private String tagName;
    private String ownerName;
    private String labelName;
    private String memo;

    /**
     * Leaves every field at its initial value: -1 for most ints, 0 for typeFilter, flagValue and
     * subType, and null for each String.
     */
    public KeySearchInfoBean() {
    }

    /**
     * Android calls createFromParcel to rebuild a bean from a stream written by writeToParcel, and
     * newArray to allocate a typed array whose slots start as null.
     */
    public static final Parcelable.Creator<KeySearchInfoBean> CREATOR = new Parcelable.Creator<KeySearchInfoBean>() {
        @Override
        public KeySearchInfoBean createFromParcel(Parcel in) {
            return new KeySearchInfoBean(in);
        }

        @Override
        public KeySearchInfoBean[] newArray(int size) {
            return new KeySearchInfoBean[size];
        }
    };

    /**
     * Field initializers run before this body, so readFromParcel overwrites only the parcelled
     * fields; productType and the others declared after the parcelled block come back as -1 on a
     * rebuilt bean, whatever the sender had set.
     */
    private KeySearchInfoBean(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Values are read by position, not by name, so this sequence must match writeToParcel entry
     * for entry. Reading one field out of place shifts every later value into the wrong field, and
     * reading a String slot as an int, or the reverse, corrupts the rest of the stream.
     */
    private void readFromParcel(Parcel in) {
        searchType = in.readInt();
        pageIndex = in.readInt();
        keyword = in.readString();
        sortType = in.readInt();
        priceMin = in.readInt();
        priceMax = in.readInt();
        cityId = in.readInt();
        categoryId = in.readInt();
        brandId = in.readInt();
        shopId = in.readInt();
        regionId = in.readInt();
        startDate = in.readString();
        endDate = in.readString();
        sourceTag = in.readString();
        minStock = in.readInt();
        maxStock = in.readInt();
        levelId = in.readInt();
        stateId = in.readInt();
        pageSize = in.readInt();
        orderFlag = in.readInt();
        typeFilter = in.readInt();
        subType = in.readInt();
        tagName = in.readString();
        ownerName = in.readString();
        labelName = in.readString();
        memo = in.readString();
        // flagValue is the last entry on both sides even though it is declared beside typeFilter;
        // only the read and write order counts, not the declaration order.
        flagValue = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // same order as readFromParcel
        dest.writeInt(searchType);
        dest.writeInt(pageIndex);
        // writeString accepts null, so an unset keyword or other text field travels as null and
        // readString returns null for it.
        dest.writeString(keyword);
        dest.writeInt(sortType);
        dest.writeInt(priceMin);
        dest.writeInt(priceMax);
        dest.writeInt(cityId);
        dest.writeInt(categoryId);
        dest.writeInt(brandId);
        dest.writeInt(shopId);
        dest.writeInt(regionId);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(sourceTag);
        dest.writeInt(minStock);
        dest.writeInt(maxStock);
        dest.writeInt(levelId);
        dest.writeInt(stateId);
        dest.writeInt(pageSize);
        dest.writeInt(orderFlag);
        dest.writeInt(typeFilter);
        dest.writeInt(subType);
        dest.writeString(tagName);
        dest.writeString(ownerName);
        dest.writeString(labelName);
        dest.writeString(memo);
        dest.writeInt(flagValue);
    }
    
    public int getSearchType() {
        return searchType;
    }
    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }
    public int getPageIndex() {
        return pageIndex;
    }
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
    public String getKeyword() {
        return keyword;
    }
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
    public int getSortType() {
        return sortType;
    }
    public void setSortType(int sortType) {
        this.sortType = sortType;
    }
    public int getPriceMin() {
        return priceMin;
    }
    public void setPriceMin(int priceMin) {
        this.priceMin = priceMin;
    }
    public int getPriceMax() {
        return priceMax;
    }
    public void setPriceMax(int priceMax) {
        this.priceMax = priceMax;
    }
    public int getCityId() {
        return cityId;
    }
    public void setCityId(int cityId) {
        this.cityId = cityId;
    }
    public int getCategoryId() {
        return categoryId;
    }
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
    public int getShopId() {
        return shopId;
    }
    public void setShopId(int shopId) {
        this.shopId = shopId;
    }
    public int getRegionId() {
        return regionId;
    }
    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }
    public String getStartDate() {
        return startDate;
    }
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
    public String getEndDate() {
        return endDate;
    }
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
    public String getSourceTag() {
        return sourceTag;
    }
    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }
    public int getMinStock() {
        return minStock;
    }
    public void setMinStock(int minStock) {
        this.minStock = minStock;
    }
    public int getMaxStock() {
        return maxStock;
    }
    public void setMaxStock(int maxStock) {
        this.maxStock = maxStock;
    }
    public int getLevelId() {
        return levelId;
    }
    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }
    public int getStateId() {
        return stateId;
    }
    public void setStateId(int stateId) {
        this.stateId = stateId;
    }
    public int getOrderFlag() {
        return orderFlag;
    }
    public void setOrderFlag(int orderFlag) {
        this.orderFlag = orderFlag;
    }
    public int getTypeFilter() {
        return typeFilter;
    }
    public void setTypeFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }
    public int getSubType() {
        return subType;
    }
    public void setSubType(int subType) {
        this.subType = subType;
    }
    public String getTagName() {
        return tagName;
    }
    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
    public String getOwnerName() {
        return ownerName;
    }
    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }
    public String getLabelName() {
        return labelName;
    }
    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }
    public String getMemo() {
        return memo;
    }
    public void setMemo(String memo) {
        this.memo = memo;
    }
    /**
     * getFlagIndex and setFlagIndex read and write orderFlag, the same field as getOrderFlag and
     * setOrderFlag, so a value set through either pair shows through both; setFlagIndex(2) makes
     * getOrderFlag() return 2.
     */
    public int getFlagIndex() {
        return orderFlag;
    }
    public void setFlagIndex(int flagIndex) {
        this.orderFlag = flagIndex;
    }
    public int getBrandId() {
        return brandId;
    }
    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }
    public int getFlagValue() {
        return flagValue;
    }
    public void setFlagValue(int flagValue) {
        this.flagValue = flagValue;
    }
    
    
    // SearchApi reads the bean under the server's key names; ChopSearchPresenter fills it through
    // the setters below. The parcelled text fields hold the region and the sort orders in the
    // order the server lists them; the fields after them travel only in memory.
    private int productType = -1;
    private int theWay = -1;
    private int storeType = -1;
    private int modelId = -1;
    private int categoryFid = -1;
    private int saleWay = -1;
    private int isQuickPost = -1;
    private int flwCategoryTid = -1;
    private int proOriginal = -1;
    private int storeStatus = -1;
    private int soldout = -1;

    /**
     * Returns pageIndex, the same value as getPageIndex, so setPageIndex is how it changes.
     */
    public int getPageNumber() {
        return pageIndex;
    }
    /**
     * pageSize is parcelled and starts at -1, so a bean whose setPageSize was never called reports
     * -1.
     */
    public int getPageSize() {
        return pageSize;
    }
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
    /**
     * getStatus and setFilterType both work on stateId, the field behind getStateId and
     * setStateId; setFilterType(3) makes getStatus() and getStateId() both return 3.
     */
    public int getStatus() {
        return stateId;
    }
    public void setFilterType(int filterType) {
        this.stateId = filterType;
    }
    /**
     * setSearchMode writes productType, which this getter returns; setTargetType pairs with
     * getTheWay and setSearchSource with getStoreType in the same way, each pair sharing one
     * field.
     */
    public int getProductType() {
        return productType;
    }
    public void setSearchMode(int searchMode) {
        this.productType = searchMode;
    }
    public int getTheWay() {
        return theWay;
    }
    public void setTargetType(int targetType) {
        this.theWay = targetType;
    }
    public int getStoreType() {
        return storeType;
    }
    public void setSearchSource(int searchSource) {
        this.storeType = searchSource;
    }
    /**
     * Returns shopId, so it follows setShopId and is parcelled with it.
     */
    public int getStoreId() {
        return shopId;
    }
    /**
     * getProvince, getCity and getCounty return startDate, endDate and sourceTag in that order, so
     * setStartDate, setEndDate and setSourceTag change them; setEndDate(x) changes getCity().
     */
    public String getProvince() {
        return startDate;
    }
    public String getCity() {
        return endDate;
    }
    public String getCounty() {
        return sourceTag;
    }
    /**
     * getOrderAddDate, getOrderPrice, getOrderSalesNum and getOrderGoodRate return tagName,
     * ownerName, labelName and memo, so each one changes through setTagName, setOwnerName,
     * setLabelName or setMemo.
     */
    public String getOrderAddDate() {
        return tagName;
    }
    public String getOrderPrice() {
        return ownerName;
    }
    public String getOrderSalesNum() {
        return labelName;
    }
    public String getOrderGoodRate() {
        return memo;
    }
    /**
     * These fields start at -1 and are not parcelled, so a bean rebuilt from a parcel reports -1
     * for each of them.
     */
    public int getModelId() {
        return modelId;
    }
    public int getCategoryFid() {
        return categoryFid;
    }
    public int getSaleWay() {
        return saleWay;
    }
    public int getIsQuickPost() {
        return isQuickPost;
    }
    public int getFlwCategoryTid() {
        return flwCategoryTid;
    }
    public int getProOriginal() {
        return proOriginal;
    }
    public int getStoreStatus() {
        return storeStatus;
    }
    public int getSoldout() {
        return soldout;
    }
}
