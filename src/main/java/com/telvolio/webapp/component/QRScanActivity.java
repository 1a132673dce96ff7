/*
 * Builds a camera scanning screen in code: an optional title bar above a DecoratedBarcodeView that
 * fills the rest. A ScanCaptureManager runs the scan. The activity's resume, pause, destroy, saved
 * state and permission callbacks are all forwarded to it, and key presses reach the barcode view
 * first. When a code is read, the manager sets RESULT_OK with the text and the launch callback,
 * then closes the activity.
 */
package com.telvolio.webapp.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Camera scanner opened by {@link QRCodeComponent#open}. Returns RESULT_OK with the extras
 * "data" (the text read) and "callback" (the one it was opened with).
 */
public class QRScanActivity extends Activity {

    static final String EXTRA_CALLBACK = "callback";
    static final String EXTRA_TITLE = "title";

    private CaptureManager capture;
    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        // The title bar is added only for a non-empty title; with a null or empty extra the
        // scanner takes the whole screen.
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
            TextView titleView = new TextView(this);
            titleView.setText(title);
            titleView.setTextColor(Color.WHITE);
            titleView.setBackgroundColor(Color.BLACK);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // Converts 48 dp to pixels for the screen density; at density 2.0 this gives 96 px.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                    getResources().getDisplayMetrics());
            root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }

        barcodeView = new DecoratedBarcodeView(this);
        // Height 0 with weight 1 gives the barcode view all the height left below the title bar.
        root.addView(barcodeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // capture must exist before onResume, since every later callback dereferences it without a
        // null check.
        capture = new ScanCaptureManager(this, barcodeView, getIntent().getStringExtra(EXTRA_CALLBACK));
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the barcode view consumes the key it returns true, and the activity's default key
        // handling is skipped.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /** Answers with the app's extras instead of the library's. */
    private static class ScanCaptureManager extends CaptureManager {
        private final Activity activity;
        /**
         * Returned unchanged with the result, so the caller can tell which request the scan
         * answers.
         */
        private final String callback;

        ScanCaptureManager(Activity activity, DecoratedBarcodeView view, String callback) {
            super(activity, view);
            this.activity = activity;
            this.callback = callback;
        }

        /**
         * setResult must come before closeAndFinish; a result set after the activity finishes
         * never reaches the caller.
         */
        @Override
        protected void returnResult(BarcodeResult rawResult) {
            Intent data = new Intent();
            data.putExtra("data", rawResult.getText());
            data.putExtra(EXTRA_CALLBACK, callback);
            activity.setResult(RESULT_OK, data);
            closeAndFinish();
        }
    }
}
