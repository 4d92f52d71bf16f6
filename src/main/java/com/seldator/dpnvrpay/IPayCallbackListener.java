package com.seldator.dpnvrpay;

import com.alipay.vr.pay.sdk.VrPayCallback;

/**
 * DPN VR支付SDK回调接口函数（VR支付结果作为参数传递）（对外使用）
 * 
 */
public interface IPayCallbackListener extends VrPayCallback {
	
}
