package com.alipay.vr.pay.sdk;

import android.os.Bundle;

/**
 * 钱包结果回调
 */
public interface VrPayCallback {

    /**
     * @param method 钱包返回的方法名（pay, accountInit, accountInitCancel, checkBinding）
     * @param args   钱包返回的结果
     */
    void onResponse(String method, Bundle args);
}
