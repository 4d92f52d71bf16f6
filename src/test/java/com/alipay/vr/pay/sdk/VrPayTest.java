package com.alipay.vr.pay.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import engine.Engine;
import wallet.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VrPayTest {
    private final List<String> answers = new ArrayList<>();
    private final VrPayCallback callback = (method, args) -> answers.add(method + " " + args.getString("result"));
    private Activity activity;
    private VrPay vrPay;
    private Wallet wallet;

    @Before
    public void create() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        wallet = Wallet.install(activity);
        vrPay = new VrPay(activity, callback);
    }

    @Test
    public void accountCallIsAnsweredToTheCallback() throws Exception {
        vrPay.checkBinding(null);
        Intent request = wallet.takeRequest(activity);
        assertEquals("action.alipay.vr.checkBinding", request.getAction());
        assertEquals(VrPayTransActivity.class.getName(), request.getStringExtra("callingActivity"));

        wallet.answer(request);

        assertEquals("checkBinding {\"resultStatus\":\"6001\"}", Engine.runUntil(() -> answers.isEmpty() ? null : answers.get(0)));
    }

    @Test
    public void answerWithoutTheWalletsFlagsIsIgnored() throws Exception {
        Intent answer = wallet.answerFor(new Intent().putExtra("method", "accountInit")
                .putExtra("callingPkgName", activity.getPackageName())
                .putExtra("callingActivity", VrPayTransActivity.class.getName()));

        for (String flag : new String[] {"from_alipay_vr", "from_alipay_inside", "method"}) {
            Intent withoutFlag = new Intent(answer);
            withoutFlag.removeExtra(flag);
            Wallet.deliver(withoutFlag);
        }
        Wallet.deliver(answer);

        assertEquals(1, answers.size());
    }

    @Test
    public void wrongArgumentsOrAMissingWalletThrow() {
        assertThrows(IllegalArgumentException.class, () -> new VrPay(null));
        assertThrows(IllegalArgumentException.class, () -> new VrPay(activity));
        assertThrows(IllegalArgumentException.class, () -> new VrPay(activity, null));
        assertThrows(IllegalArgumentException.class, () -> vrPay.pay(null));

        shadowOf(activity.getPackageManager()).removePackage(Wallet.PACKAGE);
        VrPayException e = assertThrows(VrPayException.class, () -> vrPay.accountInit(new Bundle()));
        assertTrue(e.getMessage().contains("NOT_INSTALLED"));
    }
}
