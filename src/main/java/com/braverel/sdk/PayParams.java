/*
 * Holds the purchase the game asks for, filled through setters and read back through getters with
 * no checks; a new instance has null strings and a price of 0.
 */
package com.braverel.sdk;

/**
 * 游戏传入的支付参数
 */
public class PayParams {
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * Whole yuan, per the note; PayTest sets it to the order's total_price, and the local server
     * multiplies that by 10 to get the balance it deducts.
     */
    private int price;// 单位: 元
    /**
     * PayTest puts here the serial it first registered through YSDK.preRxmwOrder.
     */
    private String orderID;
    private String serverId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
