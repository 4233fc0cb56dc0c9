/*
 * Runs a sign-up screen with two paths. The form path validates the account, the password and its
 * confirmation, then posts them to api/doRegister. The WeChat path turns an auth code into an
 * access token, fetches the WeChat profile, and registers with the openid as both username and
 * password. Both paths need the agreement checkbox to be selected, and every error is shown as a
 * tip on the agreement row. On a 200 reply the returned user gets the hashed password and is saved
 * through UserManager. A UserEvent is then posted and the screen closes, first opening VipActivity
 * when isBuy is set and the user is not a VIP.
 */
package com.valdania.picture.edit.loginAndVip.ui;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valdania.picture.edit.App;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.activity.PrivacyActivity;
import com.valdania.picture.edit.base.BaseActivity;
import com.valdania.picture.edit.util.PasswordEncoder;
import com.valdania.picture.edit.util.UserManager;
import com.valdania.picture.edit.util.WechatAuthHelper;
import com.valdania.picture.edit.loginAndVip.model.ApiModel;
import com.valdania.picture.edit.loginAndVip.model.User;
import com.valdania.picture.edit.loginAndVip.model.UserEvent;
import com.valdania.picture.edit.loginAndVip.wechatpay.WechatLoginModel;
import com.valdania.picture.edit.loginAndVip.wechatpay.WechatUserInfo;

import io.reactivex.rxjava3.functions.Consumer;
import kotlin.Pair;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

public final class RegisterActivity extends BaseActivity {
    /**
     * Read from the launching intent's "isBuy" extra at the end of initView. When true, a non-VIP
     * user is sent to VipActivity after a successful register or login, and the flag is passed on
     * to LoginActivity.
     */
    private boolean isBuy;
    /**
     * Raw map from the boxed view id to the view found for it; findCachedView creates it on first
     * use.
     */
    private HashMap viewCache;

    @Override
    protected boolean isSwipeBackEnabled()
    {
        return true;
    }

    // Looks up a view by id once and keeps it for later calls.
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = (View)this.viewCache.get(id);
        // A null entry, stored when findViewById finds nothing, counts as a miss, so that id is
        // looked up again on the next call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Checks the form in a fixed order and stops at the first failure, showing one tip: empty
     * account, account under 6 characters, empty password, password under 6 characters,
     * confirmation that differs, then agreement not checked. For example, the account "abc12"
     * fails the length check before the password is read. Only when every check passes is
     * registerAccount called.
     */
    private final void submitForm() {
        String account = String.valueOf(((EditText)this.findCachedView(ResourceIds.et_account)).getText());
        String password;
        if (account.length() == 0) {
            this.showTip((LinearLayout)this.findCachedView(ResourceIds.agreeLayout), "请输入账号");
        } else {
            if (account.length() < 6) {
                this.showTip((LinearLayout)this.findCachedView(ResourceIds.agreeLayout), "账号的长度不能少于6个字符");
            } else {
                password = String.valueOf(((EditText)this.findCachedView(ResourceIds.et_password)).getText());
                if (password.length() == 0) {
                    this.showTip((LinearLayout)this.findCachedView(ResourceIds.agreeLayout), "请输入密码");
                } else if (password.length() < 6) {
                    this.showTip((LinearLayout)this.findCachedView(ResourceIds.agreeLayout), "密码的长度不能少于6个字符");
                } else {
                    String passwordSame = String.valueOf(((EditText)this.findCachedView(ResourceIds.et_password1)).getText());
                    // This is an exact String comparison, so a trailing space in only one of the
                    // two fields counts as a mismatch.
                    if (!password.equals(passwordSame)) {
                        this.showTip((LinearLayout)this.findCachedView(ResourceIds.agreeLayout), "密码不一致");
                    } else if (((ImageView)this.findCachedView(ResourceIds.agree)).isSelected()) {
                        this.registerAccount(account, password);
                    } else {
                        this.showTip((LinearLayout)this.findCachedView(ResourceIds.agreeLayout), "请阅读并勾选用户协议");
                    }
                }
            }
        }

    }

