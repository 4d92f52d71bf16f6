/*
 * Stand-in for the Unity engine, run under Robolectric for the example and the tests: it launches
 * Main as a new game process would, runs the main loop until something arrives, and reads what the
 * plug-in handed to its native side (the library logs each result under its tag).
 */
package engine;

import android.os.Looper;

import com.seldator.dpnvrpay.Main;
import com.seldator.dpnvrpay.VrPayInsideAPI;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

public class Engine {

    /** Launches Main with a plug-in of its own, as in a new process. */
    public static Main launchMain() throws ReflectiveOperationException {
        Field instance = VrPayInsideAPI.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    /** Runs the main loop until what arrives is not null; gives up after ten seconds. */
    public static <T> T runUntil(Supplier<T> arrived) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = arrived.get();
            if (value != null) {
                return value;
            }
        }
        throw new AssertionError("nothing arrived");
    }

    /** @return the last pay result that reached the native side, "code json", or null */
    public static String nativeResult() {
        String result = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("seldator_vrpay")) {
            if (item.msg.startsWith("pay result: ")) {
                result = item.msg.substring("pay result: ".length());
            }
        }
        return result;
    }
}
