/*
 * About screen that gives the top bar a title and a back button wired to onBackPressed, then fills
 * three text views with a version label, the customer-service QQ from AppConfig and working-hours
 * text. Every view is fetched through findCachedView, which remembers findViewById results per ID.
 */
package com.valdania.picture.edit.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.base.BaseActivity;
import com.valdania.picture.edit.config.AppConfig;

import java.util.HashMap;

public final class AboutUsActivity extends BaseActivity {
    /**
     * Lazily created map from view ID to View; the raw type takes autoboxed int keys.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void initView() {
        ((QMUITopBarLayout) this.findCachedView(ResourceIds.topBar)).setTitle("关于我们");
        ((QMUITopBarLayout) this.findCachedView(ResourceIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AboutUsActivity.this.onBackPressed();
            }
        });
        TextView textView = (TextView)this.findCachedView(ResourceIds.appVersionText);
        // The version label is a fixed string, not read from package info.
        textView.setText("V1.1");
        textView = (TextView)this.findCachedView(ResourceIds.customerServiceText);
        textView.setText("客服QQ: " + AppConfig.customerServiceQq);
        textView = (TextView)this.findCachedView(ResourceIds.serviceDescText);
        textView.setText("客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！");
    }


    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A null from get, whether from a miss or a stored null for an ID absent from the layout,
        // triggers a new findViewById call whose result is stored even if null.
        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

}
