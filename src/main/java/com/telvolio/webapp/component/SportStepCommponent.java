package com.telvolio.webapp.component;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Today's step count from the step-counter sensor. The sensor counts steps since boot, so the
 * count at the first reading of each day is kept as that day's base.
 */
public class SportStepCommponent implements SensorEventListener {

    private static final String PREFS = "sport_step";
    private static final String KEY_DAY = "day";
    private static final String KEY_BASE = "base";
    private static final int REQUEST_ACTIVITY_RECOGNITION = 160;

    /**
     * Single instance, so the listener and the day's base are kept once per process.
     */
    private static SportStepCommponent instance;

    private SharedPreferences prefs;
    private boolean open;
    /** Latest sensor count, -1 before the first reading. */
    private int counter = -1;

    private SportStepCommponent() {
    }

    public static synchronized SportStepCommponent getStepInstance() {
        if (instance == null) {
            instance = new SportStepCommponent();
        }
        return instance;
    }

    /** Starts listening to the step counter; does nothing when the device has none. */
    public void openStep(Activity activity) {
        // Prevents registering the listener twice.
        if (open) {
            return;
        }
        // Application context, because the singleton holds the listener and prefs beyond this
        // activity.
        Context context = activity.getApplicationContext();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor == null) {
            return;
        }
        // From Android 10 the step counter needs ACTIVITY_RECOGNITION. The request is
        // asynchronous, and registration below goes ahead either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, REQUEST_ACTIVITY_RECOGNITION);
        }
        // Set before registering, since the first sensor event reads prefs.
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Stays false when registration fails, so a later openStep tries again.
        open = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public boolean isOpenStport() {
        return open;
    }

    /** Steps taken today, or -1 while the sensor has not reported yet. */
    public synchronized int getCurrentTimeSportStep() {
        if (counter < 0) {
            return -1;
        }
        // Local date; Locale.US keeps the digits ASCII so the stored day compares equal.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        int base = prefs.getInt(KEY_BASE, 0);
        // A new day, or a counter that restarted at a reboot, starts a new base.
        if (!today.equals(prefs.getString(KEY_DAY, null)) || counter < base) {
            // On the same day, a counter below the base means a reboot reset: base 0, counting
            // everything since boot as today's. On a new day, the current count becomes the base
            // and today starts at 0.
            base = today.equals(prefs.getString(KEY_DAY, null)) ? 0 : counter;
            prefs.edit().putString(KEY_DAY, today).putInt(KEY_BASE, base).apply();
        }
        // For example, base 8000 and counter 8450 give 450 steps.
        return counter - base;
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        // The sensor reports the total since boot as a float.
        counter = (int) event.values[0];
        // Fixes the day's base as soon as the first count of the day arrives.
        getCurrentTimeSportStep();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
