package com.valdania.picture.edit.util;

/** VIP plan names and the type codes the server keeps: "0" 永久会员, "1" 年度会员, "2" 月度会员. */
public final class VipTypeCodec {
    /**
     * A plan's code is its index here, so this order must match the server's codes.
     */
    private static final String[] NAMES = {"永久会员", "年度会员", "月度会员"};

    /** The code of a plan name; null for a name that is no plan. */
    public static String toCode(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return String.valueOf(i);
            }
        }
        return null;
    }

    /** The plan name of a code; null for a code that is no plan. */
    public static String getVipTypeName(String code) {
        for (int i = 0; i < NAMES.length; i++) {
            // Compares text, so "01" or " 1" matches nothing and gives null.
            if (String.valueOf(i).equals(code)) {
                return NAMES[i];
            }
        }
        return null;
    }
}
