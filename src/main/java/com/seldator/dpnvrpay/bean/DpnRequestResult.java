package com.seldator.dpnvrpay.bean;

import com.google.gson.Gson;

/**
 * 支付服务器下单的返回，data 为交给钱包的订单串
 */
public class DpnRequestResult {
    private String data;

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
