package evbevel.app3altareek.user.user3altarek;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.bumptech.glide.Glide;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in once per test JVM and waits for the app's answers on the paused main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    /**
     * Libraries that keep one instance per JVM hold on to an earlier test's application: FileProvider keeps the folders
     * it resolved first (each test has its own data folder), and Glide answers on that test's main thread.
     */
    public static void forgetEarlierTests() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
    }

    /** Idles the main looper until the condition holds; fails after 15 seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }
}
