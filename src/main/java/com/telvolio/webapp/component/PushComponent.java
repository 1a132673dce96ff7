package com.telvolio.webapp.component;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.telvolio.kmilggf.R;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.stub.HmsPush;
import com.telvolio.webapp.stub.JPush;
import com.telvolio.webapp.stub.MiPush;

import java.util.Set;

/**
 * Push registration for JPush, Xiaomi and Huawei. What only the vendors can do goes to the push
 * stand-ins, which register nothing and answer through the local broadcasts WebFragment handles.
 */
public class PushComponent {

    /** Kept by {@link #hwInit} for {@link #hwGetToken}, which gets no context. */
    private static Context hwContext;

    /**
     * Only static calls; there are no instances.
     */
    private PushComponent() {
    }

    public static void stopJpush(Context context) {
        // The application context is passed, so no activity is held by the push code.
        JPush.stop(context.getApplicationContext());
    }

    public static void hwInit(Activity activity) {
        // A static field keeps the application context, because an activity stored there would
        // outlive its screen.
        hwContext = activity.getApplicationContext();
        HmsPush.init(hwContext);
    }

    /** Answers through "hw_push_callback"; does nothing before {@link #hwInit}. */
    public static void hwGetToken() {
        // Before hwInit nothing is requested, so no answer reaches "hw_push_callback".
        if (hwContext != null) {
            HmsPush.getToken(hwContext);
        }
    }

    /**
     * @param sound     whether notifications play a sound; with icon and smallIcon it styles the
     *                  vendor's notifications, and the stand-in shows none
     */
    public static void registMiPush(Context context, boolean sound, int icon, int smallIcon) {
        MiPush.register(context.getApplicationContext(), context.getString(R.string.mi_app_id),
                context.getString(R.string.mi_app_key));
    }

    /** See {@link #registMiPush} for the arguments. */
    public static void jpushInt(Context context, boolean sound, int icon, int smallIcon) {
        JPush.init(context.getApplicationContext());
    }

    /** Answers through "com.com.jsyh.pushlibrary.jpush.setTag" with the callback. */
    public static void jpushSetTag(Context context, Set<String> tags, String callback) {
        // The callback travels with the request and comes back in the broadcast that answers it.
        JPush.setTags(context.getApplicationContext(), tags, callback);
    }

    /** Answers through "com.telvolio.webapp.activity.MainActivity.Mi". */
    public static void miSubscribeTag(Context context, String tag) {
        MiPush.subscribe(context.getApplicationContext(), tag);
    }

    /** Hands the result of a JPush tag request to the page's callback. */
    public static void setJPushTagResult(Context context, ViewGroup browser, String callback, String result) {
        // The callback name and result become one JS call, posted to the page in browser.
        String js = JavaScriptUtils.geneciCallbackFunction(callback, result);
        JavaScriptUtils.postJsInWebView(context, browser, js);
    }
}
