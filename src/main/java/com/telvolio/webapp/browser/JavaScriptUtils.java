package com.telvolio.webapp.browser;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.utils.AndroidUtils;
import com.telvolio.webapp.utils.HandlerUtils;

/**
 * Builds the scripts the app sends to the page and runs them in either browser.
 */
public final class JavaScriptUtils {

    /**
     * Makes every video of the page go full screen when it starts playing.
     */
    public static String videoJS = "javascript:(function(){" +
            "var vs=document.getElementsByTagName('video');" +
            "for(var i=0;i<vs.length;i++){(function(v){" +
            "if(v.getAttribute('data-bsl-full')){return;}" +
            "v.setAttribute('data-bsl-full','1');" +
            "v.removeAttribute('playsinline');v.removeAttribute('webkit-playsinline');" +
            "v.addEventListener('play',function(){" +
            "if(v.requestFullscreen){v.requestFullscreen();}" +
            "else if(v.webkitRequestFullScreen){v.webkitRequestFullScreen();}" +
            "else if(v.webkitEnterFullscreen){v.webkitEnterFullscreen();}" +
            "});})(vs[i]);}})()";

    private JavaScriptUtils() {
    }

    /**
     * @return "javascript:fn('value')" with the value escaped for a single-quoted JS string, or ""
     * when fn is empty. A trailing "()" on fn is dropped.
     */
    public static String geneciCallbackFunction(String fn, String value) {
        // A blank name returns "", which postJsInWebView drops, so no call reaches the page.
        if (TextUtils.isEmpty(fn) || TextUtils.isEmpty(fn.trim())) {
            return "";
        }
        String name = fn.trim();
        // "share()" and "share" both produce a call to share.
        if (name.endsWith("()")) {
            name = name.substring(0, name.length() - 2);
        }
        // Example: fn "cb" and value it's give javascript:cb('it\'s'). A null value gives
        // javascript:cb('').
        return "javascript:" + name + "('" + escape(value) + "')";
    }

    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        // The extra 16 chars leave room for a few escapes before the builder has to grow.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Only backslash, single quote, LF and CR are escaped; every other char is copied
            // unchanged.
            switch (c) {
                case '\\':
                    // Backslashes are doubled so a value ending in \ cannot swallow the closing
                    // quote.
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Runs js in the page of browser (a LocalBrowser or an X5Browser) on the UI thread. Callable
     * from any thread; an empty script or a null browser does nothing.
     */
    public static void postJsInWebView(Context context, final ViewGroup browser, final String js) {
        if (browser == null || TextUtils.isEmpty(js) || TextUtils.isEmpty(js.trim())) {
            return;
        }
        // The script is posted even when already on the main thread, so it runs after the current
        // task.
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // A ViewGroup that is neither browser type is ignored.
                if (browser instanceof LocalBrowser) {
                    ((LocalBrowser) browser).postJs(js);
                } else if (browser instanceof X5Browser) {
                    ((X5Browser) browser).postJs(js);
                }
            }
        });
    }

    /**
     * Reads the asset file (e.g. "plz.js") and runs it in the page.
     */
    public static void injectJSFile(Context context, ViewGroup browser, String asset) {
        if (context == null) {
            return;
        }
        String script = AndroidUtils.readAssetText(context, asset);
        postJsInWebView(context, browser, script);
    }
}
