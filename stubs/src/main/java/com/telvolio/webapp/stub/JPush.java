// Stand-in for the JPush SDK (JPushInterface.init / stopPush / setTags), which is not served.
// It registers nothing. A tag request is answered through the local broadcast
// "com.com.jsyh.pushlibrary.jpush.setTag" (extras "callback", "result") that WebFragment handles:
// a failure ("1") unless a test's own call to setResult has set another answer ("0" set).
package com.telvolio.webapp.stub;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Set;

public final class JPush {

    public static final String ACTION_SET_TAG = "com.com.jsyh.pushlibrary.jpush.setTag";
    private static String result = "1";

    private JPush() {
    }

    /** For tests: the result the next tag requests answer. */
    public static void setResult(String answer) {
        result = answer;
    }

    /** Registers nothing. */
    public static void init(Context context) {
    }

    /** Nothing is registered, so there is nothing to stop. */
    public static void stop(Context context) {
    }

    /** Sets nothing; answers the result. */
    public static void setTags(Context context, Set<String> tags, String callback) {
        // tags are ignored here; JPush sends them to its server and answers asynchronously.
        Intent intent = new Intent(ACTION_SET_TAG);
        intent.putExtra("callback", callback);
        intent.putExtra("result", result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
