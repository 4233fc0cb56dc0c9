/*
 * Runnable posted after a failed update request; when run, it sends the same order number to the
 * server again through callRequestVipUpdate.
 */
package com.valdania.picture.edit.loginAndVip.ui;

final class UpdateVipErrorRetryTask implements Runnable {
    final UpdateVipErrorCallback callback;

    UpdateVipErrorRetryTask(UpdateVipErrorCallback updateVipErrorCallback) {
        this.callback = updateVipErrorCallback;
    }

    @Override
    public final void run() {
        VipActivity.callRequestVipUpdate(this.callback.activity, this.callback.orderNo);
    }
}
