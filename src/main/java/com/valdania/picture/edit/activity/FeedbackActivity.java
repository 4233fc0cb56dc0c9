/*
 * Feedback screen whose top bar has a title and a back button that finishes the activity. Tapping
 * the submit text shows a thank-you toast and then finishes. Views come from a per-ID findViewById
 * cache like the one on the about screen.
 */
package com.valdania.picture.edit.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.base.BaseActivity;

import java.util.HashMap;

public final class FeedbackActivity extends BaseActivity {
    /**
     * Created on the first lookup and holds views for this activity instance only.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout) this.findCachedView(ResourceIds.topBar)).setTitle("给点建议");
        ((QMUITopBarLayout) this.findCachedView(ResourceIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FeedbackActivity.this.finish();
            }
        });
        ((TextView) this.findCachedView(ResourceIds.feedbackSubmitText)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The toast stays on screen after finish, because toasts are not tied to the
                // activity's lifetime.
                Toast.makeText(FeedbackActivity.this, "谢谢您的宝贵建议~", Toast.LENGTH_LONG).show();
                FeedbackActivity.this.finish();
            }
        });
    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

}
