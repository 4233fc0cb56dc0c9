/*
 * Holds process-wide ad settings in static fields. These are ad unit ids read through getters and
 * replaceable through setters, a download-type value, two on/off switches, and limit/counter pairs
 * that AdController uses to show a full-screen video or interstitial on only some requests.
 */
package com.valdania.picture.edit.ads;

public class AdConfig {

    private static String appId = "1";

    private static String videoCodeId = "";
    private static String fullScreenCodeId = "";
    private static String interstitialCodeId = "";
    private static String bannerCodeId = "";

    public static String getAppId() {
        return appId;
    }

    public static String getBannerCodeId() {
        return bannerCodeId;
    }

    public static String getInterstitialCodeId() {
        return interstitialCodeId;
    }

    public static String getVideoCodeId() {
        return videoCodeId;
    }

    public static String getFullScreenCodeId() {
        return fullScreenCodeId;
    }

    public static void setAppId(String appId) {
        AdConfig.appId = appId;
    }

    public static void setBannerCodeId(String bannerCodeId) {
        AdConfig.bannerCodeId = bannerCodeId;
    }

    public static void setInterstitialCodeId(String interstitialCodeId) {
        AdConfig.interstitialCodeId = interstitialCodeId;
    }

    public static void setVideoCodeId(String videoCodeId) {
        AdConfig.videoCodeId = videoCodeId;
    }

    public static void setFullScreenCodeId(String fullScreenCodeId) {
        AdConfig.fullScreenCodeId = fullScreenCodeId;
    }

    /**
     * Value 2 makes AdController request setDownloadType(0), and any other value requests 1.
     * BaseAdActivity also skips its extra interstitials when this is 0.
     */
    public static int downloadType = 0;

    public static boolean adsEnabled = true;
    public static boolean adsDisabled = false;

    /**
     * With limit 8 the counter runs 0, 1 … 8 and then back to 0, so one request in nine shows an
     * ad.
     */
    public static int fullScreenVideoLimit = 8;
    public static int fullScreenVideoCounter = 0;

    public static int interstitialLimit = 8;
    public static int interstitialCounter = 0;

}
