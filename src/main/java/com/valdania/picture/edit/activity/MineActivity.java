/*
 * Settings screen whose initView wires the top bar's back button to finish and registers the
 * activity itself as the click listener of five buttons. onClick tells the buttons apart by
 * comparing the clicked view with the views returned by findCachedView. The privacy and agreement
 * buttons open the same PrivacyActivity with different arguments, and the account button picks its
 * target from the logged-in state in UserManager.
 */
package com.valdania.picture.edit.activity;

import android.view.View;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.base.BaseActivity;
import com.valdania.picture.edit.loginAndVip.ui.RegisterActivity;
import com.valdania.picture.edit.loginAndVip.ui.UserActivity;
import com.valdania.picture.edit.util.UserManager;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

/**
 * Settings screen with links to feedback, about, the privacy and agreement pages, and the account.
 * One listener handles all five buttons.
 */
public final class MineActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine;
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout) this.findCachedView(ResourceIds.top_bar)).setTitle("我的");
        ((QMUITopBarLayout) this.findCachedView(ResourceIds.top_bar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                MineActivity.this.finish();
            }
        });
        ((QMUIAlphaImageButton) this.findCachedView(ResourceIds.qib_feedback)).setOnClickListener(this);
        ((QMUIAlphaImageButton) this.findCachedView(ResourceIds.qib_about)).setOnClickListener(this);
        ((QMUIAlphaImageButton) this.findCachedView(ResourceIds.qib_privacy)).setOnClickListener(this);
        ((QMUIAlphaImageButton) this.findCachedView(ResourceIds.qib_agreement)).setOnClickListener(this);
        ((QMUIAlphaImageButton) this.findCachedView(ResourceIds.qib_user)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Identity comparison works because findCachedView returns the same view object each time
        // for a given id.
        if (view == this.findCachedView(ResourceIds.qib_feedback)) {
            AnkoInternals.internalStartActivity(this, FeedbackActivity.class, new Pair[0]);
        } else if (view == this.findCachedView(ResourceIds.qib_about)) {
            AnkoInternals.internalStartActivity(this, AboutUsActivity.class, new Pair[0]);
        } else if (view == this.findCachedView(ResourceIds.qib_privacy)) {
            // 0 is passed for the privacy button and 1 for the agreement button; PrivacyActivity's
            // start decides the page from it.
            PrivacyActivity.launcher.start(this, 0);
        } else if (view == this.findCachedView(ResourceIds.qib_agreement)) {
            PrivacyActivity.launcher.start(this, 1);
        } else if (view == this.findCachedView(ResourceIds.qib_user)) {
            // The user centre with a user logged in, else the register screen.
            AnkoInternals.internalStartActivity(this, UserManager.getInstance().getCurUser() != null ? UserActivity.class : RegisterActivity.class, new Pair[0]);
        }

    }

    private HashMap viewCache;

    /**
     * Caches findViewById results by id in a lazily created map; a missing view is looked up again
     * on each call because the stored null reads back as a miss.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
