/*
 * Mutable shopping-cart line that holds one item's display data, unit price, quantity, selection
 * flag and order metadata, and derives the line amount from quantity and price.
 */
package com.garnevex.chop.model;

import java.math.BigDecimal;
import java.util.Date;

public class CartItem{
    private int itemId;
    /**
     * Starts unselected; toggleSelected, setSelected, isSelected and isChecked all act on this one
     * flag.
     */
    private boolean selected = false;
    private String title;
    private double price;
    private String image;
    private String info;
    private int quantity;
    private int brandId;
    private double originalPrice;
    private long timestamp;
    private Date createTime;
    private String remark;
    private double totalAmount;
    private int status;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(final int itemId) {
        this.itemId = itemId;
    }

    /**
     * Flips the flag, so two calls in a row restore the previous state.
     */
    public void toggleSelected(){
        this.selected = !selected;
    }
    public boolean isSelected() {
        return selected;
    }

    /**
     * Returns the same flag as isSelected under a second name.
     */
    public boolean isChecked() {
        return selected;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(final int quantity) {
        this.quantity = quantity;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(final double price) {
        this.price = price;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(final String info) {
        this.info = info;
    }

    public String getImage() {
        return image;
    }
    
    public void setImage(final String image) {
        this.image = image;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(final int brandId) {
        this.brandId = brandId;
    }

    /**
     * Builds BigDecimal values from the decimal text of quantity and price so the multiplication
     * avoids binary double rounding: quantity 3 and price 0.1 give 0.3 instead of the
     * 0.30000000000000004 a plain double product gives. The result comes only from these two
     * fields and ignores totalAmount and originalPrice; a zero quantity yields 0. A NaN or
     * infinite price makes the BigDecimal constructor throw NumberFormatException.
     */
    public double computeTotal(){
        BigDecimal totalPrice = new BigDecimal(Integer.toString(quantity));
        return totalPrice.multiply(new BigDecimal(Double.toString(price))).doubleValue();
    }

    public void setTotalAmount(final double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }
    public void setOriginalPrice(final double originalPrice) {
        this.originalPrice = originalPrice;
    }
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(final long timestamp) {
		this.timestamp = timestamp;
	}

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(final Date createTime) {
        this.createTime = createTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(final String remark) {
        this.remark = remark;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(final int status) {
        this.status = status;
    }
}
