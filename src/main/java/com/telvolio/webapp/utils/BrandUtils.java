package com.telvolio.webapp.utils;

import android.os.Build;

/**
 * Device maker, used to pick the push service (Huawei, Xiaomi or the default one).
 */
public final class BrandUtils {

    private BrandUtils() {
    }

    /** The maker as Android reports it, e.g. "HUAWEI" or "Xiaomi"; compare it ignoring case. */
    public static String getBrand() {
        // MANUFACTURER rather than BRAND, so a sub-brand reports its maker's name.
        return Build.MANUFACTURER;
    }
}
