package com.valdania.picture.edit.loginAndVip.wechatpay;

/**
 * Success and error fields share one class; a response may fill only one group.
 */
public class WechatLoginModel {

    /*access_token	接口调用凭证。
openid	授权用户唯一标识
expires_in	access_token接口调用凭证超时时间
refresh_token	用户刷新access_token
scope	用户授权的作用域
unionid*/

    public String access_token;
    public int expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;


    // 错误返回时的字段
    public String errcode;
    public String errmsg;

}
