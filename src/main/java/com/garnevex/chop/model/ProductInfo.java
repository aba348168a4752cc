/*
 * Plain holder for one product listing: ids for vehicle type, brand and model, photo references,
 * stock and sales counts, location, contact and an image list. Every getter returns what its
 * setter last stored, and no field is checked or derived.
 */
package com.garnevex.chop.model;

import java.util.List;

public class ProductInfo{
    private int productId;
    private String title;//组件名称
    private int typeId;//车型id
    private int brandId;//品牌id
    private int modelId;//型号id
    /**
     * A string, while the other ids are ints.
     */
    private String photoId;//照片id
    /**
     * Kept as a string, unlike the Date used by CartItem's createTime, so no date parsing happens
     * here.
     */
    private String createTime;//拍照时间
    /**
     * photoUrl and smallPhotoUrl are independent strings; setting the full-size path does not fill
     * the thumbnail.
     */
    private String photoUrl;//图片路径
    private String smallPhotoUrl;//缩略图路径
    /**
     * quantity and salesCount are independent ints; setSalesCount does not change quantity, nor
     * the reverse.
     */
    private int quantity;	//组件数量
    private int salesCount;

    /**
     * The class has getProvince, getCity and getCounty with the same signatures as AddressInfo but
     * does not declare that interface, so it cannot be passed where AddressInfo is expected.
     */
    private String province;
    private String city;
    private String county;
    private String linkman;
    /**
     * Separate from photoUrl and smallPhotoUrl, and null until setImages runs.
     */
    private List<String> images; 

    public List<String> getImages() {
		return images;
	}
	public void setImages(final List<String> images) {
		this.images = images;
	}
	public int getSalesCount() {
		return salesCount;
	}
	public void setSalesCount(final int salesCount) {
		this.salesCount = salesCount;
	}
	public String getTitle() {
        return title;
    }
    public void setTitle(final String title) {
        this.title = title;
    }
    public int getTypeId() {
        return typeId;
    }
    public void setTypeId(final int typeId) {
        this.typeId = typeId;
    }
    public int getBrandId() {
        return brandId;
    }
    public void setBrandId(final int brandId) {
        this.brandId = brandId;
    }
    public int getModelId() {
        return modelId;
    }
    public void setModelId(final int modelId) {
        this.modelId = modelId;
    }
    public String getPhotoId() {
        return photoId;
    }
    public void setPhotoId(final String photoId) {
        this.photoId = photoId;
    }
    public String getCreateTime() {
        return createTime;
    }
    public void setCreateTime(final String createTime) {
        this.createTime = createTime;
    }
    public String getPhotoUrl() {
        return photoUrl;
    }
    public void setPhotoUrl(final String photoUrl) {
        this.photoUrl = photoUrl;
    }
    public String getSmallPhotoUrl() {
        return smallPhotoUrl;
    }
    public void setSmallPhotoUrl(final String smallPhotoUrl) {
        this.smallPhotoUrl = smallPhotoUrl;
    }
    public int getQuantity() {
        return quantity;
    }
    
    public void setQuantity(final int quantity) {
        this.quantity = quantity;
    }
    
    public String getProvince() {
        return province;
    }
    public void setProvince(final String province) {
        this.province = province;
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
    public String getLinkman() {
        return linkman;
    }
    public void setLinkman(final String linkman) {
        this.linkman = linkman;
    }
    public int getProductId() {
        return productId;
    }
    public void setProductId(final int productId) {
        this.productId = productId;
    }
}
