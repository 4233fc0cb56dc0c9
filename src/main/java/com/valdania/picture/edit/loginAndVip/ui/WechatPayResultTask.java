/*
 * Acts on a WeChat payment result on the UI thread. Code 0 goes on to report the order to the
 * server; any other code ends the attempt with the result message as an error tip.
 */
package com.valdania.picture.edit.loginAndVip.ui;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.valdania.picture.edit.ResourceIds;

final class WechatPayResultTask implements Runnable {
    final WechatPayCallback callback;
    final int code;
    final String message;

    WechatPayResultTask(WechatPayCallback wechatPayCallback, int i, String str) {
        this.callback = wechatPayCallback;
        this.code = i;
        this.message = str;
    }

    @Override
    public final void run() {
        if (this.code == 0) {
            // The loading indicator stays up here; the update callbacks dismiss it.
            VipActivity.callRequestVipUpdate(this.callback.activity, this.callback.orderNo);
            return;
        }
        VipActivity.callDismissLoading(this.callback.activity);
        VipActivity.callShowErrorTip(this.callback.activity, (QMUITopBarLayout) this.callback.activity.findCachedView(ResourceIds.topBar), this.message);
    }
}
