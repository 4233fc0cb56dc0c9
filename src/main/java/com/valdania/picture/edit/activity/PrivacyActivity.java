/*
 * Displays one fixed text document chosen by the integer "Type" extra, with the matching title in
 * the top bar; Launcher starts it with that extra.
 */
package com.valdania.picture.edit.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.base.BaseActivity;

/**
 * Shows one document: 0 the privacy policy, 1 the user agreement, 2 the VIP agreement.
 */
public final class PrivacyActivity extends BaseActivity {
    /**
     * TITLES and DOCUMENTS are parallel: the same type indexes both, so they must keep the same
     * order and length.
     */
    private static final String[] TITLES = {"隐私政策", "用户协议", "会员协议"};
    private static final int[] DOCUMENTS = {R.string.privacy_policy, R.string.user_agreement, R.string.vip_agreement};

    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        public void start(Context context, int type) {
            context.startActivity(new Intent(context, PrivacyActivity.class).putExtra("Type", type));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void initView() {
        // A missing extra gives 0; the type must lie in 0 to 2, since both arrays are indexed
        // directly.
        int type = getIntent().getIntExtra("Type", 0);
        QMUITopBarLayout topBar = findViewById(R.id.top_bar);
        topBar.setTitle(TITLES[type]);
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.privacy_text)).setText(DOCUMENTS[type]);
    }
}
