/*
 * Plain holder for one purchase: price as a float, product name and id, and pay type. No value is
 * checked; strings stay null and price stays 0 until their setters are called.
 */
package com.sdk.leoapplication.model.bean;

public class PayParam {
    private float price;
    private String productName;
    private String productId;
    private String payType;

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
