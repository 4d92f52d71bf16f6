package example;

import android.content.Intent;
import android.os.Bundle;

import com.alipay.vr.pay.sdk.VrPay;
import com.alipay.vr.pay.sdk.VrPayCallback;
import com.seldator.dpnvrpay.Main;
import com.seldator.dpnvrpay.VrPayInsideAPI;
import com.seldator.dpnvrpay.network.VolleyRequestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

import engine.Engine;
import payserver.PayServer;
import wallet.Wallet;

/**
 * The README's start command: does the engine's part for Main under Robolectric, with the pay server
 * and wallet stand-ins, and prints each step (the plug-in's log) and what came back.
 * -Dmethod=accountInit, accountInitCancel or checkBinding makes that VrPay call instead of Pay.
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {
    // VrPay holds its activity and callback weakly, as the engine keeps them: so does the example
    private Main main;
    private VrPayCallback callback;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        String appid = System.getProperty("appid", "seller-app");
        String secret = System.getProperty("secret", "seller-secret");
        String method = System.getProperty("method", "pay");

        main = Engine.launchMain();
        PayServer server = new PayServer(VrPayInsideAPI.getInstance(main).getPrivateAPPID());
        server.addSeller(appid, secret);
        VolleyRequestUtil.volleyQueue = server.queue();
        Wallet wallet = Wallet.install(main);
        AtomicReference<String> answer = new AtomicReference<>();
        if (method.equals("pay")) {
            Main.InitVRPayWithAppID(appid, secret);
            Main.Pay(System.getProperty("tradeno", "T0001"), System.getProperty("amount", "100"),
                    System.getProperty("subject", "coins"), System.getProperty("body", "100-coins"));
        } else {
            callback = (answered, args) -> answer.set(answered + " " + args.getString("result"));
            VrPay vrPay = new VrPay(main, callback);
            VrPay.class.getMethod(method, Bundle.class).invoke(vrPay, new Bundle());
        }
        Intent request = Engine.runUntil(() -> wallet.takeRequest(main));
        System.out.println("== the wallet got: " + request + " " + request.getExtras());
        wallet.answer(request);
        if (method.equals("pay")) {
            System.out.println("== reached the native side: " + Engine.runUntil(Engine::nativeResult));
        } else {
            System.out.println("== answered to the callback: " + Engine.runUntil(answer::get));
        }
        server.stop();
    }
}
