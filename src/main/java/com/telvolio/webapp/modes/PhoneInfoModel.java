package com.telvolio.webapp.modes;

import com.google.gson.Gson;

/**
 * Device information for the page. toString() gives the same JSON the bridge sends.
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

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public int getSdkInt() {
        return sdkInt;
    }

    public void setSdkInt(int sdkInt) {
        this.sdkInt = sdkInt;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
