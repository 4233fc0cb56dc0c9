/*
 * Handles the server's reply to the VIP update request sent by VipActivity.requestVipUpdate for
 * one order number. A 200 reply saves the server's user. Any other code retries through
 * UpdateVipRetryTask while the activity's retry count lasts. Once the retries are used up, it
 * marks the stored user as VIP with a failure flag. Every outcome except a retry hands a user to
 * callHandleOpenVipSuccess, which saves it and closes the screen.
 */
package com.valdania.picture.edit.loginAndVip.ui;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.util.UserManager;
import com.valdania.picture.edit.util.VipTypeCodec;
import com.valdania.picture.edit.loginAndVip.model.ApiModel;
import com.valdania.picture.edit.loginAndVip.model.User;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class UpdateVipCallback<T> implements Consumer<ApiModel> {
    final VipActivity activity;
    /**
     * Order number of the payment being confirmed. Each retry resends it unchanged, and it is
     * stored on the user if all retries fail.
     */
    final String orderNo;

    UpdateVipCallback(VipActivity vipActivity, String str) {
        this.activity = vipActivity;
        this.orderNo = str;
    }

    @Override
    public final void accept(ApiModel apiModel) {
        User user;
        VipActivity.callDismissLoading(this.activity);
        Intrinsics.checkNotNullExpressionValue(apiModel, "apiModel");
        if (apiModel.getCode() == 200) {
            // A 200 reply must carry a user; a null obj makes the check below throw.
            user = apiModel.getObj();
            Intrinsics.checkNotNullExpressionValue(user, "user");
            UserManager instance = UserManager.getInstance();
            Intrinsics.checkNotNullExpressionValue(instance, "UserManager.getInstance()");
            User curUser = instance.getCurUser();
            Intrinsics.checkNotNullExpressionValue(curUser, "UserManager.getInstance().curUser");
            // The reply's user takes the password of the locally stored user, so the user saved
            // next keeps the password that the update request sent.
            user.setPassword(curUser.getPassword());
        } else if (VipActivity.getRetryCount(this.activity) > 0) {
            VipActivity vipActivity = this.activity;
            VipActivity.setRetryCount(vipActivity, VipActivity.getRetryCount(vipActivity) - 1);
            ((QMUITopBarLayout) this.activity.findCachedView(ResourceIds.topBar)).postDelayed(new UpdateVipRetryTask(this), 1000);
            return;
        } else {
            // retries used up: mark the local user as VIP and flag the failed server update
            VipActivity.callDismissLoading(this.activity);
            UserManager instance2 = UserManager.getInstance();
            Intrinsics.checkNotNullExpressionValue(instance2, "UserManager.getInstance()");
            User curUser2 = instance2.getCurUser();
            Intrinsics.checkNotNullExpressionValue(curUser2, "user");
            curUser2.setIsVip(1);
            curUser2.setVipType(VipTypeCodec.toCode(VipActivity.getCurVipType(this.activity)));
            curUser2.setOrderNo(this.orderNo);
            curUser2.setOpenVipFaild(true);
            user = curUser2;
        }
        VipActivity.callHandleOpenVipSuccess(this.activity, user);
    }
}
