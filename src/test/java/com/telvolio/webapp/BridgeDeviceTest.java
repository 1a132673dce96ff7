/*
 * Robolectric tests that drive the page-facing Bridge of a started MainActivity through device
 * features: fingerprint, screen brightness and window flags, volume and vibration, network type,
 * contacts, video playback and step counting. Each test checks what the page receives (callback
 * scripts read through js(), loaded URLs), started intents, window attributes and toasts. Most
 * tests finish by switching an AppConfig field off and checking the disabled path. Rows is a small
 * in-memory content provider that the media and contacts tests register under a system authority,
 * so the app's inserts and queries land in a list the test can read and seed.
 */
package com.telvolio.webapp;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Process;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.common.AppPaths;
import com.telvolio.webapp.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.telvolio.webapp.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BridgeDeviceTest {
    private MainActivity main;
    private Bridge b;
    private AppConfig cfg;

    /** Inserted rows, newest first; a query returns every row. */
    public static class Rows extends ContentProvider {
        /**
         * Read and seeded directly by the tests; book.rows.add appends at the end, while insert
         * puts new rows at the front.
         */
        final List<ContentValues> rows = new ArrayList<>();

        /**
         * Returning true lets Robolectric.setupContentProvider finish registering the provider;
         * delete and update below change nothing and report zero rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Newest first: rows.get(0) is always the last insert. The returned Uri ends with the
            // new count, so the first insert on a table Uri yields that Uri plus "/1".
            rows.add(0, values);
            return Uri.withAppendedPath(uri, "" + rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
            // The cursor has exactly the requested columns; a null projection fails here.
            MatrixCursor c = new MatrixCursor(projection);
            // Selection, arguments and sort order are ignored, so every query sees every row in
            // list order; a key a row lacks gives a null cell.
            for (ContentValues v : rows) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) row[i] = v.get(projection[i]);
                c.addRow(row);
            }
            return c;
        }
    }

    @Before
    public void setUp() {
        // Resets the static video and audio-focus values before the activity starts, so each test
        // begins from the same state; videoOneAtATime shows that a set videoUrl blocks another
        // openVideo.
        AppPaths.videoUrl = null;
        AppPaths.audioFocusMode = "";
        main = startMain();
        b = bridge(main);
        // Tests write switch fields on this shared instance directly, and the bridge's later calls
        // see them.
        cfg = AppConfig.getInstance(main);
    }

    @After
    public void tearDown() { finishAll(); }

    /**
     * The latest callback script recorded for main's page; a call that answers nothing leaves the
     * previous value in place.
     */
    private String js() {
        return lastJs(main);
    }

    @Test
    public void fingerprint() throws Exception {
        // With no fingerprint hardware the page is told '0'; the shadow below adds hardware and
        // one enrolled finger, which turns the answer into '1'.
        b.checkFingerprint("fp");
        assertEquals("fp('0')", js());
        ShadowFingerprintManager fm = Shadow.extract(main.getSystemService(FingerprintManager.class));
        fm.setIsHardwareDetected(true);
        fm.setDefaultFingerprints(1);
        b.checkFingerprint("fp");
        assertEquals("fp('1')", js());
        // fingerprint() starts authentication; the idle calls let it register before the shadow
        // reports success and then deliver the answer, which arrives as a loaded javascript: URL
        // with a double-quoted argument rather than through js().
        b.fingerprint("done");
        idle();
        fm.authenticationSucceeds();
        idle();
        assertEquals("javascript:done(\"1\")", shadowPage(main).getLastLoadedUrl());
        assertTrue(Arrays.asList(main.getPackageManager().getPackageInfo(main.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.USE_FINGERPRINT));
        // With the switch off, checkFingerprint answers nothing, so the last script is still
        // fp('1').
        cfg.fingerEnabled = false;
        b.checkFingerprint("off");
        assertEquals("fp('1')", js());
    }

    /**
     * Sets the WRITE_SETTINGS app-op for this app's uid and package; that mode decides whether
     * setBrightness with "1" may write the system value.
     */
    private void writeSettings(int mode) {
        shadowOf(main.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), main.getPackageName(), mode);
    }

    @Test
    public void screen() {
        // Window brightness is the value over 255: 51 / 255 = 0.2, checked with a tolerance of
        // 0.001.
        b.setBrightness("51", "0");
        b.keepBright("1");
        b.controlScreenshot("1");
        idle();
        WindowManager.LayoutParams lp = main.getWindow().getAttributes();
        assertEquals(0.2f, lp.screenBrightness, 0.001);
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        b.controlScreenshot("0");
        idle();
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

        // With the app-op refused, the "1" mode of setBrightness opens the manage-write-settings
        // screen instead of writing; once it is allowed, getBrightness reads back 200.
        writeSettings(AppOpsManager.MODE_ERRORED);
        b.setBrightness("200", "1");
        idle();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        writeSettings(AppOpsManager.MODE_ALLOWED);
        b.setBrightness("200", "1");
        idle();
        b.getBrightness("br");
        assertEquals("br('200')", js());

        // Registered under the media authority so the insert below reaches it; notifyChange then
        // wakes the observer that screenshortLinstener registered, which reads the newest row and
        // reports its DATA path.
        Rows media = Robolectric.setupContentProvider(Rows.class, MediaStore.AUTHORITY);
        b.screenshortLinstener(true, "shot");
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, "/sdcard/Pictures/Screenshots/s1.png");
        v.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        main.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        assertEquals("shot('/sdcard/Pictures/Screenshots/s1.png')", js());
        // Turning the listener off also clears the activity's startScreenshort flag.
        b.screenshortLinstener(false, "shot");
        assertFalse(main.startScreenshort);

        // With both switches off, getBrightness answers nothing and keepBright("0") leaves
        // FLAG_KEEP_SCREEN_ON set. controlScreenshot only shows the toast, so the last script is
        // unchanged.
        cfg.brightnessEnabled = false;
        cfg.jsScreenshot = false;
        b.getBrightness("off");
        b.keepBright("0");
        b.controlScreenshot("1");
        idle();
        assertEquals("shot('/sdcard/Pictures/Screenshots/s1.png')", js());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("您没开启此功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sound() {
        AudioManager am = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // Volumes are reported as a fraction of the stream maximum: the ring stream at its maximum
        // reads as '1.0', and setMusicVolume("1") puts music at its maximum too.
        am.setStreamVolume(AudioManager.STREAM_RING, am.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
        b.getVolume("vol");
        assertEquals("vol('1.0')", js());
        b.setMusicVolume("1");
        b.getMusicVolume("vol");
        assertEquals("vol('1.0')", js());
        b.setVolume("0");
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_SYSTEM));
        // Negative and non-numeric values leave the system stream at 0 without throwing.
        b.setVolume("-1");
        b.setVolume("loud");
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_SYSTEM));
        b.msgRing(); // Robolectric has no notification sound: nothing to play
        b.vibrator();
        Vibrator vib = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        // vibrator() runs for 300 ms.
        assertEquals(300, shadowOf(vib).getMilliseconds());
        fromPage(() -> b.audioBackstage("1"));
        // With the audio switch off, audioBackstage("0") and the fragment's onPause request no
        // audio focus.
        cfg.jsAudioSwitch = false;
        b.audioBackstage("0");
        main.getWebFragment().onPause();
        assertNull(shadowOf(am).getLastAudioFocusRequest()); // the page's audio plays on in the background
    }

    /**
     * Replaces the active network with a connected one of the given type and mobile subtype.
     */
    private void net(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void network() {
        net(ConnectivityManager.TYPE_WIFI, 0);
        // Wifi reports state 1 and type 'wifi'; after openNetListen, a connectivity broadcast with
        // LTE makes the listener report '4G'.
        b.netWorkState("st");
        assertEquals("st(1)", js());
        b.getNetType("nt");
        assertEquals("nt('wifi')", js());
        b.openNetListen("chg");
        idle();
        net(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("chg('4G')", js());
        // After closeNetListen the EDGE broadcast triggers no callback, so the last script is
        // still chg('4G'); with netMethodEnabled off, getNetType answers nothing either.
        b.closeNetListen();
        idle();
        net(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("chg('4G')", js());
        cfg.netMethodEnabled = false;
        b.getNetType("off");
        assertEquals("chg('4G')", js());
    }

    @Test
    public void contacts() {
        // One seeded row carries id, name and number together, so it answers both the contact
        // query and the phone query; rows are added directly, bypassing insert.
        Rows book = Robolectric.setupContentProvider(Rows.class, ContactsContract.AUTHORITY);
        ContentValues ann = new ContentValues();
        ann.put(ContactsContract.Contacts._ID, "1");
        ann.put(ContactsContract.Contacts.DISPLAY_NAME, "Ann");
        ann.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "123");
        book.rows.add(ann);
        ShadowActivity sa = shadowOf(main);

        b.getAllContacts("all");
        idle();
        // The first call only asks for READ_CONTACTS with request code 10122. A denial shows a
        // dialog, and after the grant the same request code delivers the list as JSON.
        assertEquals(10122, sa.getLastRequestedPermission().requestCode);
        String[] read = {Manifest.permission.READ_CONTACTS};
        main.onRequestPermissionsResult(10122, read, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        shadowOf(main.getApplication()).grantPermissions(read[0], Manifest.permission.WRITE_CONTACTS);
        main.onRequestPermissionsResult(10122, read, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("all('[{\"name\":\"Ann\",\"phone\":\"123\"}]')", js());

        // getSingleContacts opens a picker; returning a contact Uri makes the app query that
        // contact and send it as one JSON object.
        b.getSingleContacts("one");
        idle();
        Intent pick = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
        assertEquals("one('{\"name\":\"Ann\",\"phone\":\"123\"}')", js());

        // Since insert puts rows first, the phone row of the latest addContact is at index 0 and
        // its name row at index 1.
        b.addContact("Bob", "456");
        idle();
        assertEquals("456", book.rows.get(0).getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        assertEquals("Bob", book.rows.get(1).getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));

        // rows holds the seeded contact plus every insert from both addContact calls; the
        // assertion fixes that total at 4 with readContacts switched off for the second call.
        cfg.readContacts = false;
        b.addContact("Cy", "789");
        idle();
        assertEquals(4, book.rows.size());
    }

    @Test
    public void videoOneAtATime() {
        // openVideo starts the video activity for result with request code 2000 and passes url and
        // title as extras.
        b.openVideo("https://example.com/v.mp4", "Clip");
        idle();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2000, started.requestCode);
        assertEquals("com.jsyh.video.VideoActivity", started.intent.getComponent().getClassName());
        assertEquals("https://example.com/v.mp4", started.intent.getStringExtra("url"));
        assertEquals("Clip", started.intent.getStringExtra("title"));
        // While that screen is open, a second openVideo starts nothing; once its result comes
        // back, the next call starts one again.
        b.openVideo("https://example.com/w.mp4", "W");
        idle();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        b.openVideo("https://example.com/w.mp4", "W");
        idle();
        assertNotNull(shadowOf(main).getNextStartedActivityForResult());
        // Even with the static values cleared, interceptVideo off makes openVideo start nothing.
        AppPaths.videoUrl = null;
        AppPaths.audioFocusMode = "";
        cfg.interceptVideo = false;
        b.openVideo("https://example.com/w.mp4", "W");
        idle();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void stepCount() {
        // With no step sensor and the switch off, the call only shows a toast.
        b.getStepNum("steps");
        assertEquals("您没开启计步功能", ShadowToast.getTextOfLatestToast());
        SensorManager sm = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sm).addSensor(counter);
        cfg.openStepEnabled = true;
        // The activity is restarted after adding the sensor and enabling the switch, so the new
        // instance sees both when it starts.
        finishAll();
        main = startMain();
        b = bridge(main);
        // Counter events are cumulative; the page gets steps since the first reading: 130 - 100 =
        // 30.
        for (float n : new float[]{100, 130}) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter)
                    .setValues(new float[]{n}).setTimestamp(1).build());
        }
        b.getStepNum("steps");
        assertEquals("steps('30')", js());
    }
}
