// Stand-in for the QQ open SDK's sign-in (Tencent.login), which is not served.
// It signs nobody in: login answers "not signed in" unless a test's own call to
// setSignedInUser has set a user.
package com.telvolio.webapp.stub;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class QqSignIn {

    /** The answer of a sign-in. */
    public interface Listener {
        /** {@code info} is mutable and holds "token". */
        void onSignedIn(String openId, Map<String, Object> info);

        void onError(String msg);
    }

    private static String openId;
    private static String token;

    private QqSignIn() {
    }

    /** For tests: the user that QQ would sign in; a null openId clears it. */
    public static void setSignedInUser(String openId, String token) {
        QqSignIn.openId = openId;
        QqSignIn.token = token;
    }

    /** Answers at once on the calling thread. */
    public static void login(Context context, String appId, Listener listener) {
        // appId is ignored here; Tencent.login opens QQ and answers asynchronously.
        if (openId == null) {
            listener.onError("QQ未登录");
            return;
        }
        Map<String, Object> info = new HashMap<>();
        info.put("token", token == null ? "" : token);
        listener.onSignedIn(openId, info);
    }
}
