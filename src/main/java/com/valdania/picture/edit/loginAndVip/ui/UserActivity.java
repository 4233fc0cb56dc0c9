/*
 * Shows the current user's profile and membership status and handles the buttons on that screen.
 * initView sets up the top bar, registers the launcher for VipActivity and fills the views from
 * UserManager's current user. A RESULT_OK return from VipActivity refreshes only the membership
 * section. Logout clears the user locally. Account deletion first asks for confirmation, then
 * posts the user's credentials to the server and logs out only on code 200. Both exit paths post a
 * UserEvent on EventBus and finish the activity, and every view is looked up through
 * findCachedView.
 */
package com.valdania.picture.edit.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.base.BaseActivity;
import com.valdania.picture.edit.util.UserManager;
import com.valdania.picture.edit.util.VipTypeCodec;
import com.valdania.picture.edit.loginAndVip.model.AdConfigModel;
import com.valdania.picture.edit.loginAndVip.model.User;
import com.valdania.picture.edit.loginAndVip.model.UserEvent;

import io.reactivex.rxjava3.functions.Consumer;
import kotlin.Pair;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

public final class UserActivity extends BaseActivity {
    /**
     * Maps view ids to the views found by findCachedView; created on the first lookup.
     */
    private HashMap viewCache;

    /**
     * Set in initView and null before that, which is why userBtnClick checks it before launching.
     */
    private ActivityResultLauncher<Intent> resultLauncher;

    // Static bridges used by the anonymous callbacks
    public static final void callDeleteAccount(UserActivity activity) {
        // Forwards to the private deleteAccount; the confirm action in showDeleteConfirmDialog
        // calls it.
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

    private final void deleteAccount() {
        // The indicator opened here is closed first thing in both the success and the error
        // consumer.
        showLoading("");
        // The form carries the current user's username and password plus the app id. The reply is
        // parsed into AdConfigModel, of which only the code is read, and RxLife ties the
        // subscription to this activity's lifecycle.
        RxHttpFormParam httpRequest = RxHttp.postForm("api/delAccount");
        User user = UserManager.getInstance().getCurUser();
        httpRequest.add("username", user.getUsername());
        httpRequest.add("appid", "YOUR_APP_ID");
        user = UserManager.getInstance().getCurUser();
        httpRequest.add("password", user.getPassword());
        ((ObservableLife) httpRequest.asClass(AdConfigModel.class).to(RxLife.to(this))).subscribe(new Consumer<AdConfigModel>() {
            @Override
            public final void accept(AdConfigModel apiModel) {
                dismissProgressStatic(UserActivity.this);
                int code = apiModel.getCode();
                // Only code 200 counts as success; any other code keeps the user signed in and
                // shows a failure tip anchored to the top bar.
                if (code == 200) {
                    UserManager.getInstance().logout();
                    // Posting a UserEvent lets any EventBus subscribers react to the user being
                    // gone before this screen finishes.
                    EventBus.getDefault().post(new UserEvent());
                    Toast.makeText(UserActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
                    UserActivity.this.finish();
                } else {
                    showTipStatic(UserActivity.this, (QMUITopBarLayout) UserActivity.this.findCachedView(ResourceIds.topBar), "注销失败，请重试");
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                // A network or parsing error takes the same path as a non-200 code: the indicator
                // closes and the same failure tip shows.
                dismissProgressStatic(UserActivity.this);
                showTipStatic(UserActivity.this, (QMUITopBarLayout) UserActivity.this.findCachedView(ResourceIds.topBar), "注销失败，请重试");
            }
        });
    }

    /**
     * Builds a two-action dialog whose title holds the deletion warning; nothing is sent unless
     * the second action is chosen.
     */
    private final void showDeleteConfirmDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(mContext);
        builder.setTitle("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。");
        // The shared DismissListener only closes the dialog, so cancelling leaves the account
        // untouched.
        builder.addAction("取消", DismissListener.INSTANCE);
        builder.addAction("注销", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                callDeleteAccount(UserActivity.this);
            }
        });
        builder.show();
    }

