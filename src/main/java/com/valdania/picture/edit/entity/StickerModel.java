/*
 * Supplies lists of StickerModel pairs, each an icon resource id plus a second id that callers
 * read through getCheckIcon. Mask shapes and sticker types come from fixed R constants and are
 * rebuilt on every call. The four numbered sticker sets format a two-digit index into resource
 * names and resolve them with Resources.getIdentifier. Each set is kept in a static list, so the
 * lookup runs only while that list is empty. The static getters pass the call to the Companion
 * singleton.
 */
package com.valdania.picture.edit.entity;

import android.app.Application;
import android.content.res.Resources;

import com.valdania.picture.edit.App;
import com.valdania.picture.edit.R;

import java.util.ArrayList;

public final class StickerModel {
    public static final Companion Companion = new Companion();
    /**
     * Shared caches, one per numbered set; they live as long as the class, and the getters hand
     * out these same objects.
     */
    private static final ArrayList<StickerModel> stickerModel1 = new ArrayList<>();
    private static final ArrayList<StickerModel> stickerModel2 = new ArrayList<>();
    private static final ArrayList<StickerModel> stickerModel3 = new ArrayList<>();
    private static final ArrayList<StickerModel> stickerModel4 = new ArrayList<>();
    /**
     * In the numbered sets this holds a raw resource id; in the mask and type lists it holds a
     * mipmap id.
     */
    private final int checkIcon;
    private final int icon;

    public StickerModel(int icon, int checkIcon) {
        this.icon = icon;
        this.checkIcon = checkIcon;
    }

    public static final ArrayList<StickerModel> getMaskShapeModel() {
        return Companion.getMaskShapeModel();
    }

    public static final ArrayList<StickerModel> getStickerModel1() {
        return Companion.getStickerModel1();
    }

    public static final ArrayList<StickerModel> getStickerModel2() {
        return Companion.getStickerModel2();
    }

    public static final ArrayList<StickerModel> getStickerModel3() {
        return Companion.getStickerModel3();
    }

    public static final ArrayList<StickerModel> getStickerModel4() {
        return Companion.getStickerModel4();
    }

    public static final ArrayList<StickerModel> getStickerTypeModel() {
        return Companion.getStickerTypeModel();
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
         * Six entries; the second id of each is the large mask image, stored in the checkIcon
         * slot.
         */
        public final ArrayList<StickerModel> getMaskShapeModel() {
            ArrayList<StickerModel> arrayList = new ArrayList<>();
            arrayList.add(new StickerModel(R.mipmap.ic_mask01, R.mipmap.ic_mask_big01));
            arrayList.add(new StickerModel(R.mipmap.ic_mask02, R.mipmap.ic_mask_big02));
            arrayList.add(new StickerModel(R.mipmap.ic_mask03, R.mipmap.ic_mask_big03));
            arrayList.add(new StickerModel(R.mipmap.ic_mask04, R.mipmap.ic_mask_big04));
            arrayList.add(new StickerModel(R.mipmap.ic_mask05, R.mipmap.ic_mask_big05));
            arrayList.add(new StickerModel(R.mipmap.ic_mask06, R.mipmap.ic_mask_big06));
            return arrayList;
        }

        public final ArrayList<StickerModel> getStickerModel1() {
            // filled once and cached
            if (StickerModel.stickerModel1.isEmpty()) {
                // Builds 39 entries. For i = 9, the icon is the mipmap name ending in 09 and the
                // second id is the raw name ending in 09. A name with no match resolves to 0 and
                // is still added.
                for (int i = 1; i <= 39; i++) {
                    String format = String.format("tzhmxiao%02d", i);
                    Resources resources = App.getContext().getResources();
                    Application context = App.getContext();
                    int identifier = resources.getIdentifier(format, "mipmap", context.getPackageName());
                    String format2 = String.format("tzhmda%02d", i);
                    StickerModel.stickerModel1.add(new StickerModel(identifier, resources.getIdentifier(format2, "raw", context.getPackageName())));
                }
            }
            // The caller gets the cached list itself, so adding or removing items changes what
            // later calls return. Clearing it makes the next call rebuild it.
            return StickerModel.stickerModel1;
        }

        public final ArrayList<StickerModel> getStickerModel2() {
            // Same pattern as set 1, with 37 entries under different name prefixes.
            if (StickerModel.stickerModel2.isEmpty()) {
                for (int i = 1; i <= 37; i++) {
                    String format = String.format("tzwxxiao%02d", i);
                    Resources resources = App.getContext().getResources();
                    Application context = App.getContext();
                    int identifier = resources.getIdentifier(format, "mipmap", context.getPackageName());
                    String format2 = String.format("tzwxda%02d", i);
                    StickerModel.stickerModel2.add(new StickerModel(identifier, resources.getIdentifier(format2, "raw", context.getPackageName())));
                }
            }
            return StickerModel.stickerModel2;
        }

        public final ArrayList<StickerModel> getStickerModel3() {
            // Same pattern, with 23 entries.
            if (StickerModel.stickerModel3.isEmpty()) {
                for (int i = 1; i <= 23; i++) {
                    String format = String.format("tzssxiao%02d", i);
                    Resources resources = App.getContext().getResources();
                    Application context = App.getContext();
                    int identifier = resources.getIdentifier(format, "mipmap", context.getPackageName());
                    String format2 = String.format("tzssda%02d", i);
                    StickerModel.stickerModel3.add(new StickerModel(identifier, resources.getIdentifier(format2, "raw", context.getPackageName())));
                }
            }
            return StickerModel.stickerModel3;
        }

        public final ArrayList<StickerModel> getStickerModel4() {
            if (StickerModel.stickerModel4.isEmpty()) {
                // Same pattern, with 28 entries.
                for (int i = 1; i <= 28; i++) {
                    String format = String.format("tzzxxiao%02d", i);
                    Resources resources = App.getContext().getResources();
                    Application context = App.getContext();
                    int identifier = resources.getIdentifier(format, "mipmap", context.getPackageName());
                    String format2 = String.format("tzzxda%02d", i);
                    StickerModel.stickerModel4.add(new StickerModel(identifier, resources.getIdentifier(format2, "raw", context.getPackageName())));
                }
            }
            return StickerModel.stickerModel4;
        }

        /**
         * Four entries, built fresh on each call; each second id is the "_1" variant of its type
         * icon.
         */
        public final ArrayList<StickerModel> getStickerTypeModel() {
            ArrayList<StickerModel> arrayList = new ArrayList<>();
            arrayList.add(new StickerModel(R.mipmap.ic_sticker_type1, R.mipmap.ic_sticker_type1_1));
            arrayList.add(new StickerModel(R.mipmap.ic_sticker_type2, R.mipmap.ic_sticker_type2_1));
            arrayList.add(new StickerModel(R.mipmap.ic_sticker_type3, R.mipmap.ic_sticker_type3_1));
            arrayList.add(new StickerModel(R.mipmap.ic_sticker_type4, R.mipmap.ic_sticker_type4_1));
            return arrayList;
        }
    }
}
