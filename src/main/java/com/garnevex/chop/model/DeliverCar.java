/*
 * Carries one deliver or confirm-receipt request as a mutable bean: the caller fills it through
 * setters whose names differ from the getters (setUserId, setCardNum, setUserName, setExpressName,
 * setTrackingNumber), and the request code reads it back through the get methods. Two pairs of
 * methods share fields: setType writes the same productType as setProductType, and getProductId
 * returns orderId, so one int serves as both the order id and the car id.
 */
package com.garnevex.chop.model;

/**
 * 发货/确认收款请求: who sends, which order and product, the pay type, the bank card for
 * offline receipts and the express details.
 */
public class DeliverCar {
    private int uid;//用户id
    private int orderId;//订单id; also the product id of a car delivery
    private String payType;
    /**
     * Filled by setCardNum and read by getBankCard; nothing sets a default, so it stays null when
     * no bank card is given.
     */
    private String bankCard;//银行卡号
    private String bankCardUser;//开户人
    private int productType;
    private String expressCode;//快递公司编码
    private String expressCompany;//快递公司
    private String expressNo;//快递单号

    public DeliverCar() {
    }

    public int getUid() {
        return uid;
    }

    public void setUserId(int uid) {
        this.uid = uid;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getBankCard() {
        return bankCard;
    }

    public void setCardNum(String bankCard) {
        this.bankCard = bankCard;
    }

    public String getBankCardUser() {
        return bankCardUser;
    }

    public void setUserName(String bankCardUser) {
        this.bankCardUser = bankCardUser;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public String getExpressCode() {
        return expressCode;
    }

    public void setExpressCode(String expressCode) {
        this.expressCode = expressCode;
    }

    public String getExpressCompany() {
        return expressCompany;
    }

    public void setExpressName(String expressCompany) {
        this.expressCompany = expressCompany;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public void setTrackingNumber(String expressNo) {
        this.expressNo = expressNo;
    }

    /** The product type; the car delivery sets it under this name. */
    public void setType(int type) {
        // Whichever of setType and setProductType runs last decides the value, because both write
        // productType.
        this.productType = type;
    }

    /** A car delivery names the car by the id set as the order id. */
    public int getProductId() {
        // Returns 0 until setOrderId is called.
        return orderId;
    }

}
