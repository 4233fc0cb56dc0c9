/*
 * Runnable posted after a non-200 update reply; it resends the update for the callback's order
 * number through callRequestVipUpdate.
 */
package com.valdania.picture.edit.loginAndVip.ui;

final class UpdateVipRetryTask implements Runnable {
    final UpdateVipCallback callback;

    UpdateVipRetryTask(UpdateVipCallback updateVipCallback) {
        this.callback = updateVipCallback;
    }

    @Override
    public final void run() {
        VipActivity.callRequestVipUpdate(this.callback.activity, this.callback.orderNo);
    }
}
