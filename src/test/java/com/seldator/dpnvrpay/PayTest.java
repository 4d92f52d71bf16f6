package com.seldator.dpnvrpay;

import android.content.Intent;

import com.alipay.vr.pay.sdk.VrPay;
import com.seldator.dpnvrpay.network.VolleyRequestUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import engine.Engine;
import payserver.PayServer;
import wallet.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private static final String APP_ID = "seller-app";
    private static final String SECRET = "seller-secret";
    private Main main;
    private PayServer server;
    private Wallet wallet;

    @Before
    public void launch() throws Exception {
        main = Engine.launchMain();
        server = serverFor(VrPayInsideAPI.getInstance(main).getPrivateAPPID());
        wallet = Wallet.install(main);
        Main.InitVRPayWithAppID(APP_ID, SECRET);
    }

    @After
    public void stop() {
        server.stop();
    }

    private PayServer serverFor(String privateAppId) throws Exception {
        PayServer payServer = new PayServer(privateAppId);
        payServer.addSeller(APP_ID, SECRET);
        VolleyRequestUtil.volleyQueue = payServer.queue();
        return payServer;
    }

    private Intent pay(String tradeno, String amount) throws Exception {
        Main.Pay(tradeno, amount, "coins", "gold");
        return Engine.runUntil(() -> wallet.takeRequest(main));
    }

    private String resultOf(Intent answer) throws Exception {
        ShadowLog.clear();
        Wallet.deliver(answer);
        return Engine.runUntil(Engine::nativeResult);
    }

    @Test
    public void payHandsTheServersOrderStringToTheWallet() throws Exception {
        Intent request = pay("T1", "1999");

        assertEquals("action.alipay.vr.pay", request.getAction());
        assertEquals("app_id=" + VrPayInsideAPI.getInstance(main).getPrivateAPPID()
                + "&out_trade_no=T1&total_amount=19.99&subject=coins&body=gold", request.getStringExtra("orderStr"));
    }

    @Test
    public void subjectAndBodyReachTheServerAsWritten() throws Exception {
        Main.Pay("T1", "100", "coins & gems", "VR 金币+1");

        assertTrue(Engine.runUntil(() -> wallet.takeRequest(main)).getStringExtra("orderStr")
                .endsWith("&subject=coins+%26+gems&body=VR+%E9%87%91%E5%B8%81%2B1"));
    }

    @Test
    public void paidAnswerIsVerifiedTo9000() throws Exception {
        wallet.setPaying(true);

        String result = resultOf(wallet.answerFor(pay("T1", "1999")));

        assertTrue(result, result.startsWith("9000 {"));
        assertTrue(result, result.contains("\"tradeno\":\"T1\"") && result.contains("\"amount\":\"1999\""));
    }

    @Test
    public void serverRefusesAWrongSign() throws Exception {
        Main.InitVRPayWithAppID(APP_ID, "another-secret");

        assertNull(pay("T1", "1").getStringExtra("orderStr"));
    }

    @Test
    public void failedRequestOrMissingWalletEndsInMinus1000() throws Exception {
        shadowOf(main.getPackageManager()).removePackage(Wallet.PACKAGE);
        Main.Pay("T1", "1", "coins", "gold");
        assertTrue(Engine.runUntil(Engine::nativeResult).startsWith("-1000 "));

        ShadowLog.clear();
        server.stop();
        Main.Pay("T2", "1", "coins", "gold");
        assertTrue(Engine.runUntil(Engine::nativeResult).startsWith("-1000 "));
    }

    @Test
    public void statusOtherThan9000IsPassedOn() throws Exception {
        String result = resultOf(wallet.answerFor(pay("T1", "1")));

        assertTrue(result, result.startsWith("6001 {") && result.contains("user midway cancelled"));
    }

    @Test
    public void answerThatFailsVerificationOrCheckGivesMinus2000() throws Exception {
        wallet.setPaying(true);
        Intent tampered = wallet.answerFor(pay("T1", "1"));
        tampered.putExtra("result", tampered.getStringExtra("result").replace("T1", "T9"));
        assertTrue(resultOf(tampered).startsWith("-2000 "));

        Intent older = wallet.answerFor(pay("T2", "1"));
        pay("T3", "2");
        assertTrue("amount of another order", resultOf(older).startsWith("-2000 "));

        server.stop();
        server = serverFor("another-private-app-id");
        assertTrue("app id", resultOf(wallet.answerFor(pay("T4", "1"))).startsWith("-2000 "));
    }

    @Test
    public void answerForAnotherMethodGivesMinus2000() throws Exception {
        new VrPay(main).accountInit(null);

        assertTrue(resultOf(wallet.answerFor(Engine.runUntil(() -> wallet.takeRequest(main)))).startsWith("-2000 "));
    }
}