    /**
     * First step of the WeChat chain: exchanges the auth code from startWechatAuth for an openid
     * and an access token, then hands both to fetchWechatUserInfo. The loading indicator shown
     * here stays up across the whole chain. It is hidden only by an error handler here or by a
     * later step.
     */
    private final void fetchAccessToken(String code) {
        this.showLoading("正在登录...");
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s"
                + "&secret=%s&code=%s&grant_type=authorization_code";
        Object[] params = new Object[]{"YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code};
        // The three %s placeholders are filled in order: app id, secret, then the auth code.
        String endpoint = String.format(url, params);
        // RxLife.to(this) ties the request to this activity's lifecycle, so callbacks stop once
        // the activity is destroyed.
        ObservableLife observable = (ObservableLife) RxHttp.get(endpoint).asClass(WechatLoginModel.class).to(RxLife.to(this));
        Consumer<WechatLoginModel> onNext = new Consumer<WechatLoginModel>() {
            @Override
            public final void accept(WechatLoginModel response) {
                // Loading is not hidden on success; the next request carries it on.
                fetchWechatUserInfo(response.openid, response.access_token);
            }
        };
        observable.subscribe(onNext, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable e) {
                RegisterActivity.this.hideLoading();
                RegisterActivity.this.showTip((LinearLayout) RegisterActivity.this.findCachedView(ResourceIds.agreeLayout), "登录失败，请重试");
            }

        });
    }

    /**
     * Second step of the WeChat chain: fetches the WeChat profile with the token and openid. A
     * reply with a non-empty errcode is treated as a failure. A null or empty errcode counts as
     * success, and the profile goes to registerWechatAccount.
     */
    private final void fetchWechatUserInfo(String openId, String accessToken) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN";
        Object[] params = new Object[]{accessToken, openId};
        String endpoint = String.format(url, params);
        ObservableLife observable = (ObservableLife) RxHttp.get(endpoint).asClass(WechatUserInfo.class).to(RxLife.to(this));
        Consumer<WechatUserInfo> onNext = new Consumer<WechatUserInfo>() {
            @Override
            public final void accept(WechatUserInfo response) {
                if (response.errcode != null) {
                    if (!(response.errcode.length() == 0)) {
                        RegisterActivity.this.hideLoading();
                        RegisterActivity.this.showTip((LinearLayout)RegisterActivity.this.findCachedView(ResourceIds.agreeLayout), "登录失败，请重试");
                        return;
                    }
                }

                registerWechatAccount(response);
            }
        };

        Consumer<Throwable> onError = new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable e) {
                RegisterActivity.this.hideLoading();
                RegisterActivity.this.showTip((LinearLayout) RegisterActivity.this.findCachedView(ResourceIds.agreeLayout), "登录失败，请重试");
            }

        };
        observable.subscribe(onNext, onError);
    }

    /**
     * Logs in with an account and a plain password, hashing the password with PasswordEncoder
     * before sending it. It is called only when WeChat registration reports that the account
     * already exists, with the openid as both values, so the hash sent here matches the one
     * registerWechatAccount sent. It shows no loading itself, but it hides the one left up by the
     * WeChat chain in both callbacks.
     */
    private final void loginAccount(String account, String password) {
        String encode = PasswordEncoder.encode(password);
        RxHttpFormParam request = RxHttp.postForm("api/dologin");
        request.add("appid", "YOUR_API_APP_ID");
        request.add("username", account);
        request.add("pwd", encode);
        Application context = App.getContext();
        request.add("packageName", context.getPackageName());
        ObservableLife observable = (ObservableLife) request.asClass(ApiModel.class).to(RxLife.to(this));
        Consumer<ApiModel> onNext = new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                hideLoading();
                // Only code 200 counts as success; every other code goes to the message branches
                // below.
                if (apiModel.getCode() == 200) {
                    Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    User user = apiModel.getObj();
                    // The hashed password, not the plain one, is stored on the user before it is
                    // saved.
                    user.setPassword(encode);
                    UserManager.getInstance().saveUser(user);
                    // Posted only after the user has been saved through UserManager.
                    EventBus.getDefault().post(new UserEvent());
                    // getIsVip() == 0 marks a non-VIP user, so VipActivity opens only in a
                    // purchase flow for a user who is not yet a VIP.
                    if (isBuy && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }

                    RegisterActivity.this.finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    RegisterActivity.this.showTip((LinearLayout)RegisterActivity.this.findCachedView(ResourceIds.agreeLayout), "网络异常，请重试！");
                } else {
                    RegisterActivity.this.showTip((LinearLayout)RegisterActivity.this.findCachedView(ResourceIds.agreeLayout), apiModel.getMsg());
                }

            }

        };

        Consumer<Throwable> onError = new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable e) {
                hideLoading();
                RegisterActivity.this.showTip((LinearLayout) RegisterActivity.this.findCachedView(ResourceIds.agreeLayout), "登录失败");
            }

        };
        observable.subscribe(onNext, onError);
    }


    /**
     * Registers a form account. The password is hashed once, and the same hash is both sent and
     * stored on the saved user. Loading is hidden first in every reply branch. Code 200 saves the
     * user and closes the screen as loginAccount does; code 1 shows the account-exists tip; any
     * other code shows the server message or a generic network error.
     */
    private final void registerAccount(String account, String password) {
        this.showLoading("请稍后...");
        String encode = PasswordEncoder.encode(password);

        RxHttpFormParam request = RxHttp.postForm("api/doRegister");
        request.add("appid", "YOUR_API_APP_ID");
        request.add("username", account);
        request.add("pwd", encode);
        // loginType "1" marks a form registration; registerWechatAccount sends "2" for the same
        // endpoint.
        request.add("loginType", "1");
        Application context = App.getContext();
        request.add("packageName", context.getPackageName());
        ObservableLife observable = (ObservableLife) request.asClass(ApiModel.class).to(RxLife.to(this));
        Consumer<ApiModel> onNext = new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                hideLoading();
                if (apiModel.getCode() == 200) {
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    User user = apiModel.getObj();
                    user.setPassword(encode);
                    UserManager.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    if (isBuy && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }

                    RegisterActivity.this.finish();
                } else {
                    // Code 1 means the account already exists.
                    if (apiModel.getCode() == 1) {
                        RegisterActivity.this.showTip((LinearLayout) RegisterActivity.this.findCachedView(ResourceIds.agreeLayout), "账号已存在");
                        return;
                    }
                    if (TextUtils.isEmpty(apiModel.getMsg())){
                        RegisterActivity.this.showTip((LinearLayout) RegisterActivity.this
                                .findCachedView(ResourceIds.agreeLayout), "网络异常，请重试！");
                    }else {
                        RegisterActivity.this.showTip((LinearLayout) RegisterActivity.this
                                .findCachedView(ResourceIds.agreeLayout), apiModel.getMsg());
                    }
                }

            }

        };

        Consumer<Throwable> onError = new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable e) {
                hideLoading();
                RegisterActivity.this.showTip((LinearLayout) RegisterActivity.this.findCachedView(ResourceIds.agreeLayout), "网络异常，请重试！");
            }

        };
        observable.subscribe(onNext, onError);
    }


    /**
     * Third step of the WeChat chain: registers with the openid as username and, hashed, as
     * password, plus the WeChat nickname, using loginType "2". Unlike registerAccount, it hides
     * loading inside each branch, because on code 1 loading must stay up while loginAccount runs
     * and then hides it.
     */
    private final void registerWechatAccount(WechatUserInfo userInfo) {
        String encode = PasswordEncoder.encode(userInfo.openid);
        RxHttpFormParam request = RxHttp.postForm("api/doRegister");
        request.add("appid", "YOUR_API_APP_ID");
        request.add("username", userInfo.openid);
        request.add("pwd", encode);
        request.add("loginType", "2");
        request.add("nickName", userInfo.nickname);
        Application context = App.getContext();
        request.add("packageName", context.getPackageName());
        ObservableLife observable = (ObservableLife) request.asClass(ApiModel.class).to(RxLife.to(this));
        Consumer<ApiModel> onNext = new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                if (apiModel.getCode() == 200) {
                    hideLoading();
                    Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    User user = apiModel.getObj();
                    user.setPassword(encode);
                    UserManager.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    if (isBuy && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }

                    RegisterActivity.this.finish();
                } else if (apiModel.getCode() == 1) {
                    // Already registered: log in with the openid as account and password.
                    loginAccount(userInfo.openid, userInfo.openid);
                } else {
                    RegisterActivity.this.hideLoading();
                    if (TextUtils.isEmpty(apiModel.getMsg())) {
                        RegisterActivity.this.showTip((LinearLayout) RegisterActivity.this.findCachedView(ResourceIds.agreeLayout), "网络异常，请重试！");
                    } else {
                        LinearLayout layout = (LinearLayout) RegisterActivity.this.findCachedView(ResourceIds.agreeLayout);
                        RegisterActivity.this.showTip(layout, apiModel.getMsg());
                    }
                }

            }

        };

        Consumer<Throwable> onError = new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable e) {
                hideLoading();
                RegisterActivity.this.showTip((LinearLayout) RegisterActivity.this.findCachedView(ResourceIds.agreeLayout), "网络异常，请重试！");
            }

        };
        observable.subscribe(onNext, onError);
    }


    /**
     * Starts WeChat login only when the agreement is checked; otherwise it shows the same tip as
     * submitForm. The helper is initialized on every call before login. A returned auth code
     * starts fetchAccessToken. Cancel and failure only show a tip, since no loading has been shown
     * yet.
     */
    private final void startWechatAuth() {
        ImageView agreementCheckbox = (ImageView)this.findCachedView(ResourceIds.agree);
        if (!agreementCheckbox.isSelected()) {
            this.showTip((LinearLayout)this.findCachedView(ResourceIds.agreeLayout), "请阅读并勾选用户协议");
        } else {
            WechatAuthHelper.init(this, "YOUR_WECHAT_APP_ID");
            WechatAuthHelper.getInstance().login(new WechatAuthHelper.WechatAuthListener() {
                @Override
                public void onSuccess(String code) {
                    fetchAccessToken(code);
                }

                @Override
                public void onCancel() {
                    RegisterActivity.this.showTip((LinearLayout)RegisterActivity.this.findCachedView(ResourceIds.agreeLayout), "用户取消");
                }

                @Override
                public void onFailure() {
                    RegisterActivity.this.showTip((LinearLayout)RegisterActivity.this.findCachedView(ResourceIds.agreeLayout), "登录失败");
                }
            });
        }

    }


    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_register;
    }

    /**
     * Builds the top bar with a back button that closes the screen and a transparent background.
     * It adds a right text button that opens LoginActivity for a result, registers the WeChat app
     * id, and finally reads isBuy from the intent.
     */
    @Override
    protected void initView() {
        ((QMUITopBarLayout) this.findCachedView(ResourceIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                RegisterActivity.this.finish();
            }
        });
        ((QMUITopBarLayout) this.findCachedView(ResourceIds.topBar)).setBackgroundAlpha(0);
        // The launcher is registered once here and captured by the login button's listener below.
        final ActivityResultLauncher loginLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult it) {
                // Close this screen once the login screen reports success.
                if (it.getResultCode() == RESULT_OK) {
                    RegisterActivity.this.finish();
                }

            }

        });
        Button loginButton = ((QMUITopBarLayout) this.findCachedView(ResourceIds.topBar)).addRightTextButton("密码登录", R.id.top_bar_right_text);
        loginButton.setTextColor(Color.parseColor("#AEAEAE"));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                // isBuy is read when the button is clicked, after initView has already set it from
                // the intent.
                intent.putExtra("isBuy", isBuy);
                loginLauncher.launch(intent);
            }

        });
        // Registers the app id with the WeChat SDK while the screen is set up, before any click
        // can start WeChat auth.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).registerApp("YOUR_WECHAT_APP_ID");
        this.isBuy = this.getIntent().getBooleanExtra("isBuy", false);
    }
    /**
     * Single click handler that identifies the clicked view by reference against the cached views.
     * It handles two password-visibility toggles, the register and WeChat buttons, the agreement
     * row, and two links that open PrivacyActivity: 0 for the privacy policy view and 1 for the
     * user agreement view. A view that matches none of these is ignored.
     */
    public final void registerBtnClick(View v) {
        EditText editText;
        if (v == (QMUIAlphaImageButton)this.findCachedView(ResourceIds.passwordOp)) {
            ImageButton passwordOp = (QMUIAlphaImageButton)this.findCachedView(ResourceIds.passwordOp);
            ImageButton current = (QMUIAlphaImageButton)this.findCachedView(ResourceIds.passwordOp);
            // A selected toggle means the password is shown in clear, using
            // HideReturnsTransformationMethod and the show icon; unselected masks it again with
            // the hide icon.
            passwordOp.setSelected(!current.isSelected());
            EditText passwordText = (EditText)this.findCachedView(ResourceIds.et_password);
            ImageButton toggled = (QMUIAlphaImageButton)this.findCachedView(ResourceIds.passwordOp);
            TransformationMethod method;
            if (toggled.isSelected()) {
                ((QMUIAlphaImageButton)this.findCachedView(ResourceIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                method = HideReturnsTransformationMethod.getInstance();
            } else {
                ((QMUIAlphaImageButton)this.findCachedView(ResourceIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                method = PasswordTransformationMethod.getInstance();
            }

            passwordText.setTransformationMethod(method);
            editText = (EditText)this.findCachedView(ResourceIds.et_password);
            // Moves the caret to the end after the transformation changes, so typing continues
            // after the existing text.
            editText.setSelection(editText.length());
        } else if (v == (QMUIAlphaImageButton)this.findCachedView(ResourceIds.password1Op)) {
            ImageButton password1Op = (QMUIAlphaImageButton)this.findCachedView(ResourceIds.password1Op);
            ImageButton current = (QMUIAlphaImageButton)this.findCachedView(ResourceIds.password1Op);
            // The same toggle as above, applied to the confirmation field and its own button.
            password1Op.setSelected(!current.isSelected());
            EditText passwordText = (EditText)this.findCachedView(ResourceIds.et_password1);
            ImageButton toggled = (QMUIAlphaImageButton)this.findCachedView(ResourceIds.password1Op);
            TransformationMethod method;
            if (toggled.isSelected()) {
                ((QMUIAlphaImageButton)this.findCachedView(ResourceIds.password1Op)).setImageResource(R.mipmap.login_password_show);
                method = HideReturnsTransformationMethod.getInstance();
            } else {
                ((QMUIAlphaImageButton)this.findCachedView(ResourceIds.password1Op)).setImageResource(R.mipmap.login_password_hide);
                method = PasswordTransformationMethod.getInstance();
            }

            passwordText.setTransformationMethod(method);
            editText = (EditText)this.findCachedView(ResourceIds.et_password1);
            editText.setSelection(editText.length());
        } else if (v == (QMUIAlphaImageButton)this.findCachedView(ResourceIds.registerBtn)) {
            this.submitForm();
        } else if (v == (QMUIAlphaImageButton)this.findCachedView(ResourceIds.wechatBtn)) {
            this.startWechatAuth();
        } else if (v == (LinearLayout)this.findCachedView(ResourceIds.agreeLayout)) {
            ImageView agree = (ImageView)this.findCachedView(ResourceIds.agree);
            ImageView current = (ImageView)this.findCachedView(ResourceIds.agree);
            // The selected state of the agree image is the consent flag that submitForm and
            // startWechatAuth read; the checkbox image below only mirrors it.
            agree.setSelected(!current.isSelected());
            ImageView toggled = (ImageView)this.findCachedView(ResourceIds.agree);
            boolean selected = toggled.isSelected();
            ImageView checkbox = (ImageView)this.findCachedView(ResourceIds.agree);
            int imageRes;
            if (selected) {
                imageRes = R.mipmap.login_checkbox_sel;
            } else {
                imageRes = R.mipmap.login_checkbox_nor;
            }

            checkbox.setImageResource(imageRes);
        } else if (v == (TextView)this.findCachedView(ResourceIds.privacyPolicy)) {
            PrivacyActivity.launcher.start(this, 0);
        } else if (v == (TextView)this.findCachedView(ResourceIds.userAgreement)) {
            PrivacyActivity.launcher.start(this, 1);
        }

    }

}
