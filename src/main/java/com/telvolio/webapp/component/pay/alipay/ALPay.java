package com.telvolio.webapp.component.pay.alipay;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.stub.AlipayPayment;

/**
 * Alipay payment. The payment itself goes to the Alipay stand-in; its answer is sent as the local
 * {@link MainActivity#PAY_ACTION} with the same codes as WeChat pay: "0" paid, "-2" cancelled,
 * "-1" failed.
 */
public class ALPay {

    public ALPay() {
    }

    /** Pays the signed order on a worker thread (the SDK call blocks). */
    public void pay2(Context context, final String orderInfo) {
        // Application context, so the broadcast still works after the calling activity is gone.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks until the payment flow ends, so it must stay off the main thread.
                String status = AlipayPayment.pay(appContext, orderInfo);
                String code;
                if (AlipayPayment.PAID.equals(status)) {
                    code = "0";
                } else if (AlipayPayment.CANCELLED.equals(status)) {
                    code = "-2";
                } else {
                    // Any other status, null included, is reported as failed.
                    code = "-1";
                }
                Intent intent = new Intent(MainActivity.PAY_ACTION);
                intent.putExtra("code", code);
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            }
        }).start();
    }
}
