/*
 * Shows the edited ThisUtils.secondBitmap and offers to save it or share it. Either button first
 * asks for storage permission, records itself in pendingView and goes through exitWithAd. When the
 * base class reports the ad closed, the bitmap is saved on a worker thread. Back on the UI thread,
 * the save button's path finishes with RESULT_OK, which the mosaic screen also uses to close, and
 * the share path opens the saved file. Once savedPath is set, later taps skip saving and act on
 * the stored file.
 */
package com.valdania.picture.edit.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.ads.BaseAdActivity;
import com.valdania.picture.edit.net.FileUtils;
import com.valdania.picture.edit.net.ImageUtils;
import com.valdania.picture.edit.net.PermissionHelper;
import com.valdania.picture.edit.net.ThisUtils;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

/**
 * 保存编辑结果
 */
public final class PsSaveActivity extends BaseAdActivity {

    /**
     * The button that started the pending save. SaveTask compares it by identity to choose between
     * finishing and opening the file, then clears it.
     */
    private View pendingView;

    /**
     * Null until the first save completes. A non-empty value makes both buttons skip permission
     * and saving.
     */
    private String savedPath;

    private HashMap<Integer, View> viewCache;

    private void saveBitmap() {
        // The Kotlin thread helper is started at once as a non-daemon thread with no name, no
        // class loader and the default priority (-1 leaves it unset). hideLoading runs in SaveTask
        // once the save ends.
        showLoading("");
        // 在新线程中保存
        ThreadsKt.thread(true, false, null, null, -1, new SaveTask());
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout) findCachedViewById(ResourceIds.top_bar)).setTitle("保存");
        ((QMUITopBarLayout) findCachedViewById(ResourceIds.top_bar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finish();
            }
        });
        ((QMUITopBarLayout) findCachedViewById(ResourceIds.top_bar)).addRightImageButton(R.mipmap.ic_save_home, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // RESULT_OK here also makes the mosaic screen that launched this one close itself.
                setResult(RESULT_OK);
                finish();
            }
        });
        if (ThisUtils.secondBitmap == null) { // 第二 bitmap为null的关闭当前页面
            finish();
            return;
        }
        ((ImageView) findCachedViewById(ResourceIds.bim)).setImageBitmap(ThisUtils.secondBitmap);
        ((QMUIAlphaTextView) findCachedViewById(ResourceIds.tv_ir_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The first tap saves, and any later tap returns RESULT_OK at once, because the
                // picture is already on disk.
                if (savedPath == null || savedPath.length() == 0) {
                    PermissionHelper.requestPermission(PsSaveActivity.this, new PermissionHelper.PermissionCallback() {
                        @Override
                        public final void onGranted() {
                            pendingView = (QMUIAlphaTextView) findCachedViewById(ResourceIds.tv_ir_text);
                            exitWithAd();
                        }
                    }, "android.permission.MANAGE_EXTERNAL_STORAGE");
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        ((QMUIAlphaTextView) findCachedViewById(ResourceIds.tv_share_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (savedPath == null || savedPath.length() == 0) {
                    PermissionHelper.requestPermission(PsSaveActivity.this, new PermissionHelper.PermissionCallback() {
                        @Override
                        public final void onGranted() {
                            pendingView = (QMUIAlphaTextView) findCachedViewById(ResourceIds.tv_share_text);
                            exitWithAd();
                        }
                    }, "android.permission.MANAGE_EXTERNAL_STORAGE");
                } else {
                    // Shares the file already written instead of saving again.
                    FileUtils.openFile(PsSaveActivity.this, savedPath);
                }
            }
        });
        showBannerAd((FrameLayout) findCachedViewById(ResourceIds.fl_m));
    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        ((QMUITopBarLayout) findCachedViewById(ResourceIds.top_bar)).post(new Runnable() {
            @Override
            public final void run() {
                // Saving starts only after the ad flow ends, and pendingView has already been set
                // by the permission callback.
                saveBitmap();
            }
        });
    }

    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_save;
    }

    /**
     * 保存位图
     */
    private final class SaveTask extends Lambda<Unit> implements Function0<Unit> {

        /**
         * Arity 0 matches Function0, the no-argument block the thread helper runs.
         */
        SaveTask() {
            super(0);
        }

        public final void saveAndFinish() {
            // Runs on the worker thread. savedPath is assigned before the UI task is posted, so
            // the UI code sees the new path.
            savedPath = ImageUtils.saveBitmapToPath(PsSaveActivity.this, ThisUtils.secondBitmap);
            PsSaveActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    hideLoading();
                    // Identity check: only the save button finishes the screen, and any other
                    // pendingView, here the share button, opens the saved file.
                    if (pendingView == findCachedViewById(ResourceIds.tv_ir_text)) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        FileUtils.openFile(PsSaveActivity.this, savedPath);
                    }
                    // Cleared so a later save does not reuse the button from this run.
                    pendingView = null;
                }
            });
        }

        /**
         * The entry point the thread helper calls. It returns Unit to satisfy Function0.
         */
        @Override
        public Unit invoke() {
            saveAndFinish();
            return Unit.INSTANCE;
        }
    }
}
