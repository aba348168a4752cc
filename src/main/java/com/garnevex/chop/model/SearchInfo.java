/*
 * Carries the criteria and paging state of a search so that the state can be passed between
 * Android components as a Parcelable. Callers fill the fields through plain setters. A second
 * group of getters near the end reads the same fields under the names of request keys, so one
 * field can be read under several names. readFromParcel and writeToParcel list the fields in the
 * same order, and both lists must change together.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.constants.IndexValues;

public class SearchInfo implements Parcelable {

    private String keyword;
    private String city;
    private String district;
    private String category;
    private String brand;
    private String model;
    private String price;
    private String sortOrder;
    private String tag;
    private int minPrice;

    private int resultType;
    private String searchText;
    private int status;

    private int startIndex;
    private int endIndex;
    /**
     * A new SearchInfo() starts with pageNumber 1, pageSize 10, sortType 2 and selectedPosition
     * -1; one rebuilt from a Parcel takes the written values instead.
     */
    private int pageNumber = 1;

    private int mode;
    private int version;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Stays -1 until setSelectedPosition runs; getSearchType returns this field.
     */
    private int selectedPosition = -1;

    private int maxPrice;
    private int minCount;
    private int maxCount;

    private int offset;
    private int limit;

    private int totalCount;
    /**
     * pageSize is not written to the Parcel, so a copy rebuilt from one always holds 10.
     */
    private int pageSize = 10;

    /**
     * Defaults to the IndexValues.INDEX_START constant; getProOriginal returns this field.
     */
    private int viewMode = IndexValues.INDEX_START;
    private int sortType = 2;

    public SearchInfo() {}

    /**
     * Private, so instances are rebuilt from a Parcel only through CREATOR.
     */
    private SearchInfo(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Reads in the same order writeToParcel writes, starting with selectedPosition and ending with
     * resultType.
     */
    private void readFromParcel(Parcel source) {
        selectedPosition = source.readInt();
        keyword = source.readString();
        city = source.readString();
        district = source.readString();
        category = source.readString();
        brand = source.readString();
        model = source.readString();
        price = source.readString();
        sortOrder = source.readString();
        tag = source.readString();
        maxPrice = source.readInt();
        minCount = source.readInt();
        maxCount = source.readInt();
        offset = source.readInt();
        limit = source.readInt();
        startIndex = source.readInt();
        endIndex = source.readInt();
        pageNumber = source.readInt();
        totalCount = source.readInt();
        mode = source.readInt();
        version = source.readInt();
        minPrice = source.readInt();
        viewMode = source.readInt();
        sortType = source.readInt();
        status = source.readInt();
        searchText = source.readString();
        resultType = source.readInt();
    }
    @Override
     public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(selectedPosition);
        dest.writeString(keyword);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(category);
        dest.writeString(brand);
        dest.writeString(model);
        dest.writeString(price);
        dest.writeString(sortOrder);
        dest.writeString(tag);
        dest.writeInt(maxPrice);
        dest.writeInt(minCount);
        dest.writeInt(maxCount);
        dest.writeInt(offset);
        dest.writeInt(limit);
        dest.writeInt(startIndex);
        dest.writeInt(endIndex);
        dest.writeInt(pageNumber);
        dest.writeInt(totalCount);
        dest.writeInt(mode);
        dest.writeInt(version);
        dest.writeInt(minPrice);
        dest.writeInt(viewMode);
        dest.writeInt(sortType);
        dest.writeInt(status);
        dest.writeString(searchText);
        dest.writeInt(resultType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getViewMode() {
        return viewMode;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }


    public int getPageSize() {
        return pageNumber;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getCity() {
        return district;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getMinCount() {
        return minCount;
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public int getPageNumber() {
        return endIndex;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public String getStatus() {
        return brand;
    }

    /**
     * Both methods hand off to the helper methods below, which do the actual construction.
     */
    public static final Creator<SearchInfo> CREATOR = new Creator<SearchInfo>() {
        public SearchInfo createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        public SearchInfo[] newArray(int size) {
            return createArray(size);
        }

        public SearchInfo fromParcel(Parcel in) {
            return new SearchInfo(in);
        }
        public SearchInfo[] createArray(int size) {
            return new SearchInfo[size];
        }
    };

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    // The API requests read the search under the server's key names. The presenters fill the same
    // values through the setters above: keyword is key_value, city the province, district the
    // city, category the county, brand the status, model/price/sortOrder/tag the sort orders,
    // maxPrice/minCount/maxCount/offset/limit the brand, model and category ids, startIndex the
    // store, endIndex the page number and pageNumber the page size (see ProductManagePresenter).
    public int getSearchType() {
        // Returns -1 when no position was ever set.
        return selectedPosition;
    }

    public int getProductType() {
        return resultType;
    }

    public String getKeyValue() {
        return keyword;
    }

    public String getProvince() {
        return city;
    }

    public String getCounty() {
        return category;
    }

    public String getOrderAddDate() {
        return model;
    }

    public String getOrderPrice() {
        return price;
    }

    public String getOrderSales() {
        return sortOrder;
    }

    /**
     * getOrderSales and getOrderQuantity both read sortOrder, so the two keys always carry the
     * same value. getOrderRate and getOrderGoodRate likewise both read tag.
     */
    public String getOrderQuantity() {
        return sortOrder;
    }

    public String getOrderRate() {
        return tag;
    }

    public String getOrderGoodRate() {
        return tag;
    }

    /**
     * Reads viewMode, which is INDEX_START on a new instance; getSoldout reads sortType, which is
     * 2 on a new instance.
     */
    public int getProOriginal() {
        return viewMode;
    }

    public int getSoldout() {
        return sortType;
    }

    public int getBrandId() {
        return maxPrice;
    }

    public int getModelId() {
        return minCount;
    }

    public int getCategoryId() {
        return maxCount;
    }

    public int getCategoryFid() {
        return offset;
    }

    public int getFlwCategoryTid() {
        return limit;
    }

    public int getStoreId() {
        return startIndex;
    }

    /**
     * Reads the int given to setStatus, whereas the String getStatus returns the brand field.
     */
    public int getUid() {
        return status;
    }

    public String getKw() {
        return searchText;
    }

    public int getSaleWay() {
        return minPrice;
    }
}
