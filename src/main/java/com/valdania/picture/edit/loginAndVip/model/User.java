/*
 * Holds an account as parsed from the server's answers and saved as JSON by UserManager, so the
 * field names have to match the JSON keys. Setters exist only for the values the app changes
 * itself: the encoded password, the VIP flag and type, an order number and a failed-opening flag.
 */
package com.valdania.picture.edit.loginAndVip.model;

/** An account as the server sends it; loginType "1" is an account with password, isVip 1 a VIP. */
public class User {
    private String username;
    private String password;
    private String nickName;
    private String loginType;
    private int isVip;
    private String vipType;
    private String vipDay;
    private String orderNo;
    private boolean openVipFaild;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public String getLoginType() {
        return loginType;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public String getVipType() {
        return vipType;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    public String getVipDay() {
        return vipDay;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOpenVipFaild(boolean openVipFaild) {
        this.openVipFaild = openVipFaild;
    }
}
