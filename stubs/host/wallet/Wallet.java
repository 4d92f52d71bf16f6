/*
 * Stand-in for the wallet app (package com.alipay.vr.vrpay) under Robolectric: installed in the
 * package manager so that the SDK finds it, it takes the intent that VrPay started and answers by
 * starting callingPkgName/callingActivity. It answers unpaid (6001) unless a test's own call to
 * setPaying makes it pay: then 9000, with the order string's out_trade_no, total_amount and app_id
 * in a response signed with its own RSA key, which verify() checks for the pay server.
 */
package wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.gson.Gson;

import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import payserver.PayServer;

import static org.robolectric.Shadows.shadowOf;

public class Wallet {
    public static final String PACKAGE = "com.alipay.vr.vrpay";
    private static final KeyPair KEYS = newKeys();
    private boolean paying;

    public static Wallet install(Context context) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = 1;
        shadowOf(context.getPackageManager()).installPackage(info);
        return new Wallet();
    }

    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    /** @return the next intent that caller started for the wallet, or null */
    public Intent takeRequest(Activity caller) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return intent != null && PACKAGE.equals(intent.getPackage()) ? intent : null;
    }

    public Intent answerFor(Intent request) throws GeneralSecurityException {
        Map<String, String> payResult = new LinkedHashMap<>();
        payResult.put("resultStatus", paying ? "9000" : "6001");
        String orderStr = request.getStringExtra("orderStr");
        if (paying && orderStr != null) {
            Map<String, String> order = PayServer.parse(orderStr);
            Map<String, String> response = new LinkedHashMap<>();
            response.put("out_trade_no", order.get("out_trade_no"));
            response.put("total_amount", order.get("total_amount"));
            response.put("app_id", order.get("app_id"));
            String content = new Gson().toJson(response);
            Map<String, Object> signed = new LinkedHashMap<>();
            signed.put("alipay_trade_app_pay_response", response);
            signed.put("sign", sign(content));
            signed.put("sign_type", "RSA2");
            payResult.put("result", new Gson().toJson(signed));
        }
        return new Intent().setClassName(request.getStringExtra("callingPkgName"), request.getStringExtra("callingActivity"))
                .putExtra("from_alipay_vr", true)
                .putExtra("from_alipay_inside", true)
                .putExtra("method", request.getStringExtra("method"))
                .putExtra("result", new Gson().toJson(payResult));
    }

    /** Starts the calling app's activity with the answer. */
    public static void deliver(Intent answer) throws ClassNotFoundException {
        Robolectric.buildActivity(Class.forName(answer.getComponent().getClassName()).asSubclass(Activity.class), answer).setup();
    }

    public void answer(Intent request) throws GeneralSecurityException, ClassNotFoundException {
        deliver(answerFor(request));
    }

    public static boolean verify(String content, String sign) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(KEYS.getPublic());
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    private static String sign(String content) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(KEYS.getPrivate());
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private static KeyPair newKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
