package evbevel.app3altareek.user.user3altarek;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import evbevel.app3altareek.user.user3altarek.webservice.AppController;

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

    /** The URLs of the requests the app sends from now on. */
    public static List<String> sentUrls() {
        List<String> urls = new CopyOnWriteArrayList<>();
        ((AppController) RuntimeEnvironment.getApplication()).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                urls.add(request.getUrl());
            }
        });
        return urls;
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
