/*
 * Holder of device and app details, filled field by field through setters. The class has no
 * getters, so nothing here reads the values back; unset ints stay 0 and unset strings stay null.
 */
package com.telvolio.webapp.modes;

/**
 * Device information for the page.
 */
public class PhoneInfoModel {
    private String brand;
    private String model;
    private String osVersion;
    private int sdkInt;
    private String deviceId;
    private String versionName;
    private int versionCode;
    /** Same codes as NetworkUtils.getNetworkType: 0 none, 1 wifi, 2-4 2G-4G, 5 unknown. */
    private int netType;

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setSdkInt(int sdkInt) {
        this.sdkInt = sdkInt;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }
}
