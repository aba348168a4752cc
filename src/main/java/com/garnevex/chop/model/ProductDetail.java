/*
 * Plain holder for one product's detail view: store and contact text, sales count, location, price
 * and images. Nothing is derived or checked; every getter returns exactly what its setter last
 * stored, and unset fields stay null or 0.
 */
package com.garnevex.chop.model;

import java.util.List;

public class ProductDetail {
    private int productId;
    private String title;
    private int categoryId;
    private String categoryName;
    /**
     * storeName and linkman are free text with no link to any id field in this class.
     */
    private String storeName;
    private String linkman;
    /**
     * Stored as given; no method increments it.
     */
    private int salesNum;
    private String info;
    private String code;
    /**
     * The class has getProvince, getCity and getCounty with the same signatures as AddressInfo but
     * does not declare that interface, so it cannot be passed where AddressInfo is expected.
     */
    private String city;
    private String county;
    private String province;
    /**
     * Kept as a string, so any arithmetic on it requires parsing first, and the stored text is
     * returned unchanged.
     */
    private String price;
    /**
     * Three image forms coexist: mainImage is an ImageInfo, smallImage a single string and images
     * a list of strings, and setting one does not change the others.
     */
    private ImageInfo mainImage;
    private String smallImage;
    /**
     * Null until setImages runs.
     */
    private List<String> images; 
    public List<String> getImages() {
		return images;
	}
	public void setImages(final List<String> images) {
		this.images = images;
	}
	public String getSmallImage() {
		return smallImage;
	}
	public void setSmallImage(final String smallImage) {
		this.smallImage = smallImage;
	}
	public ImageInfo getMainImage() {
		return mainImage;
	}
	public void setMainImage(final ImageInfo mainImage) {
		this.mainImage = mainImage;
	}
	public int getProductId() {
        return productId;
    }
    public void setProductId(final int productId) {
        this.productId = productId;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(final String title) {
        this.title = title;
    }
    public int getCategoryId() {
        return categoryId;
    }
    public void setCategoryId(final int categoryId) {
        this.categoryId = categoryId;
    }
    public String getCategoryName() {
        return categoryName;
    }
    public void setCategoryName(final String categoryName) {
        this.categoryName = categoryName;
    }
    public int getSalesNum() {
        return salesNum;
    }
    public void setSalesNum(final int salesNum) {
        this.salesNum = salesNum;
    }
    public String getStoreName() {
        return storeName;
    }
    public void setStoreName(final String storeName) {
        this.storeName = storeName;
    }
    public String getLinkman() {
        return linkman;
    }
    public void setLinkman(final String linkman) {
        this.linkman = linkman;
    }
    public String getInfo() {
        return info;
    }
    public void setInfo(final String info) {
        this.info = info;
    }
    public String getCode() {
        return code;
    }
    public void setCode(final String code) {
        this.code = code;
    }
    public String getCity() {
        return city;
    }
    public void setCity(final String city) {
        this.city = city;
    }
    public String getCounty() {
        return county;
    }
    public void setCounty(final String county) {
        this.county = county;
    }
    public String getProvince() {
        return province;
    }
    public void setProvince(final String province) {
        this.province = province;
    }
    public String getPrice() {
        return price;
    }
    public void setPrice(final String price) {
        this.price = price;
    }
    
}
