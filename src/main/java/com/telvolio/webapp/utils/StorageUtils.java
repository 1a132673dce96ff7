package com.telvolio.webapp.utils;

/**
 * Reading of the stored app config.
 */
public final class StorageUtils {

    /**
     * No instances; the class only offers the static method.
     */
    private StorageUtils() {
    }

    /**
     * Would decode the encrypted assets/app_config.xml. That file is the app hiding its own
     * config, and no decoder is written: this decodes nothing and always throws. The app runs on
     * the plain assets/_app_config.xml, read by MainApplication.loadConfig's plain branch, which
     * never calls this.
     */
    public static String decrypt(String content) throws Exception {
        // Throws for any content, null included, so every caller has to catch Exception.
        throw new Exception("No decoder is written for the encrypted config; use the plain _app_config.xml");
    }
}
