/*
 * Home screen offering the editing tools. One activity-result launcher, registered in initViews,
 * opens the media picker for most tool buttons. Each button's listener sends its own request code,
 * and the result callback uses that code to choose the editor that gets the first picked image's
 * path. The jigsaw button and the top bar menu open their screens directly, and initView sets up
 * the views before initAds, which loads a full-screen video and a banner only while ads are
 * enabled.
 */
package com.valdania.picture.edit.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.valdania.picture.edit.R;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.ads.AdConfig;
import com.valdania.picture.edit.ads.AdController;
import com.valdania.picture.edit.ads.BaseAdActivity;
import com.valdania.picture.edit.entity.MediaModel;
import com.valdania.picture.edit.entity.PickerMediaResult;
import com.valdania.picture.edit.view.PickerMediaContract;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

import kotlin.Pair;

public final class MainActivity extends BaseAdActivity {
    /**
     * Lazily created cache from view id to view, filled by findViewCached.
     */
    private HashMap viewCache;

    @Override
    protected void initView() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        initViews();
        initAds();
    }

    @Override
    protected int getLayoutId() {

        return R.layout.activity_main;
    }


    /**
     * Looks a view up once and then serves it from the cache. A null lookup is stored, but it is
     * retried on the next call because null reads as a miss.
     */
    public View findViewCached(int viewId) {
        if (this.viewCache == null)
            this.viewCache = new HashMap();
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    /**
     * Must run while the activity is being created: AndroidX requires registerForActivityResult
     * before the activity reaches STARTED, and every picker button shares the launcher made here.
     */
    private final void initViews() {
        ((QMUITopBarLayout) findViewCached(ResourceIds.topBar))
                .addLeftImageButton(R.mipmap.ic_main_menu, R.id.top_bar_left_image)
                .setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View it) {

                        // The menu button opens MineActivity with no extras.
                        AnkoInternals.internalStartActivity(MainActivity.this, MineActivity.class,
                                new Pair[0]);
                    }
                });
        ActivityResultLauncher
                launcher = registerForActivityResult(
                new PickerMediaContract(),
                new ActivityResultCallback<PickerMediaResult>() {

                    public final void onActivityResult(PickerMediaResult it) {
                        // A cancelled pick does nothing. A successful one relies on at least one
                        // result and edits only the first.
                        if (it.isPicker()) {
                            Object object = it.getResultData().get(0);
                            String picture = ((MediaModel) object).getPath();
                            // Request codes match the listener classes: 0 Ps, 1 filter, 2 sticker,
                            // 3 mosaic, 4 crop, 5 space, 6 frame, 7 mask; any other code is
                            // ignored.
                            switch (it.getRequestCode()) {
                                case 0:
                                    PsActivity.Companion
                                            .start(MainActivity.this, picture);
                                    break;
                                case 1:
                                    PsFilterActivity.Companion
                                            .start(MainActivity.this, picture);
                                    break;
                                case 2:
                                    PsStickerActivity.Companion
                                            .start(MainActivity.this, picture);
                                    break;
                                case 3:
                                    PsMosaicActivity.Companion
                                            .start(MainActivity.this, picture);
                                    break;
                                case 4:
                                    PsCropActivity.starter
                                            .start(MainActivity.this, picture);
                                    break;
                                case 5:
                                    SpaceActivity.Companion
                                            .start(MainActivity.this, picture);
                                    break;
                                case 6:

                                    FrameActivity.Companion
                                            .start(MainActivity.this, picture);
                                    break;
                                case 7:

                                    MaskActivity.Companion
                                            .start(MainActivity.this, picture);
                                    break;

                            }

                        }
                    }
                });

        ((QMUIAlphaImageButton) findViewCached(ResourceIds.psButton))
                .setOnClickListener(new PsClickListener(launcher));


        ((QMUIAlphaImageButton) findViewCached(ResourceIds.jigsawButton))
                .setOnClickListener(new View.OnClickListener() {

                    // Jigsaw skips the picker and opens JigsawModelActivity directly.
                    public final void onClick(View it) {
                        AnkoInternals.internalStartActivity(MainActivity.this, JigsawModelActivity.class, new Pair[0]);
                    }
                });
        ((QMUIAlphaImageButton) findViewCached(ResourceIds.filterButton))
                .setOnClickListener(new FilterClickListener(launcher));


        ((QMUIAlphaImageButton) findViewCached(ResourceIds.stickerButton))
                .setOnClickListener(new StickerClickListener(launcher));


        ((QMUIAlphaImageButton) findViewCached(ResourceIds.mosaicButton))
                .setOnClickListener(new MosaicClickListener(launcher));
        ((QMUIAlphaImageButton) findViewCached(ResourceIds.cropButton))
                .setOnClickListener(new CropClickListener(launcher));
        ((QMUIAlphaImageButton) findViewCached(ResourceIds.spaceButton))
                .setOnClickListener(new SpaceClickListener(launcher));
        ((QMUIAlphaImageButton) findViewCached(ResourceIds.frameButton))
                .setOnClickListener(new FrameClickListener(launcher));
        ((QMUIAlphaImageButton) findViewCached(ResourceIds.maskButton))
                .setOnClickListener(new MaskClickListener(launcher));
    }

    /**
     * Reads adsDisabled as the launcher left it, so a config or SDK failure that turned ads off
     * also hides ads here.
     */
    private final void initAds() {
        if (!AdConfig.adsDisabled) {//如果启用广告
            AdController video = AdController.getInstance();
            video.setActivity(this);
            video.loadFullScreenVideo(false);
            AdController mInstance = AdController.getInstance();
            mInstance.setActivity(this);
            // The same AdController singleton is pointed at this activity again before the banner
            // is placed in the banner container.
            mInstance.showBanner((FrameLayout) findViewCached(ResourceIds.bannerContainer));
            showAdOnResume();
        }
    }


}
