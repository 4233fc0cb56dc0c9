/* Stand-in for the WeChat Pay billing helper (unified order, then payment in the WeChat app),
   which can't be had here: every order answers unpaid, a non-zero code and a message, on the
   listener from a worker thread as the real one does. Only a test's own call to setPaidForTest
   makes it answer paid (code 0 with the order number); the app never calls it. */
package com.valdania.picture.edit.loginAndVip.wechatpay;

import android.content.Context;

public final class WechatPayTools {

    private static volatile boolean paidForTest;

    private WechatPayTools() {
    }

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void wechatPayUnifyOrder(Context context, String appId, String mchId, String apiKey,
                                           final WechatModel model, final OnRequestListener listener) {
        new Thread(() -> {
            if (paidForTest) {
                listener.onCallback(0, model.orderNo);
            } else {
                listener.onCallback(-1, "支付未完成");
            }
        }).start();
    }
}
