/*
 * Changes the logged-in user's password. The form is checked on the device first. Then the
 * username and the old and new passwords, both encoded by PasswordEncoder, are posted to
 * api/updatePassword. On code 200 the stored user gets the new encoded password through
 * UserManager and the screen closes; any other code, or a failed request, shows a tip and keeps
 * the form open.
 */
package com.valdania.picture.edit.loginAndVip.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.base.BaseActivity;
import com.valdania.picture.edit.loginAndVip.model.User;
import com.valdania.picture.edit.loginAndVip.model.ApiModel;
import com.valdania.picture.edit.util.PasswordEncoder;
import com.valdania.picture.edit.util.UserManager;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * Password change of the logged-in user: the server checks the old password and keeps the new
 * one, then the stored user gets it too.
 */
public final class ChangePasswordActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_change_password;
    }

    @Override
    protected void initView() {
        QMUITopBarLayout topBar = findViewById(ResourceIds.topBar);
        topBar.setTitle("修改密码");
        topBar.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(v -> finish());
        findViewById(R.id.submitBtn).setOnClickListener(v -> submit());
    }

    private void submit() {
        String oldPassword = ((EditText) findViewById(R.id.et_old_password)).getText().toString();
        String password = ((EditText) findViewById(ResourceIds.et_password)).getText().toString();
        String passwordSame = ((EditText) findViewById(ResourceIds.et_password1)).getText().toString();
        View topBar = findViewById(ResourceIds.topBar);
        // Checks run in order and stop at the first failure: the old password is not empty, the
        // new one has at least 6 characters, and both new entries are equal.
        if (oldPassword.length() == 0) {
            showTip(topBar, "请输入原密码");
        } else if (password.length() < 6) {
            showTip(topBar, "密码的长度不能少于6个字符");
        } else if (!password.equals(passwordSame)) {
            showTip(topBar, "密码不一致");
        } else {
            showLoading("请稍后...");
            String encode = PasswordEncoder.encode(password);
            // Needs a logged-in user, since getCurUser returns null when nobody is stored.
            User user = UserManager.getInstance().getCurUser();
            RxHttpFormParam request = RxHttp.postForm("api/updatePassword");
            request.add("appid", "YOUR_APP_ID");
            request.add("username", user.getUsername());
            request.add("password", PasswordEncoder.encode(oldPassword));
            request.add("newPassword", encode);
            // RxLife ties the request to this screen, so its callbacks are dropped once the screen
            // is gone.
            request.asClass(ApiModel.class).to(RxLife.to(this)).subscribe(apiModel -> {
                hideLoading();
                if (apiModel.getCode() == 200) {
                    // Stores the encoded new password so the saved user keeps the password the
                    // server now has.
                    user.setPassword(encode);
                    UserManager.getInstance().saveUser(user);
                    Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // An error answer with no message falls back to a general network-error tip.
                    showTip(topBar, TextUtils.isEmpty(apiModel.getMsg()) ? "网络异常，请重试！" : apiModel.getMsg());
                }
            }, e -> {
                hideLoading();
                showTip(topBar, "修改失败，请重试");
            });
        }
    }
}
