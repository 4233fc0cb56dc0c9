package com.valdania.picture.edit.loginAndVip.wechatpay;

/**
 * A WeChat Pay order: order number, price in fen, description, package and the notify address.
 */
public class WechatModel {

    public final String orderNo;
    /**
     * In fen, as text: 1 yuan is "100", and 9.9 yuan is "990".
     */
    public final String price;
    public final String body;
    public final String packageName;
    public final String notifyUrl;

    /**
     * All fields are fixed at construction, so a changed order needs a new object.
     */
    public WechatModel(String orderNo, String price, String body, String packageName, String notifyUrl) {
        this.orderNo = orderNo;
        this.price = price;
        this.body = body;
        this.packageName = packageName;
        this.notifyUrl = notifyUrl;
    }

}
