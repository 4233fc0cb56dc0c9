/*
 * Receives the WeChat payment result for one order number and moves it onto the UI thread as a
 * WechatPayResultTask. runOnUiThread runs it at once when already on that thread.
 */
package com.valdania.picture.edit.loginAndVip.ui;

import com.valdania.picture.edit.loginAndVip.wechatpay.OnRequestListener;

final class WechatPayCallback implements OnRequestListener {
    final VipActivity activity;
    final String orderNo;

    WechatPayCallback(VipActivity vipActivity, String str) {
        this.activity = vipActivity;
        this.orderNo = str;
    }

    @Override
    public final void onCallback(int i, String str) {
        this.activity.runOnUiThread(new WechatPayResultTask(this, i, str));
    }
}
