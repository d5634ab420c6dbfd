/*
 * Reports connectivity from the system's active network and reads the Wi-Fi interface's hardware
 * address; the network checks use GlobalApplicationUtils' context, so that must be initialised
 * first.
 */
package com.ss.union.game.sdk.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.util.Locale;

public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** "wifi", "mobile" or another connected network's type name in lower case; null when offline. */
    public static String getNetworkAccessType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return null;
        }
        // Wi-Fi and mobile map to fixed names; other types, e.g. Ethernet, fall through to the
        // type name lowered with a fixed locale, so the result does not depend on the device
        // language.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        return info.getTypeName() == null ? null : info.getTypeName().toLowerCase(Locale.US);
    }

    /** The MAC address of "wlan0", or "" when unknown. */
    public static String getMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            // Each byte is masked to 0..255 and printed as two lower-case hex digits, joined by
            // colons, e.g. bytes 0x0A and 0xFF give "0a:ff".
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) GlobalApplicationUtils.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service yields null, which both callers treat as offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
