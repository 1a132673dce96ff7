// Stand-in for the Sina Weibo SDK's sign-in (SsoHandler.authorize), which is not served.
// It signs nobody in: authorize answers "not signed in" unless a test's own call to
// setSignedInUser has set a user.
package com.telvolio.webapp.stub;

import android.content.Context;

public final class WeiboSignIn {

    /** The answer of a sign-in. */
    public interface Listener {
        void onSignedIn(String uid, String token, String refreshToken);

        void onError(String msg);
    }

    private static String uid;
    private static String token;
    private static String refreshToken;

    private WeiboSignIn() {
    }

    /** For tests: the user that Weibo would sign in; a null uid clears it. */
    public static void setSignedInUser(String uid, String token, String refreshToken) {
        WeiboSignIn.uid = uid;
        WeiboSignIn.token = token;
        WeiboSignIn.refreshToken = refreshToken;
    }

    /** Answers at once on the calling thread. */
    public static void authorize(Context context, String appKey, Listener listener) {
        // appKey is ignored here; the Weibo SDK opens Weibo and answers asynchronously.
        if (uid == null) {
            listener.onError("微博未登录");
            return;
        }
        listener.onSignedIn(uid, token == null ? "" : token, refreshToken == null ? "" : refreshToken);
    }
}
