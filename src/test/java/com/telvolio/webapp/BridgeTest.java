package com.telvolio.webapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.telvolio.kmilggf.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.share.ShareManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's bridge jobs (issue 6), called on window.local_telvolio_obj as the page would. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private MainActivity main;
    private Bridge b;
    private AppConfig cfg;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(ShareManager.class, "instance", null);
        main = TestApp.startMain();
        b = TestApp.bridge(main);
        cfg = AppConfig.getInstance(main);
    }

    @After
    public void tearDown() {
        TestApp.finishAll();
    }

    private String js() {
        return TestApp.lastJs(main);
    }

    private String toast() {
        TestApp.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void handshake() {
        b.getDescription("about us");
        assertEquals("about us", cfg.description);
        b.injectOk();
        assertEquals("appFinishiLoad('')", js());
        assertEquals(main.getString(R.string.inside_version_code), b.getBuild());
    }
}
