// Stand-in for the Huawei push SDK (HMS connect / getToken), which is not served.
// It registers nothing. A token request is answered through the local broadcast
// "hw_push_callback" (extra "token", here "") that WebFragment handles.
package com.telvolio.webapp.stub;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public final class HmsPush {

    public static final String ACTION_TOKEN = "hw_push_callback";

    private HmsPush() {
    }

    /** Connects to nothing. */
    public static void init(Context context) {
    }

    /** There is no token; answers "". */
    public static void getToken(Context context) {
        Intent intent = new Intent(ACTION_TOKEN);
        intent.putExtra("token", "");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
