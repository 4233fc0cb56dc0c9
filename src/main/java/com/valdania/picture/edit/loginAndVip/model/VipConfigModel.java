package com.valdania.picture.edit.loginAndVip.model;

import java.util.List;

/** The server's answer to api/queryVipPriceByKey: the VIP plans. */
public class VipConfigModel {
    private int code;
    /**
     * The plans in the order the server lists them. Check getCode first.
     */
    private List<VipGoodsModel> obj;

    public int getCode() {
        return code;
    }

    public List<VipGoodsModel> getObj() {
        return obj;
    }
}
