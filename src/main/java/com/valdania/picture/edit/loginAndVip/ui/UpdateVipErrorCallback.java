package com.valdania.picture.edit.loginAndVip.ui;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.util.UserManager;
import com.valdania.picture.edit.util.VipTypeCodec;
import com.valdania.picture.edit.loginAndVip.model.User;

import g.a.a.e.c;

import h.x.d.j_2;

final class UpdateVipErrorCallback<T> implements c<Throwable> {
    final VipActivity activity;
    final String orderNo;

    UpdateVipErrorCallback(VipActivity vipActivity, String str) {
        this.activity = vipActivity;
        this.orderNo = str;
    }

    @Override
    public final void a(Throwable th) {
        VipActivity.callDismissLoading(this.activity);
        if (VipActivity.getRetryCount(this.activity) > 0) {
            VipActivity vipActivity = this.activity;
            VipActivity.setRetryCount(vipActivity, VipActivity.getRetryCount(vipActivity) - 1);
            ((QMUITopBarLayout) this.activity.findCachedView(ResourceIds.topBar)).postDelayed(new UpdateVipErrorRetryTask(this), 1000);
            return;
        }
        VipActivity.callDismissLoading(this.activity);
        UserManager instance = UserManager.getInstance();
        j_2.d(instance, "UserManager.getInstance()");
        User curUser = instance.getCurUser();
        j_2.d(curUser, "user");
        curUser.setIsVip(1);
        curUser.setVipType(VipTypeCodec.toCode(VipActivity.getCurVipType(this.activity)));
        curUser.setOrderNo(this.orderNo);
        curUser.setOpenVipFaild(true);
        VipActivity.callHandleOpenVipSuccess(this.activity, curUser);
    }
}
