/*
 * Shows a full-window loading dialog whose animated image, named by the config's loadAnimation,
 * plays as a GIF through Glide. The dialog closes itself after delayMillis (3000 ms) or on a touch
 * outside it.
 */
package com.telvolio.webapp.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telvolio.kmilggf.R;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.utils.ResourceUtils;

public class LoadingDialog extends Dialog {
    private long delayMillis = 3000;
    private String loadingImage;
    private Handler timer;

    public LoadingDialog(Context mContext) {
        super(mContext, android.R.style.Theme_Light_Panel);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.loading_layout, null);
        ImageView loadImageView = v.findViewById(R.id.ivLoading);
        loadingImage = AppConfig.getInstance(mContext).loadAnimation;
        Glide.with(mContext)
                .asGif().load(ResourceUtils.getDrawableId(mContext, loadingImage))
                .into(loadImageView);
        setCanceledOnTouchOutside(true);
        setContentView(v);
    }

    @Override
    public void show() {
        // Calling show while the dialog is already visible does nothing and does not restart the
        // timer.
        if (!isShowing()) {
            super.show();
            // Callbacks left from an earlier show are dropped, so an old timer cannot close a
            // later showing early. new Handler() binds to the calling thread's Looper, so show
            // needs a thread that has one.
            if (timer != null) timer.removeCallbacksAndMessages(null);
            timer = new Handler();
            timer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, delayMillis);
        }
    }

    @Override
    public void dismiss() {
        // The guard makes a second dismiss a no-op, for example when the timer fires after the
        // user already closed the dialog.
        if (isShowing()) {
            super.dismiss();
        }
    }
}
