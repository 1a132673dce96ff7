/*
 * Runs a whole start against a stub server on port 18080 that serves stubs/server-data. The splash
 * gets up to 30 one-second steps of looper time to start MainActivity, and the main screen is then
 * built from that same intent. The server is stopped in finally, even when a step fails.
 */
package com.telvolio.webapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.telvolio.kmilggf.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.SplashActivity;
import com.telvolio.webapp.stub.server.LocalAppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does: the manifest's application, the launcher activity (splash),
 * then the activity it opens (the main screen). Prints what the main screen shows and saves a screenshot
 * to target/main-screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        LocalAppServer.start(18080, new File("stubs/server-data"));
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = null;
            // Each round advances the looper one second and then drains started activities until
            // one targets MainActivity. If 30 rounds pass without that, next stays null.
            for (int i = 0; i < 30 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                next = shadowOf(splash).getNextStartedActivity();
                // Started activities other than the main screen are skipped and dropped from the
                // queue.
                while (next != null && !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                    next = shadowOf(splash).getNextStartedActivity();
                }
            }
            // Building from the splash's intent carries over any extras the splash put on it.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // Two seconds of looper time for the tabs and the first page load to settle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.println("nav title: " + ((TextView) main.findViewById(R.id.navTitle)).getText());
            TabWidget tabs = main.mTabHost.getTabWidget();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                TextView title = tabs.getChildTabViewAt(i).findViewById(R.id.tab_title);
                System.out.println("tab " + i + ": " + title.getText());
            }
            System.out.println("first tab loads: " + ((ShadowWebView) org.robolectric.shadow.api.Shadow.extract(
                    main.getWebFragment().getBrowser())).getLastLoadedUrl());
            View root = main.getWindow().getDecorView();
            // The decor view has no real window to size it. Measuring exactly and laying it out at
            // 1080×1920 matches the bitmap, and native graphics mode draws real pixels.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/main-screen.png");
        } finally {
            LocalAppServer.stop();
        }
    }
}
