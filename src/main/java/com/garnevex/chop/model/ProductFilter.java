package com.garnevex.chop.model;

import java.util.List;

/**
 * Paging and filter criteria; all ints start at 0 and lists and strings at null.
 */
public class ProductFilter {
    private int pageIndex;
    private int pageSize;
    private int totalCount;
    private String keyword;
    private String sortBy;
    /**
     * The list is kept by reference, so later changes by the caller show here.
     */
    private List<Integer> categoryIds;
    
    public ProductFilter(){}
    
    public int getPageIndex() {
        return pageIndex;
    }
    public void setPageIndex(final int pageIndex) {
        this.pageIndex = pageIndex;
    }
    public int getPageSize() {
        return pageSize;
    }
    public void setPageSize(final int pageSize) {
        this.pageSize = pageSize;
    }
    public int getTotalCount() {
        return totalCount;
    }
    public void setTotalCount(final int totalCount) {
        this.totalCount = totalCount;
    }
    public List<Integer> getCategoryIds() {
        return categoryIds;
    }
    public void setCategoryIds(final List<Integer> categoryIds) {
        this.categoryIds = categoryIds;
    }
    public String getKeyword() {
        return keyword;
    }
    public void setKeyword(final String keyword) {
        this.keyword = keyword;
    }
    public String getSortBy() {
        return sortBy;
    }
    public void setSortBy(final String sortBy) {
        this.sortBy = sortBy;
    }    

    // The order submit (OrderSubmitApi) reads a store's order under these names; OrderPayPresenter
    // fills pageIndex with the product type, pageSize with the store id, totalCount with the
    // seller uid, keyword with the postage, sortBy with the comment and categoryIds with the
    // cart ids (OrderPayInfo says which OrderInfo2 field holds which).
    public int getProductType() {
        return pageIndex;
    }
    public int getStoreId() {
        return pageSize;
    }
    public int getSellUid() {
        return totalCount;
    }
    public String getPostage() {
        return keyword;
    }
    public String getComment() {
        return sortBy;
    }
    public List<Integer> getCartIds() {
        return categoryIds;
    }
    
}
