/*
 * Stand-in for the help desk UI kit's KFMessage (Hyphenate easeui, served by no registry): the
 * product or order card that the app builds before it is put into an OrderInfo or VisitorTrack.
 */
package com.hyphenate.helpdesk.easeui;

public class KFMessage {

    private String title;
    private String orderTitle;
    private String price;
    private String desc;
    private String imageUrl;
    private String itemUrl;
    private long productId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrderTitle() {
        return orderTitle;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }
}
