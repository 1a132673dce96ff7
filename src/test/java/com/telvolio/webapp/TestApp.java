package com.telvolio.webapp;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Bridge;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: start screens as Android does, reach the page's bridge, read what went to the page. */
public final class TestApp {
    /**
     * Every controller made by start() stays here until finishAll destroys and clears it.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private TestApp() {
    }

    /** Starts an activity through its whole start-up (create, start, resume, visible). */
    public static <T extends Activity> T start(Class<T> cls, android.content.Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        // Runs what create and resume posted to the main looper before the activity is handed out.
        idle();
        return controller.get();
    }

    /** The main screen, as the splash opens it. */
    public static MainActivity startMain() {
        return start(MainActivity.class, null);
    }

    /** Destroys what the test started, so that bus subscribers and receivers do not outlive it. */
    public static void finishAll() {
        for (ActivityController<?> controller : started) {
            try {
                // Runs the rest of the lifecycle whatever state the activity is in.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the test
            }
        }
        // Cleared so the next test does not destroy these again.
        started.clear();
    }

    /** Runs a bridge call as the page makes it: on the WebView's own thread, not the main one. */
    public static void fromPage(Runnable call) {
        // A one-slot array carries a RuntimeException out of the lambda, so it is rethrown on the
        // test thread after join.
        RuntimeException[] thrown = new RuntimeException[1];
        Thread page = new Thread(() -> {
            try {
                call.run();
            } catch (RuntimeException e) {
                thrown[0] = e;
            }
        });
        page.start();
        try {
            // After join the call itself has finished, but work it posted to the main looper runs
            // only on the next idle.
            page.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (thrown[0] != null) throw thrown[0];
    }

    public static void idle() {
        // Runs what is already due without advancing the looper clock; idleFor advances it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The system WebView of the current tab page. */
    public static WebView page(MainActivity main) {
        // The cast holds only on the local engine, where the browser is a system WebView.
        return (WebView) main.getWebFragment().getBrowser();
    }

    public static ShadowWebView shadowPage(MainActivity main) {
        return shadowOf(page(main));
    }

    /** The bridge the current tab page registered as window.local_telvolio_obj. */
    public static Bridge bridge(MainActivity main) {
        return (Bridge) shadowPage(main).getJavascriptInterface("local_telvolio_obj");
    }

    /** The last script the app ran in the current tab page. */
    public static String lastJs(MainActivity main) {
        // Idles first so scripts posted to the main looper have run before the last one is read.
        idle();
        return shadowPage(main).getLastEvaluatedJavascript();
    }
}
