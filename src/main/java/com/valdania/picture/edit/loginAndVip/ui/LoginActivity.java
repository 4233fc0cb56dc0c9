/*
 * Logs in with an account and password. Both must be non-empty, and the password is encoded before
 * it is posted to api/dologin with the account and the app's package name. On code 200 the
 * returned user gets the encoded password and is saved through UserManager, and a UserEvent tells
 * EventBus subscribers that the user changed. A user without VIP who came with isBuy goes on to
 * VipActivity. The screen then answers RESULT_OK and closes.
 */
package com.valdania.picture.edit.loginAndVip.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.valdania.picture.edit.App;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.base.BaseActivity;
import com.valdania.picture.edit.loginAndVip.model.ApiModel;
import com.valdania.picture.edit.loginAndVip.model.User;
import com.valdania.picture.edit.loginAndVip.model.UserEvent;
import com.valdania.picture.edit.util.PasswordEncoder;
import com.valdania.picture.edit.util.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

import kotlin.Pair;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * Password login: account and password go to api/dologin; success saves the user and answers
 * RESULT_OK. With the "isBuy" extra a user without VIP goes on to VipActivity.
 */
public final class LoginActivity extends BaseActivity {
    /**
     * Read once in initView from the "isBuy" extra; false when the extra is absent.
     */
    private boolean isBuy;

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_login;
    }

    @Override
    protected void initView() {
        QMUITopBarLayout topBar = findViewById(ResourceIds.topBar);
        topBar.setTitle("密码登录");
        topBar.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(v -> finish());
        findViewById(R.id.loginBtn).setOnClickListener(v -> login());
        isBuy = getIntent().getBooleanExtra("isBuy", false);
    }

    private void login() {
        String account = ((EditText) findViewById(ResourceIds.et_account)).getText().toString();
        String password = ((EditText) findViewById(ResourceIds.et_password)).getText().toString();
        View topBar = findViewById(ResourceIds.topBar);
        if (account.length() == 0) {
            showTip(topBar, "请输入账号");
            return;
        }
        if (password.length() == 0) {
            showTip(topBar, "请输入密码");
            return;
        }
        showLoading("正在登录...");
        String encode = PasswordEncoder.encode(password);
        RxHttpFormParam request = RxHttp.postForm("api/dologin");
        request.add("appid", "YOUR_API_APP_ID");
        request.add("username", account);
        request.add("pwd", encode);
        request.add("packageName", App.getContext().getPackageName());
        request.asClass(ApiModel.class).to(RxLife.to(this)).subscribe(apiModel -> {
            hideLoading();
            if (apiModel.getCode() == 200) {
                Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                User user = apiModel.getObj();
                // Gives the saved user the encoded password, the same form ChangePasswordActivity
                // writes after a change.
                user.setPassword(encode);
                UserManager.getInstance().saveUser(user);
                // Posted after saving, so subscribers that read UserManager see the new user.
                EventBus.getDefault().post(new UserEvent());
                // isVip 0 means no VIP; a VIP user who came to buy skips the purchase screen.
                if (isBuy && user.getIsVip() == 0) {
                    AnkoInternals.internalStartActivity(this, VipActivity.class, new Pair[0]);
                }
                // Set whether or not VipActivity was started.
                setResult(RESULT_OK);
                finish();
            } else {
                showTip(topBar, TextUtils.isEmpty(apiModel.getMsg()) ? "网络异常，请重试！" : apiModel.getMsg());
            }
        }, e -> {
            // Network and parsing errors land here; the loading dialog is hidden first.
            hideLoading();
            showTip(topBar, "登录失败");
        });
    }
}
