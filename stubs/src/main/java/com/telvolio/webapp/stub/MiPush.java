// Stand-in for the Xiaomi push SDK (MiPushClient.registerPush / subscribe), which is not served.
// It registers nothing. A topic subscription is answered through the local broadcast
// "com.telvolio.webapp.activity.MainActivity.Mi" (extra "code") that WebFragment handles.
package com.telvolio.webapp.stub;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public final class MiPush {

    public static final String ACTION_RESULT = "com.telvolio.webapp.activity.MainActivity.Mi";

    private MiPush() {
    }

    /** Registers nothing. */
    public static void register(Context context, String appId, String appKey) {
    }

    /** Subscribes nothing; answers code "0". */
    public static void subscribe(Context context, String topic) {
        Intent intent = new Intent(ACTION_RESULT);
        intent.putExtra("code", "0");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
