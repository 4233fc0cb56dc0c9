/*
 * Entry screen that gates opening LauncherActivity on the privacy dialog. If
 * PrivacyDialog.showPrivacy returns false, the launcher opens at once. Otherwise accepting opens
 * it and declining only closes this screen. Every path finishes this activity, so it does not stay
 * on the back stack.
 */
package com.valdania.picture.edit.activity;

import com.valdania.picture.edit.R;
import com.valdania.picture.edit.base.BaseActivity;
import com.valdania.picture.edit.view.PrivacyDialog;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

public final class StartActivity extends BaseActivity {
    @Override
    protected void initView() {
        if (!PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
                StartActivity.this.finish();
            }

            @Override
            public void onNegtiveClick() {
                StartActivity.this.finish();
            }
        })) {
            AnkoInternals.internalStartActivity(this, LauncherActivity.class, new Pair[0]);
            this.finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }
}
