package com.valdania.picture.edit.loginAndVip.ui;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.util.UserManager;
import com.valdania.picture.edit.util.VipTypeCodec;
import com.valdania.picture.edit.loginAndVip.model.ApiModel;
import com.valdania.picture.edit.loginAndVip.model.User;

import g.a.a.e.c;

import h.x.d.j_2;

final class UpdateVipCallback<T> implements c<ApiModel> {
    final VipActivity activity;
    final String orderNo;

    UpdateVipCallback(VipActivity vipActivity, String str) {
        this.activity = vipActivity;
        this.orderNo = str;
    }

    @Override
    public final void a(ApiModel apiModel) {
        User user;
        VipActivity.callDismissLoading(this.activity);
        j_2.d(apiModel, "apiModel");
        if (apiModel.getCode() == 200) {
            user = apiModel.getObj();
            j_2.d(user, "user");
            UserManager instance = UserManager.getInstance();
            j_2.d(instance, "UserManager.getInstance()");
            User curUser = instance.getCurUser();
            j_2.d(curUser, "UserManager.getInstance().curUser");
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
            j_2.d(instance2, "UserManager.getInstance()");
            User curUser2 = instance2.getCurUser();
            j_2.d(curUser2, "user");
            curUser2.setIsVip(1);
            curUser2.setVipType(VipTypeCodec.toCode(VipActivity.getCurVipType(this.activity)));
            curUser2.setOrderNo(this.orderNo);
            curUser2.setOpenVipFaild(true);
            user = curUser2;
        }
        VipActivity.callHandleOpenVipSuccess(this.activity, user);
    }
}
