package com.alipay.vr.pay.sdk;

/**
 * 钱包应用状态
 */
enum b {
    SUCCESS,
    WALLET_NOT_INSTALLED,
    WALLET_VERSION_TOO_LOW
}
