/*
 * Turns connectivity broadcasts into a text label for a NetChangeListeners: onReceive checks the
 * action, asks NetworkUtils for the current kind code and maps it through label. The listener is
 * set after construction, and broadcasts that arrive before it is set are dropped.
 */
package com.telvolio.webapp.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvolio.webapp.browser.listeners.NetChangeListeners;

/**
 * Registered at run time for CONNECTIVITY_CHANGE; tells the listener the new network kind with
 * the same labels as the page's getNetType.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    private NetChangeListeners listener;

    public NetBroadcastReceiver() {
    }

    public void setNetChangeListener(NetChangeListeners listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action returns here without querying the network.
        if (intent == null || !"android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            return;
        }
        if (listener != null) {
            listener.onNetType(label(NetworkUtils.getNetworkType(context)));
        }
    }

    /**
     * UNKNOWN and any code outside 0 to 4 share the default label.
     */
    private static String label(int type) {
        switch (type) {
            case NetworkUtils.NONE:
                return "未连接";
            case NetworkUtils.WIFI:
                return "wifi";
            case NetworkUtils.NET_2G:
                return "2G";
            case NetworkUtils.NET_3G:
                return "3G";
            case NetworkUtils.NET_4G:
                return "4G";
            default:
                return "未知网络";
        }
    }
}
