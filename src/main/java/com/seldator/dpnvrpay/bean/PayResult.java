package com.seldator.dpnvrpay.bean;

/**
 * 钱包返回的支付结果，result 为 PayResponseResult 的 JSON
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
