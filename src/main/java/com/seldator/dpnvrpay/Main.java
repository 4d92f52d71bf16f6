/*
 * Unity-facing activity. onCreate builds the shared VrPayInsideAPI, the static methods pass
 * credentials and orders to it, and onResponse relays VrPay results back to it. The static methods
 * depend on onCreate having run first, because instance stays null until then.
 */
package com.seldator.dpnvrpay;

import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

/**
 * unity调用VR支付入口类
 * 
 *
 */
public class Main extends UnityPlayerActivity implements IPayCallbackListener {

	private static VrPayInsideAPI instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("DpnVrPay-api", "onCreate");
		instance = VrPayInsideAPI.getInstance(this);
	}

	@Override
	public void onResponse(String action, Bundle args) {
		// to sync pay
		instance.SyncPayCallbackData(action, args);
	}
	
	public static void InitVRPayWithAppID(String appid, String secret) {
        instance.SetSellerAppID(appid, secret);
	}
	
	public static void Pay(String seller_tradeno, String seller_amount, String seller_subject, String seller_body) {
		instance.Pay(seller_tradeno, seller_amount, seller_subject, seller_body);
	}
}
