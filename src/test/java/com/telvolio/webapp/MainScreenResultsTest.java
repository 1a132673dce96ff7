/*
 * Drives the main screen through the results that come back to it after it asks for something:
 * permission grants and denials, results from the contact picker and the QR scanner, and the push
 * and step-counter services picked at start-up. Each test starts the screen with the helpers from
 * TestApp and feeds a result into onRequestPermissionsResult, onActivityResult or a shadow. It
 * then reads what the page was told through lastJs or the shadow web view. Static state in
 * AppConfig, AppPaths, the payment and sign-in stubs and SportStepCommponent is put back in
 * tearDown, so one test's settings do not leak into the next.
 */
package com.telvolio.webapp;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.common.AppPaths;
import com.telvolio.webapp.component.QRScanActivity;
import com.telvolio.webapp.component.SportStepCommponent;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.stub.AlipayPayment;
import com.telvolio.webapp.stub.QqSignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.telvolio.webapp.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Results that reach the main screen (permissions, activities, payment, sign-in) and its start-up services. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenResultsTest {
    /**
     * Config singleton fetched in setUp. Tests change its fields before starting the screen, and
     * the screen reads them when it starts.
     */
    private AppConfig cfg;
    private android.app.Application app;

    /** The phone's contacts: one person, and the rows the app adds. */
    public static class Contacts extends ContentProvider {
        /**
         * Every ContentValues passed to insert, in call order. It is static so the test can read
         * it after Robolectric has created the provider instance. It is not cleared between tests.
         */
        static final List<ContentValues> added = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        /**
         * Answers every query with one row whose cells depend on the column name: _id gives "7",
         * data1 gives the number and any other column gives "Ann". For the columns {display_name,
         * data1}, the row is {"Ann", number}, which is how the picked contact comes out with the
         * name Ann.
         */
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(cols);
            Object[] row = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                row[i] = cols[i].equals("_id") ? "7" : cols[i].equals("data1") ? "10086" : "Ann";
            }
            c.addRow(row);
            return c;
        }

        /**
         * Returns the URI with the new list size appended as the id, so the first insert yields id
         * 1 and the third yields id 3.
         */
        public Uri insert(Uri uri, ContentValues values) {
            added.add(values);
            return ContentUris.withAppendedId(uri, added.size());
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cfg = AppConfig.getInstance(app);
    }

    @After
    public void tearDown() {
        finishAll();
        // Clearing the singleton makes the next setUp build a fresh config, so field edits made in
        // a test are dropped.
        AppConfig.setInstance(null);
        // The stubs hold static results, and setting them back to failed and signed-out stops a
        // later test from seeing this test's values.
        AlipayPayment.setResultStatus(AlipayPayment.FAILED);
        QqSignIn.setSignedInUser(null, null);
        // scanMode is static and the scan test sets it to 0. This restores the mode in which that
        // test starts, where a scanned URL is loaded into the page.
        AppPaths.scanMode = 1;
        // Drops the step component's cached singleton by reflection, so the next screen start
        // builds a new one.
        ReflectionHelpers.setStaticField(SportStepCommponent.class, "instance", null);
    }

    /**
     * Grants the permission in the shadow first, so a check made inside the result handler sees it
     * as held. It then delivers the grant and runs the looper, so posted work finishes before the
     * test asserts.
     */
    private static void grant(MainActivity m, int code, String permission) {
        shadowOf(m.getApplication()).grantPermissions(permission);
        m.onRequestPermissionsResult(code, new String[]{permission}, new int[]{PERMISSION_GRANTED});
        idle();
    }

    /**
     * Pops the next started activity from the shadow's queue, so each call uses up one start.
     */
    private static String nextClass(MainActivity m) {
        return shadowOf(m).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void contactsReachThePage() {
        // Registers the fake provider under the contacts authority, so the screen's queries and
        // inserts land in Contacts.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        MainActivity m = startMain();
        // The callback name is set in AppPaths before the grant that leads to the picker.
        AppPaths.singleContactCallback = "one";
        // Request code 10121 is the one-contact job, and a grant opens the ACTION_PICK picker.
        grant(m, 10121, Manifest.permission.READ_CONTACTS);
        Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning a contact URI with id 7 makes the screen query it. The fake row's name and
        // number reach the page as a JSON object inside single quotes.
        shadowOf(m).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
        assertEquals("one('{\"name\":\"Ann\",\"phone\":\"10086\"}')", lastJs(m));
        AppPaths.allContactsCallback = "all";
        // Code 10122 is the all-contacts job. It needs no picker, and the grant alone yields a
        // JSON array holding the single fake row.
        m.onRequestPermissionsResult(10122, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PERMISSION_GRANTED});
        assertEquals("all('[{\"name\":\"Ann\",\"phone\":\"10086\"}]')", lastJs(m));
        AppPaths.contactName = "Bob";
        AppPaths.contactPhone = "123";
        AppPaths.addContactCallback = "added";
        grant(m, 10125, Manifest.permission.WRITE_CONTACTS);
        // Three inserts happen: the first returns id 1, which is what the callback receives, and
        // then the name row and the phone row follow, each carrying its value in data1.
        assertEquals("added('1')", lastJs(m));
        assertEquals("Bob", Contacts.added.get(1).getAsString("data1"));
        assertEquals("123", Contacts.added.get(2).getAsString("data1"));
        // A denial on the same code shows a dialog instead of calling the page, and its message is
        // checked for the expected wording.
        m.onRequestPermissionsResult(10122, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PERMISSION_DENIED});
        android.widget.TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(text.getText().toString().contains("读取联系人"));
    }

    @Test
    public void permissionsAndScansReturnToTheirJobs() {
        MainActivity m = startMain();
        ShadowWebView page = shadowPage(m);
        // Code 110 is the camera job, and its grant starts QRScanActivity.
        grant(m, 110, Manifest.permission.CAMERA);
        assertEquals(QRScanActivity.class.getName(), nextClass(m));
        // A cancelled result on 1100 starts the scanner again, so the second nextClass finds
        // another QRScanActivity start.
        m.onActivityResult(1100, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(QRScanActivity.class.getName(), nextClass(m));

        // On scan result code 1000 in the starting mode, a URL is loaded into the page, while
        // plain text raises a dialog.
        m.onActivityResult(1000, Activity.RESULT_OK, new Intent().putExtra("data", "https://example.com/q"));
        assertEquals("https://example.com/q", page.getLastLoadedUrl());
        m.onActivityResult(1000, Activity.RESULT_OK, new Intent().putExtra("data", "just text"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppPaths.scanMode = 0;
        // In mode 0 the text goes to the named callback, escaped for a single-quoted JS string:
        // the quote becomes \', the newline becomes \n and the backslash becomes \\, giving
        // scanned('it\'s\na\\b').
        m.onActivityResult(1000, Activity.RESULT_OK, new Intent().putExtra("data", "it's\na\\b").putExtra("callback", "scanned"));
        assertEquals("scanned('it\\'s\\na\\\\b')", lastJs(m));

        // Loading the /x path first shows that the load made after the storage grant does not
        // follow the current page: it lands on the site root.
        m.getWebFragment().loadUrl("https://example.com/x");
        grant(m, 120, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("https://example.com/", page.getLastLoadedUrl());

        cfg.setPhoneInfoCallback("info");
        // Code 140 hands the device id to the phone-info callback as a javascript: URL loaded into
        // the page.
        grant(m, 140, Manifest.permission.READ_PHONE_STATE);
        assertEquals("javascript:info('" + com.telvolio.webapp.utils.AndroidUtils.getDeviceId(m) + "')", page.getLastLoadedUrl());

        // The lambda cannot assign a local variable, so the callback's allow flag is captured in a
        // one-element array.
        boolean[] allowed = new boolean[1];
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        m.getWebFragment().getLocalBrowser().getLocalBrowserChromeClient()
                .onGeolocationPermissionsShowPrompt("https://example.com", (o, allow, retain) -> allowed[0] = allow);
        assertEquals(131, shadowOf(m).getLastRequestedPermission().requestCode);
        grant(m, 131, Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(allowed[0]);
    }

    /**
     * Writes into the app's manifest meta-data Bundle through the shadow package manager. An
     * Integer goes in with putInt so getInt readers see it, and any other value is cast to String,
     * so a value of another type throws ClassCastException.
     */
    private void meta(String key, Object value) {
        android.os.Bundle data = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        if (value instanceof Integer) data.putInt(key, (Integer) value);
        else data.putString(key, (String) value);
    }

    @Test
    public void pushFollowsTheBrandAndStepsCount() {
        ShadowBuild.setManufacturer("HUAWEI");
        // With the HUAWEI manufacturer and its app id present in the meta-data, push tag "3" is
        // chosen ahead of the JPush key.
        meta("com.huawei.hms.client.appid", 1024);
        meta("JPUSH_APPKEY", "jkey");
        MainActivity m = startMain();
        assertEquals("3", cfg.pushTag); // Huawei comes first
        bridge(m).getToken("token");
        idle();
        // getToken passes the current token to the callback, and it is empty in this run.
        assertEquals("token('')", lastJs(m));
        finishAll();

        ShadowBuild.setManufacturer("Xiaomi"); // no Xiaomi keys in this build: JPush
        // The config singleton survives finishAll, so pushTag is cleared by hand. Without that,
        // the next check would see the earlier tag.
        cfg.pushTag = null;
        startMain();
        assertEquals("1", cfg.pushTag);
        finishAll();
        cfg.pushTag = null;
        // MiKeysMain supplies the two mi resource strings, so the same manufacturer now gets tag
        // "2" instead of "1".
        start(MiKeysMain.class, null);
        assertEquals("2", cfg.pushTag);
        finishAll();

        cfg.openStepEnabled = true;
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        org.robolectric.shadows.ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(counter);
        m = startMain();
        // With steps enabled and a step-counter sensor registered, start-up asks for a permission
        // with code 160.
        assertEquals(160, shadowOf(m).getLastRequestedPermission().requestCode);
        // Sends two counter readings, 500 and then 520. The count reported to the page is the
        // difference, 520 - 500 = 20.
        for (float count : new float[]{500, 520}) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[]{count}).build());
        }
        bridge(m).getStepNum("steps");
        assertEquals("steps('20')", lastJs(m));
    }

    /** The main screen of a build that carries Xiaomi push keys. */
    public static class MiKeysMain extends MainActivity {
        /**
         * Resources wrapper built on the first getResources call and then reused. It shares the
         * base assets, metrics and configuration.
         */
        private android.content.res.Resources keyed;

        @Override
        public android.content.res.Resources getResources() {
            if (keyed == null) {
                android.content.res.Resources base = super.getResources();
                keyed = new android.content.res.Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Only the two mi string ids are overridden, each returning "mi" followed
                        // by its id, and any other id falls through to the base lookup.
                        return id == com.telvolio.kmilggf.R.string.mi_app_id || id == com.telvolio.kmilggf.R.string.mi_app_key
                                ? "mi" + id : super.getString(id);
                    }
                };
            }
            return keyed;
        }
    }
}
