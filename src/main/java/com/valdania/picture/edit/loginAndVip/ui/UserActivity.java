package com.valdania.picture.edit.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.f_2;
import com.rxjava.rxlife.h_2;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.base.BaseActivity;
import com.valdania.picture.edit.util.UserManager;
import com.valdania.picture.edit.util.VipTypeCodec;
import com.valdania.picture.edit.loginAndVip.model.AdConfigModel;
import com.valdania.picture.edit.loginAndVip.model.User;
import com.valdania.picture.edit.loginAndVip.model.UserEvent;

import h.i_2;

import java.util.HashMap;

import k.f.i.r;
import k.f.i.t;

/**
 * Account screen: shows login and VIP details and handles password change, VIP purchase, logout
 * and account deletion.
 */
public final class UserActivity extends BaseActivity {
    /**
     * Created on first use by findCachedView; maps a view id to the view found for it.
     */
    private HashMap viewCache;

    /**
     * Set in initViews and null before that, which is why userBtnClick checks it before launching.
     */
    private androidx.activity.result.c<Intent> resultLauncher;

    // Static bridges used by the anonymous callbacks
    public static final void callDeleteAccount(UserActivity activity) {
        activity.deleteAccount();
    }

    public static final void dismissProgressStatic(UserActivity activity) {
        activity.hideLoading();
    }

    public static final void showTipStatic(UserActivity activity, View view, String message) {
        activity.showTip(view, message);
    }

    public static final void refreshVipStatic(UserActivity activity) {
        activity.refreshVipInfo();
    }

    /**
     * Sends the current user's credentials for deletion; getCurUser is dereferenced unchecked, so
     * a user must be logged in.
     */
    private final void deleteAccount() {
        showLoading("");
        t httpRequest = r.p("api/delAccount");
        User user = UserManager.getInstance().getCurUser();
        httpRequest.s("username", user.getUsername());
        httpRequest.s("appid", "YOUR_APP_ID");
        user = UserManager.getInstance().getCurUser();
        httpRequest.s("password", user.getPassword());
        ((f_2) httpRequest.b(AdConfigModel.class).g(h_2.c(this))).a(new g.a.a.e.c<AdConfigModel>() {
            @Override
            public final void a(AdConfigModel apiModel) {
                dismissProgressStatic(UserActivity.this);
                int code = apiModel.getCode();
                // Only code 200 counts as success; any other code keeps the user logged in and
                // shows a retry tip.
                if (code == 200) {
                    UserManager.getInstance().logout();
                    // Posted after logout, so listeners see the logged-out state.
                    org.greenrobot.eventbus.c.c().l(new UserEvent());
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(UserActivity.this, "注销成功", 0).show();
                    UserActivity.this.finish();
                } else {
                    showTipStatic(UserActivity.this, (QMUITopBarLayout) UserActivity.this.findCachedView(ResourceIds.topBar), "注销失败，请重试");
                }

            }
        }, new g.a.a.e.c<Throwable>() {
            @Override
            public final void a(Throwable it) {
                dismissProgressStatic(UserActivity.this);
                showTipStatic(UserActivity.this, (QMUITopBarLayout) UserActivity.this.findCachedView(ResourceIds.topBar), "注销失败，请重试");
            }
        });
    }

    /**
     * The deletion request starts only from the "注销" button; "取消" just closes the dialog.
     */
    private final void showDeleteConfirmDialog() {
        com.qmuiteam.qmui.widget.dialog.b.c builder = new com.qmuiteam.qmui.widget.dialog.b.c(activity);
        builder.u("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。");
        builder.c("取消", DismissListener.INSTANCE);
        builder.c("注销", new com.qmuiteam.qmui.widget.dialog.c.b() {
            @Override
            public final void a(com.qmuiteam.qmui.widget.dialog.b dialog, int index) {
                dialog.dismiss();
                callDeleteAccount(UserActivity.this);
            }
        });
        builder.v();
    }

    private final void refreshUserInfo() {
        User user = UserManager.getInstance().getCurUser();
        // Login type "1" shows the username in both fields and offers password change; any other
        // type shows the nickname and hides that row.
        if ("1".equals(user.getLoginType())) {
            TextView username = (TextView) findCachedView(ResourceIds.username);
            username.setText(user.getUsername());
            TextView nickname = (TextView) findCachedView(ResourceIds.nick);
            nickname.setText(user.getUsername());
            RelativeLayout changePassword = (RelativeLayout) findCachedView(ResourceIds.changePassword);
            // 0 is View.VISIBLE; 8 below is View.GONE.
            changePassword.setVisibility(0);
        } else {
            TextView username = (TextView) findCachedView(ResourceIds.username);
            username.setText(user.getNickName());
            TextView nickname = (TextView) findCachedView(ResourceIds.nick);
            nickname.setText(user.getNickName());
            RelativeLayout changePassword = (RelativeLayout) findCachedView(ResourceIds.changePassword);
            changePassword.setVisibility(8);
        }

    }

