/*
 * Builds lists of LightModel entries, each holding three Android resource ids that are looked up
 * by name at run time rather than through compile-time R constants. The static getters pass the
 * call to the Companion singleton. The Companion formats a two-digit index into resource names,
 * resolves them with Resources.getIdentifier against App's context and packs the ids into new
 * instances. Each call builds a fresh list, and nothing is cached between calls.
 */
package com.valdania.picture.edit.entity;

import android.app.Application;
import android.content.res.Resources;

import com.valdania.picture.edit.App;

import java.util.ArrayList;

/**
 * 1. 配置灯光资源
 * 2. 配置边框资源
 */
public final class LightModel {

    public static final Companion Companion = new Companion();
    /**
     * These ids are as returned by getIdentifier: a name with no matching resource gives 0, and
     * the entry is still added with that 0.
     */
    private final int icon;
    private final int checkIcon;
    private final int bigIcon;

    public LightModel(int icon, int checkIcon, int bigIcon) {
        this.icon = icon;
        this.checkIcon = checkIcon;
        this.bigIcon = bigIcon;
    }

    public static final ArrayList<LightModel> getFrameModel() {
        return Companion.getFrameModel();
    }

    public static final ArrayList<LightModel> getLightModel() {
        return Companion.getLightModel();
    }

    public final int getBigIcon() {
        return this.bigIcon;
    }

    public final int getCheckIcon() {
        return this.checkIcon;
    }

    public final int getIcon() {
        return this.icon;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Walks indices 1 to 25 but skips one, so it returns 24 entries; the first two ids come
         * from mipmap and the third from the raw folder. For i = 7, "%02d" yields names ending in
         * 07.
         */
        public final ArrayList<LightModel> getFrameModel() {
            ArrayList<LightModel> arrayList = new ArrayList<>();
            for (int i = 1; i <= 25; i++) {
                // index 14 is skipped
                if (i != 14) {
                    String format = String.format("wxxkxiao%02d", i);
                    Resources resources = App.getContext().getResources();
                    Application context = App.getContext();
                    int identifier = resources.getIdentifier(format, "mipmap", context.getPackageName());
                    String format2 = String.format("xzxkxiao%02d", i);
                    int identifier2 = resources.getIdentifier(format2, "mipmap", context.getPackageName());
                    String format3 = String.format("xkda%02d", i);
                    arrayList.add(new LightModel(identifier, identifier2, resources.getIdentifier(format3, "raw", context.getPackageName())));
                }
            }
            return arrayList;
        }

        public final ArrayList<LightModel> getLightModel() {
            ArrayList<LightModel> arrayList = new ArrayList<>();
            for (int i = 1; i <= 17; i++) {
                String format = String.format("gsxiao%02d", i);
                Resources resources = App.getContext().getResources();
                Application context = App.getContext();
                int identifier = resources.getIdentifier(format, "mipmap", context.getPackageName());
                // The checked icon reuses the small icon's name with "_1" appended, so index 5
                // gives a small name ending in 05 and a checked name ending in 05_1.
                String checkedName = format + "_1";
                int identifier2 = resources.getIdentifier(checkedName, "mipmap", context.getPackageName());
                String format2 = String.format("gsda%02d", i);
                // Unlike the frame list, all three ids here are mipmap resources; indices 1 to 17
                // give 17 entries.
                arrayList.add(new LightModel(identifier, identifier2, resources.getIdentifier(format2, "mipmap", context.getPackageName())));
            }
            return arrayList;
        }
    }
}
