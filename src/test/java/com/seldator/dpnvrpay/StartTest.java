package com.seldator.dpnvrpay;

import android.content.ComponentName;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import engine.Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainLoadsTheLibraryAndHandsItTheLaunchActivity() throws Exception {
        Main main = Engine.launchMain();

        assertEquals("launch top activity: com/seldator/dpnvrpay/Main", ShadowLog.getLogsForTag("seldator_vrpay").get(0).msg);
        assertFalse(VrPayInsideAPI.getInstance(main).getPrivateAPPID().isEmpty());
    }

    @Test
    public void startWithoutAVrPayActivityThrows() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).removeActivity(new ComponentName(context, Main.class));

        RuntimeException e = assertThrows(RuntimeException.class, Engine::launchMain);
        assertEquals("Could not find this application top launch activity name.", e.getMessage());
    }

    @Test
    public void initRefusesABlankAppIdOrSecret() throws Exception {
        Engine.launchMain();

        assertThrows(RuntimeException.class, () -> Main.InitVRPayWithAppID(" ", "secret"));
        assertThrows(RuntimeException.class, () -> Main.InitVRPayWithAppID("appid", null));
    }
}
