/*
 * Callback interface receiving a request's result code and data string.
 */
package com.valdania.picture.edit.loginAndVip.wechatpay;

public interface OnRequestListener {

    /**
     * 请求完成后执行
     */
    void onCallback(int code, String data);

}
