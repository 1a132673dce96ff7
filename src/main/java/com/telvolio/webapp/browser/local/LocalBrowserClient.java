package com.telvolio.webapp.browser.local;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvolio.webapp.browser.listeners.LocalBrowserClientListener;
import com.telvolio.webapp.common.AppPaths;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.db.model.IpRecord;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

/**
 * WebViewClient of LocalBrowser: applies the URL rules, keeps web pages in the browser, hands
 * other schemes (tel:, sms:, mailto:, app links) to their apps and reports the load events to
 * the browser's LocalBrowserClientListener. The static URL helpers are shared with the X5 client.
 */
public class LocalBrowserClient extends WebViewClient {
    /**
     * When set, the history is cleared after the next finished page.
     */
    public boolean clearHistory;
    private final LocalBrowser browser;

    public LocalBrowserClient(LocalBrowser browser) {
        this.browser = browser;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The listener hears every navigation, including empty, blocked and rewritten ones.
        LocalBrowserClientListener listener = browser.getBrowserLisetner();
        if (listener != null) {
            listener.pageBeforeStartListeners(browser, url);
        }
        // An empty url is left to the WebView itself.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Returning true without loading anything cancels the navigation. The block check sees the
        // url before any replace rule rewrites it.
        if (isBlocked(view.getContext(), url)) {
            return true;
        }
        String replaced = replaceUrl(url);
        // The rewritten url is loaded in place of the original, and true drops the original.
        if (replaced != null) {
            view.loadUrl(replaced);
            return true;
        }
        // Returning false lets the WebView load a web page itself.
        if (isPageUrl(url)) {
            return false;
        }
        // Links outside the browser always consume the navigation, even when no app opens them.
        openOutside(view.getContext(), url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LocalBrowserClientListener listener = browser.getBrowserLisetner();
        if (listener != null) {
            listener.pageStartedListener(browser, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The flag is reset first, so the history is cleared once per request.
        if (clearHistory) {
            clearHistory = false;
            view.clearHistory();
        }
        // a no-cache reload (cacheControl(false)) lasts for one load only
        browser.cacheControl(true);
        LocalBrowserClientListener listener = browser.getBrowserLisetner();
        if (listener != null) {
            listener.pageReadyListener(browser, url);
        }
    }

    /**
     * Main-frame errors only (the request-based variant forwards those here).
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        LocalBrowserClientListener listener = browser.getBrowserLisetner();
        if (listener != null) {
            listener.pageErrorListener(browser, failingUrl, errorCode);
        }
    }

    /**
     * Urls the browser loads itself; anything else goes to an app.
     */
    public static boolean isPageUrl(String url) {
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://")
                || lower.startsWith("file:") || lower.startsWith("about:")
                || lower.startsWith("data:") || lower.startsWith("javascript:");
    }

    /**
     * @return the url rewritten by the first replace rule (assets config/replace) whose key is a
     * prefix of url, or null when no rule applies
     */
    public static String replaceUrl(String url) {
        // HashMap order is unspecified, so when several keys are prefixes of url, which rule wins
        // is not fixed.
        Map<String, String> rules = AppPaths.replaceRules;
        if (rules == null || rules.isEmpty()) {
            return null;
        }
        for (Map.Entry<String, String> rule : rules.entrySet()) {
            String key = rule.getKey();
            String value = rule.getValue();
            if (TextUtils.isEmpty(key) || value == null || !url.startsWith(key)) {
                continue;
            }
            String replaced = value + url.substring(key.length());
            // A rule that maps url onto itself yields null, so the caller does not load the same
            // url again. No later rule is tried.
            return replaced.equals(url) ? null : replaced;
        }
        return null;
    }

    /**
     * Whether url contains a blocked url of the config or its host is a filtered ip (ip.db).
     */
    public static boolean isBlocked(Context context, String url) {
        AppConfig config = AppConfig.getInstance(context);
        List<String> blockedUrls = config.getBlockedUrls();
        if (blockedUrls != null) {
            for (String blocked : blockedUrls) {
                // This is a plain substring test, so a blocked entry matches anywhere in the url,
                // query included.
                if (!TextUtils.isEmpty(blocked) && url.contains(blocked)) {
                    return true;
                }
            }
        }
        // A url without a host, such as mailto:, is checked against the blocked list only.
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        List<IpRecord> records = config.getIpRecords();
        if (records != null) {
            for (IpRecord record : records) {
                // Only exact string equality with the trimmed ip counts; there is no range or
                // prefix match.
                if (record != null && record.getIp() != null && host.equals(record.getIp().trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens a non-web url (tel:, sms:, mailto:, intent:, app schemes) in the app that handles it.
     * Other apps' links (intent:, app schemes) open only when the config allows external intents
     * (isIntentExternal). Nothing happens when no app handles the url.
     */
    public static void openOutside(Context context, String url) {
        String lower = url.toLowerCase();
        // tel:, mailto: and any scheme starting with "sms" (sms:, smsto:) always open. Everything
        // else needs intentExternal.
        if (!lower.startsWith("tel:") && !lower.startsWith("sms") && !lower.startsWith("mailto:")
                && !AppConfig.getInstance(context).intentExternal) {
            return;
        }
        try {
            Intent intent;
            if (url.startsWith("intent:")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // The BROWSABLE category and the cleared component let only activities that accept
                // browsable links receive the intent, never a component the page names.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
            } else {
                // normalizeScheme lowercases the scheme, for example "TEL:123" becomes "tel:123",
                // so intent filters match it.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url).normalizeScheme());
            }
            // NEW_TASK is needed because the context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException | URISyntaxException e) {
            e.printStackTrace();
        }
    }
}
