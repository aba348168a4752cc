/*
 * Plain data holder for one component listing with its vehicle classification ids, stock, validity
 * and photo references, filled either by the full constructor or field by field through setters.
 * No method checks or derives values, and toString prints every field.
 */
package com.garnevex.chop.model;

/**
 *
 * 买家页面返回数据封装对象
 */
public class ComponentBuy {


    private int productId;//组件标实
    private int uId;
    private String title;//组件名称
    private int typeId;//车型id
    private int brandId;//品牌id
    private int modelId;//型号id
    private int categoryId;//类别id
    /**
     * Held as an int rather than text.
     */
    private int address;//地址
    /**
     * An int, unlike createTime, which is kept as a string.
     */
    private int deadLine;//有效期
    /**
     * The setter stores any int, including zero or negative values, without checking.
     */
    private int quantity;//组件数量
    private String info;//说明
    /**
     * A string, while productId and the other ids are ints.
     */
    private String photoId;//照片id
    private String createTime;//拍照时间
    /**
     * Full-size and thumbnail paths are separate fields; setting one does not touch the other.
     */
    private String photoUrl;//图片路径
    private String smallPhotoUrl;//缩略图路径


    /**
     * Arguments are positional and many share a type: typeId, brandId, modelId, categoryId,
     * address, deadLine and quantity are all ints, and info, photoId, createTime, photoUrl and
     * smallPhotoUrl are all strings, so a swapped pair compiles silently. Check the order against
     * the parameter list when calling it.
     */
    public ComponentBuy(int productId, int uId, String title, int typeId, int brandId,
                        int modelId, int categoryId, int address, int deadLine, int quantity, String info,
                        String photoId, String createTime, String photoUrl, String smallPhotoUrl) {
        this.productId = productId;
        this.uId = uId;
        this.title = title;
        this.typeId = typeId;
        this.brandId = brandId;
        this.modelId = modelId;
        this.categoryId = categoryId;
        this.address = address;
        this.deadLine = deadLine;
        this.quantity = quantity;
        this.info = info;
        this.photoId = photoId;
        this.createTime = createTime;
        this.photoUrl = photoUrl;
        this.smallPhotoUrl = smallPhotoUrl;
    }

    /**
     * Leaves every int at 0 and every string null until setters run.
     */
    public ComponentBuy() {
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(final int productId) {
        this.productId = productId;
    }

    public int getUId() {
        return uId;
    }

    public void setUId(final int uId) {
        this.uId = uId;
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

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(final int categoryId) {
        this.categoryId = categoryId;
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(final int address) {
        this.address = address;
    }

    public int getDeadLine() {
        return deadLine;
    }

    public void setDeadLine(final int deadLine) {
        this.deadLine = deadLine;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(final int quantity) {
        this.quantity = quantity;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(final String info) {
        this.info = info;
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

    @Override
    public String toString() {
        // Wraps string fields in single quotes and prints null ones as 'null', so a missing title
        // shows as title='null', while int fields print bare. Example: productId 7, uId 0 and
        // title "Hub" start the output with ComponentBuy{productId=7, uId=0, title='Hub'.
        return "ComponentBuy{" +
                "productId=" + productId +
                ", uId=" + uId +
                ", title='" + title + '\'' +
                ", typeId=" + typeId +
                ", brandId=" + brandId +
                ", modelId=" + modelId +
                ", categoryId=" + categoryId +
                ", address=" + address +
                ", deadLine=" + deadLine +
                ", quantity=" + quantity +
                ", info='" + info + '\'' +
                ", photoId='" + photoId + '\'' +
                ", createTime='" + createTime + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", smallPhotoUrl='" + smallPhotoUrl + '\'' +
                '}';
    }
}
