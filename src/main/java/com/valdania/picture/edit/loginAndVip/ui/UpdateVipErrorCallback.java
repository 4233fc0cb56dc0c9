/*
 * Handles a failed VIP update request for one order number, sharing VipActivity's retry count with
 * UpdateVipCallback. While the count is above zero, it decrements it and schedules
 * UpdateVipErrorRetryTask one second later. At zero, it treats the payment as done: it marks the
 * stored user as VIP with the chosen plan's code, the order number and the failure flag, then
 * passes that user to callHandleOpenVipSuccess.
 */
package com.valdania.picture.edit.loginAndVip.ui;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.util.UserManager;
import com.valdania.picture.edit.util.VipTypeCodec;
import com.valdania.picture.edit.loginAndVip.model.User;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class UpdateVipErrorCallback<T> implements Consumer<Throwable> {
    final VipActivity activity;
    final String orderNo;

    UpdateVipErrorCallback(VipActivity vipActivity, String str) {
        this.activity = vipActivity;
        this.orderNo = str;
    }

    @Override
    public final void accept(Throwable th) {
        VipActivity.callDismissLoading(this.activity);
        if (VipActivity.getRetryCount(this.activity) > 0) {
            VipActivity vipActivity = this.activity;
            VipActivity.setRetryCount(vipActivity, VipActivity.getRetryCount(vipActivity) - 1);
            ((QMUITopBarLayout) this.activity.findCachedView(ResourceIds.topBar)).postDelayed(new UpdateVipErrorRetryTask(this), 1000);
            return;
        }
        VipActivity.callDismissLoading(this.activity);
        UserManager instance = UserManager.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance, "UserManager.getInstance()");
        User curUser = instance.getCurUser();
        Intrinsics.checkNotNullExpressionValue(curUser, "user");
        curUser.setIsVip(1);
        curUser.setVipType(VipTypeCodec.toCode(VipActivity.getCurVipType(this.activity)));
        curUser.setOrderNo(this.orderNo);
        curUser.setOpenVipFaild(true);
        VipActivity.callHandleOpenVipSuccess(this.activity, curUser);
    }
}
