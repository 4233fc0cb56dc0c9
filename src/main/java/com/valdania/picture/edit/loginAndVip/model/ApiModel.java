package com.valdania.picture.edit.loginAndVip.model;

/** The server's answer to the account requests: code 200 is success, obj the user. */
public class ApiModel {
    private int code;
    private String msg;
    private User obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Use only when getCode() is 200. For other codes, getMsg explains.
     */
    public User getObj() {
        return obj;
    }
}
