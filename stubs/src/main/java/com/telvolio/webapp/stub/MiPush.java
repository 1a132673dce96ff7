// Stand-in for the Xiaomi push SDK (MiPushClient.registerPush / subscribe), which is not served.
// It registers nothing. A topic subscription is answered through the local broadcast
// "com.telvolio.webapp.activity.MainActivity.Mi" (extra "code") that WebFragment handles:
// a failure ("1") unless a test's own call to setCode has set another answer ("0" subscribed).
package com.telvolio.webapp.stub;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public final class MiPush {

    public static final String ACTION_RESULT = "com.telvolio.webapp.activity.MainActivity.Mi";
    private static String code = "1";

    private MiPush() {
    }

    /** For tests: the code the next subscriptions answer. */
    public static void setCode(String answer) {
        code = answer;
    }

    /** Registers nothing. */
    public static void register(Context context, String appId, String appKey) {
    }

    /** Subscribes nothing; answers the code. */
    public static void subscribe(Context context, String topic) {
        // topic is ignored here; MiPushClient.subscribe sends it to Xiaomi's push service.
        Intent intent = new Intent(ACTION_RESULT);
        intent.putExtra("code", code);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
