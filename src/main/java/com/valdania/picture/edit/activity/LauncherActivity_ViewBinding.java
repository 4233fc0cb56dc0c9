/*
 * Binds the splash container: the constructor finds R.id.splash_container in the source view and
 * assigns it to mSplashContainer, failing if it is absent; unbind does nothing.
 */
package com.valdania.picture.edit.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdania.picture.edit.R;

public class LauncherActivity_ViewBinding implements Unbinder {
    public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
        target.mSplashContainer = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
    }
}
