package com.valdania.picture.edit.loginAndVip.model;

/** One VIP plan: its name, price and original price (whole yuan, as text). */
public class VipGoodsModel {
    private String productName;
    /**
     * Text, not a number, so parse it before doing arithmetic. For example, "68" is 68 yuan.
     */
    private String productPrice;
    private String productOriginalPrice;

    public String getProductName() {
        return productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductOriginalPrice() {
        return productOriginalPrice;
    }
}
