package com.alipay.vr.pay.sdk;

/**
 * 钱包功能不可用时抛出
 */
public class VrPayException extends Exception {

    public VrPayException(String message) {
        super(message);
    }
}
