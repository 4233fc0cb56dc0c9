/*
 * Gives every screen one start-up order: the content view from getLayoutId, then ButterKnife
 * binding, then initView, so views are already bound when initView runs. It also keeps at most one
 * loading dialog, an optional EventBus registration that onDestroy undoes, and a swipe from the
 * left edge that finishes the screen once a subclass turns it on. Back presses go through
 * doOnBackPressed, so subclasses can replace the default.
 */
package com.valdania.picture.edit.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

import butterknife.ButterKnife;

/**
 * Base of every screen: content view from getLayoutId(), view binding, then initView(); tips,
 * the loading dialog, EventBus registration and the back and swipe-back handling.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Activity mContext;
    /**
     * Holds at most one dialog: showLoading replaces it and hideLoading clears it.
     */
    private QMUITipDialog loadingDialog;
    /**
     * X where the current swipe began, or -1 when the touch did not start at the left edge.
     */
    private float swipeStartX = -1;

    protected abstract int getLayoutId();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initView();
    }

    /** Closes the screen with a swipe from the left edge; off unless a screen turns it on. */
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isSwipeBackEnabled()) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // A touch starts a swipe only within 20 dp of the left edge; at density 3 that is
                // 60 px.
                swipeStartX = ev.getX() < 20 * getResources().getDisplayMetrics().density ? ev.getX() : -1;
            } else if (ev.getAction() == MotionEvent.ACTION_UP && swipeStartX >= 0) {
                // Finishing needs a rightward move of more than a third of the window width, e.g.
                // more than 360 px on a 1080 px window. That up event is then consumed.
                if (ev.getX() - swipeStartX > getWindow().getDecorView().getWidth() / 3f) {
                    finish();
                    return true;
                }
                swipeStartX = -1;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    protected void doOnBackPressed() {
        super.onBackPressed();
    }

    protected void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any dialog still showing before the screen goes away.
        hideLoading();
        // Only screens that called registerEventBus are registered, and the check keeps the others
        // from being unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public void showTip(View anchor, String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showErrorTip(View anchor, String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showLoading(String message) {
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(message)
                .create();
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
