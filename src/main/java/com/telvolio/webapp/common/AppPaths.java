package com.telvolio.webapp.common;

import java.util.HashMap;

/**
 * App-wide values shared between the page bridge, the screens and the services: paths set at
 * start, and the callbacks a page hands over before a request whose answer comes back elsewhere
 * (a permission result, an activity result, a broadcast).
 */
public final class AppPaths {

    /** Cache directory, set by MainApplication at start. */
    public static String cachePath;

    /** Writable directory for downloaded share images; set by MainApplication at start. */
    public static String downloadDir;

    /**
     * URL replace rules read from assets/config/replace. It must never start as null: AppConfig
     * uses its runtime class as the type Gson parses into.
     */
    public static HashMap<String, String> replaceRules = new HashMap<>();

    /** Page callback of the pending share, or of the pending push request (Huawei token, Xiaomi result). */
    public static String callbackMethod;

    /** 1: a scan result opens a URL or shows the text; 0: it goes back to the page's callback. */
    public static int scanMode = 1;

    /** Title of the scan screen. */
    public static String scanTitle;

    /** "0": a page-started scan answers its callback. */
    public static String scanResultMode = "0";

    /** Status-bar colour the page asked for when it hid the bar. */
    public static String hiddenStateBar;

    /** URL of the video player that is open; null or empty when none is. */
    public static String videoUrl;

    /** Page callbacks of the contact requests: pick one contact, read them all, add one. */
    public static String singleContactCallback;
    /**
     * Each field holds one pending request, so a new request overwrites the callback of one not
     * yet answered.
     */
    public static String allContactsCallback;
    public static String addContactCallback;

    /** Contact the page asked to add. */
    public static String contactName;
    /**
     * Set with addContactCallback and read when the answer to the add request comes back.
     */
    public static String contactPhone;

    /** Page callback of the network-change listener; "" when it is off. */
    public static String netChangeCallback = "";

    /** Copyright link; while the title is empty the config values apply. */
    public static String copyrightTitle;
    public static String copyrightUrl;

    /** "1" turns off taking the audio focus when a page pauses. */
    public static String audioFocusMode = "";

    /** Page opened by menu function "12" in a new screen. */
    public static String pageTitle;
    /**
     * A second menu call before the screen opens replaces both values.
     */
    public static String pageUrl;

    /**
     * There are no instances; every value is process-wide and starts over with a new process.
     */
    private AppPaths() {
    }
}
