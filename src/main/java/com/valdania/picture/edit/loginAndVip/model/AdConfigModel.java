package com.valdania.picture.edit.loginAndVip.model;

import java.util.Map;

/** The server's answer to api/queryConfigByKey: the config map, closeAd and vacation. */
public class AdConfigModel {
    private int code;
    /**
     * A raw map: its keys and value types are whatever the server's JSON holds.
     */
    private Map obj;
    private int closeAd;
    private int vacation;

    public int getCode() {
        return code;
    }

    public Map getObj() {
        return obj;
    }

    public int getCloseAd() {
        return closeAd;
    }

    public int getVacation() {
        return vacation;
    }
}