    private final void refreshUserInfo() {
        User user = UserManager.getInstance().getCurUser();
        // For login type "1", both fields show the username and the password-change row is
        // visible. Any other value, null included, shows the nickname in both fields and hides
        // that row.
        if ("1".equals(user.getLoginType())) {
            TextView username = (TextView) findCachedView(ResourceIds.username);
            username.setText(user.getUsername());
            TextView nickname = (TextView) findCachedView(ResourceIds.nick);
            nickname.setText(user.getUsername());
            RelativeLayout changePassword = (RelativeLayout) findCachedView(ResourceIds.changePassword);
            changePassword.setVisibility(View.VISIBLE);
        } else {
            TextView username = (TextView) findCachedView(ResourceIds.username);
            username.setText(user.getNickName());
            TextView nickname = (TextView) findCachedView(ResourceIds.nick);
            nickname.setText(user.getNickName());
            RelativeLayout changePassword = (RelativeLayout) findCachedView(ResourceIds.changePassword);
            changePassword.setVisibility(View.GONE);
        }

    }

    /**
     * Runs from initView and again when VipActivity returns RESULT_OK.
     */
    private final void refreshVipInfo() {
        User user = UserManager.getInstance().getCurUser();
        // Membership status comes from UserManager.isVip(), while the type and day values come
        // from the user object fetched above.
        if (UserManager.getInstance().isVip()) {
            TextView continueVip = (TextView) findCachedView(ResourceIds.continueVip);
            continueVip.setVisibility(View.GONE);
            TextView vipState = (TextView) findCachedView(ResourceIds.vipState);
            vipState.setText("已开通会员");
            TextView vipType = (TextView) findCachedView(ResourceIds.vipType);
            vipType.setText(VipTypeCodec.getVipTypeName(user.getVipType()));
            // Type "0" shows a fixed label instead of a day count and leaves limitDayLayout's
            // visibility as it was.
            if ("0".equals(user.getVipType())) {
                TextView vipAvailableDays = (TextView) findCachedView(ResourceIds.vipAvailableDays);
                vipAvailableDays.setText("长期");
            } else if (TextUtils.isEmpty(user.getVipDay())) {
                RelativeLayout limitDayLayout = (RelativeLayout) findCachedView(ResourceIds.limitDayLayout);
                limitDayLayout.setVisibility(View.GONE);
            } else {
                RelativeLayout limitDayLayout = (RelativeLayout) findCachedView(ResourceIds.limitDayLayout);
                limitDayLayout.setVisibility(View.VISIBLE);
                TextView vipAvailableDays = (TextView) findCachedView(ResourceIds.vipAvailableDays);
                vipAvailableDays.setText(user.getVipDay());
            }
        } else {
            // Non-members see the renewal button again and fixed texts, with the day count set to
            // "0".
            TextView continueVip = (TextView) findCachedView(ResourceIds.continueVip);
            continueVip.setVisibility(View.VISIBLE);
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
        // The callback refreshes only the membership section; the name fields are not reloaded
        // after returning.
        this.resultLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult it) {
                // -1 is Activity.RESULT_OK, so a cancelled or other result leaves the screen
                // unchanged.
                if (it.getResultCode() == -1) {
                    refreshVipStatic(UserActivity.this);
                }

            }
        });
        this.refreshUserInfo();
        this.refreshVipInfo();
    }

    /**
     * Dispatches by comparing the clicked view's identity with the cached views, in this order:
     * change password, continue VIP, logout, delete account. A view that matches none of them does
     * nothing.
     */
    public final void userBtnClick(View view) {
        if (view == this.findCachedView(ResourceIds.changePassword)) {
            // The empty Pair array means ChangePasswordActivity starts with no extras.
            Pair[] params = new Pair[0];
            AnkoInternals.internalStartActivity(this, ChangePasswordActivity.class, params);
        } else {
            if (view == this.findCachedView(ResourceIds.continueVip)) {
                ActivityResultLauncher<Intent> launcher = this.resultLauncher;
                // A tap that arrives before initView has registered the launcher is ignored.
                if (launcher != null) {
                    launcher.launch(new Intent(this, VipActivity.class));
                }
            } else if (view == this.findCachedView(ResourceIds.logout)) {
                // Logout sends no request: the stored user is cleared, subscribers are notified
                // and the screen closes.
                UserManager.getInstance().logout();
                EventBus.getDefault().post(new UserEvent());
                Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show();
                this.finish();
            } else if (view == this.findCachedView(ResourceIds.deleteAccount)) {
                this.showDeleteConfirmDialog();
            }
        }

    }

    /**
     * Calls findViewById only on the first lookup of an id and reuses the cached view afterwards.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // A null result is stored too, but get returns null for it again, so an id missing from
        // the layout triggers findViewById on every call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
