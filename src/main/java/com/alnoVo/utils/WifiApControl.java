/*
 * Wraps two hidden WifiManager methods that are found once by reflection. The static block looks
 * them up, and getApControl hands out a wrapper only when a manager is given and both methods
 * exist. Both calls go through invoke, which turns most reflection failures into null.
 */
package com.alnoVo.utils;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reaches WifiManager's hidden access point methods by reflection. getApControl gives null where
 * the platform has none of them.
 */
public class WifiApControl {

    private static Method getWifiApConfiguration;
    private static Method setWifiApEnabled;

    static {
        // getMethod finds only public methods. If either lookup fails, both are cleared, so
        // getApControl returns null rather than a half-working wrapper.
        try {
            getWifiApConfiguration = WifiManager.class.getMethod("getWifiApConfiguration");
            setWifiApEnabled = WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
        } catch (NoSuchMethodException e) {
            getWifiApConfiguration = null;
            setWifiApEnabled = null;
        }
    }

    private final WifiManager mManager;

    private WifiApControl(WifiManager manager) {
        mManager = manager;
    }

    public static WifiApControl getApControl(WifiManager manager) {
        if (manager == null || getWifiApConfiguration == null || setWifiApEnabled == null) {
            return null;
        }
        return new WifiApControl(manager);
    }

    public WifiConfiguration getWifiApConfiguration() {
        return (WifiConfiguration) invoke(getWifiApConfiguration);
    }

    public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        Object result = invoke(setWifiApEnabled, config, enabled);
        // A null or non-Boolean result, as after a failed invoke, reads as false.
        return result instanceof Boolean && (Boolean) result;
    }

    /** A SecurityException of the platform reaches the caller; other failures give null. */
    private Object invoke(Method method, Object... args) {
        try {
            return method.invoke(mManager, args);
        } catch (InvocationTargetException e) {
            // Unwrapped so that a permission denial reaches the caller as the platform's own
            // SecurityException; any other cause is printed and null is returned.
            if (e.getCause() instanceof SecurityException) {
                throw (SecurityException) e.getCause();
            }
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
