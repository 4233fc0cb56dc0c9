package com.valdania.picture.edit.util;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** WeChat login through the WeChat SDK: asks the WeChat app for an authorization code. */
public final class WechatAuthHelper {
    private static WechatAuthHelper instance;
    private final IWXAPI api;

    public interface WechatAuthListener {
        void onSuccess(String code);

        void onCancel();

        void onFailure();
    }

    private WechatAuthHelper(Context context, String appId) {
        // Registers the app id with WeChat once, on the application context.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        api.registerApp(appId);
    }

    public static void init(Context context, String appId) {
        instance = new WechatAuthHelper(context, appId);
    }

    /**
     * Null until init has run.
     */
    public static WechatAuthHelper getInstance() {
        return instance;
    }

    /** Without the WeChat app, or when it can't be asked, the listener hears onFailure at once. */
    public void login(WechatAuthListener listener) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        // sendReq is not tried without the WeChat app. A sent request's answer arrives outside
        // this method.
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            listener.onFailure();
        }
    }
}