    /**
     * Fills the VIP block; also rerun when VipActivity returns a success result.
     */
    private final void refreshVipInfo() {
        User user = UserManager.getInstance().getCurUser();
        if (UserManager.getInstance().isVip()) {
            TextView continueVip = (TextView) findCachedView(ResourceIds.continueVip);
            continueVip.setVisibility(8);
            TextView vipState = (TextView) findCachedView(ResourceIds.vipState);
            vipState.setText("已开通会员");
            TextView vipType = (TextView) findCachedView(ResourceIds.vipType);
            vipType.setText(VipTypeCodec.getVipTypeName(user.getVipType()));
            // VIP type "0" has no end, so the days field reads "长期" instead of a count.
            if ("0".equals(user.getVipType())) {
                TextView vipAvailableDays = (TextView) findCachedView(ResourceIds.vipAvailableDays);
                vipAvailableDays.setText("长期");
            } else if (TextUtils.isEmpty(user.getVipDay())) {
                RelativeLayout limitDayLayout = (RelativeLayout) findCachedView(ResourceIds.limitDayLayout);
                limitDayLayout.setVisibility(8);
            } else {
                RelativeLayout limitDayLayout = (RelativeLayout) findCachedView(ResourceIds.limitDayLayout);
                limitDayLayout.setVisibility(0);
                TextView vipAvailableDays = (TextView) findCachedView(ResourceIds.vipAvailableDays);
                vipAvailableDays.setText(user.getVipDay());
            }
        } else {
            // Non-VIP: shows the renew button and fixed texts, with "0" days.
            TextView continueVip = (TextView) findCachedView(ResourceIds.continueVip);
            continueVip.setVisibility(0);
            TextView vipState = (TextView) findCachedView(ResourceIds.vipState);
            vipState.setText("未开通会员");
            TextView vipType = (TextView) findCachedView(ResourceIds.vipType);
            vipType.setText("普通用户");
            TextView vipAvailableDays = (TextView) findCachedView(ResourceIds.vipAvailableDays);
            vipAvailableDays.setText("0");
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_userinfo;
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout) findCachedView(ResourceIds.topBar)).setTitle("个人中心");
        ((QMUITopBarLayout) findCachedView(ResourceIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                UserActivity.this.finish();
            }
        });
        // registerForActivityResult must be called before the activity is started, so this belongs
        // in setup.
        this.resultLauncher = this.registerForActivityResult(new androidx.activity.result.f.c(), new androidx.activity.result.b<androidx.activity.result.a>() {
            @Override
            public final void onActivityResult(androidx.activity.result.a it) {
                // -1 is Activity.RESULT_OK; a cancelled purchase leaves the VIP block as it was.
                if (it.e() == -1) {
                    refreshVipStatic(UserActivity.this);
                }

            }
        });
        this.refreshUserInfo();
        this.refreshVipInfo();
    }

    /**
     * Shared click handler; matches the clicked view against cached views by identity, so the ids
     * must belong to this layout.
     */
    public final void userBtnClick(View view) {
        if (view == this.findCachedView(ResourceIds.changePassword)) {
            i_2[] params = new i_2[0];
            org.jetbrains.anko.c.a.c(this, ChangePasswordActivity.class, params);
        } else {
            if (view == this.findCachedView(ResourceIds.continueVip)) {
                androidx.activity.result.c<Intent> launcher = this.resultLauncher;
                if (launcher != null) {
                    launcher.launch(new Intent(this, VipActivity.class));
                }
            } else if (view == this.findCachedView(ResourceIds.logout)) {
                // Local logout only, with no server call, unlike deleteAccount.
                UserManager.getInstance().logout();
                org.greenrobot.eventbus.c.c().l(new UserEvent());
                Toast.makeText(this, "退出登录成功", 0).show();
                this.finish();
            } else if (view == this.findCachedView(ResourceIds.deleteAccount)) {
                this.showDeleteConfirmDialog();
            }
        }

    }

    /**
     * Caches lookups per id. A missing view is stored as null and looked up again on the next
     * call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // The int id is boxed to Integer as the map key.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
