/*
 * Plain order record carrying ids, order number, remark, counts, money amounts and its cart lines.
 * Each setter only stores its value, so totalPrice, payAmount, quantity and count are never
 * recomputed from items or from one another.
 */
package com.garnevex.chop.model;

import java.util.List;

/**
 *
 * 订单基础对象
 */
public class OrderInfo2{
    private int orderId;
    private int uid;
    /**
     * orderNo is text while orderId is an int, so the two are separate identifiers.
     */
    private String orderNo;
    private String remark;
    /**
     * quantity and count are separate ints with no link between them in this class.
     */
    private int quantity;
    private int status;
    /**
     * Money values are doubles, while CartItem.computeTotal uses BigDecimal internally before
     * returning a double.
     */
    private double totalPrice;
    private double payAmount;
    private int count;
    /**
     * Null until setItems runs; getItems returns the reference that was stored.
     */
    private List<CartItem> items;

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(final int orderId) {
        this.orderId = orderId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(final int uid) {
        this.uid = uid;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(final String orderNo) {
        this.orderNo = orderNo;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(final int quantity) {
        this.quantity = quantity;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(final double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(final double payAmount) {
        this.payAmount = payAmount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public List<CartItem> getItems() {
        return items;
    }

    public void setItems(final List<CartItem> items) {
        this.items = items;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(final String remark) {
        this.remark = remark;
    }
}
