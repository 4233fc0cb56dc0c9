package com.valdania.picture.edit.net;

import android.app.Application;

import com.valdania.picture.edit.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import rxhttp.wrapper.param.RxHttp;

/** Sets up the HTTP client the requests go through, against the server the settings name. */
public final class HttpInit {
    public static void initHttpClient(Application application) {
        // Connect and read each wait at most 10 seconds. A slower server sends the request to its
        // error handler, as in the login screen's "登录失败".
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        RxHttp.init(client, application.getString(R.string.server_url));
    }
}
