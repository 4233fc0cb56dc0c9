package com.valdania.picture.edit.loginAndVip.wechatpay;

/**
 * WeChat's sns/userinfo answer; on failure only errcode and errmsg are filled.
 */
public class WechatUserInfo {

    /**
     * Null on a failed answer; check errcode before using it.
     */
    public String openid;
    public String nickname;

    // 错误返回时的字段
    public String errcode;
    public String errmsg;

}
