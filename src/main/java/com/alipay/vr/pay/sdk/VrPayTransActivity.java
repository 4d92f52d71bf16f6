/*
 * Acts as the activity the VR pay app returns to. Whether it is created or receives a new intent,
 * it passes that intent to the current VrPay instance and then closes with no transition
 * animation.
 */
package com.alipay.vr.pay.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class VrPayTransActivity extends Activity {
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        VrPay spay = VrPay.getCurrent();
        if (spay != null) {
            spay.deliverResult(getIntent());
        }
        // Finishing is posted to the handler, so it runs on a later turn of the main loop, after
        // onCreate has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        VrPay spay = VrPay.getCurrent();
        if (spay != null) {
            spay.deliverResult(intent);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
