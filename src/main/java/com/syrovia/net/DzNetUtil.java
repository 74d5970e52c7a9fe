/*
 * Answers connectivity questions through Android system services, resolving a null Context to the
 * application context each time. Hotspot state and configuration come from WifiManager methods
 * looked up by name through DzClass. The state codes are likewise read by reflection into the
 * WIFI_AP_STATE constants. getWifiApInfo gathers state, configuration and the hotspot network
 * interface into one WifiApInfo, which derives the SSID, the hardware address and the first IPv4
 * address. Most queries catch every Throwable, log it and return a fallback: false, null, or the
 * disabled state.
 */
package com.syrovia.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.syrovia.common.DzClass;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzLog;
import com.syrovia.common.DzString;
import com.syrovia.view.DzContext;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * DzNetUtil.java
 * 网络管理
 */
public class DzNetUtil {
    public static final DzLog Log = DzLog.getLog("DzNetUtil");

    /**
     * Read by field name through DzClass from WifiManager once at class load; isWifiApEnabled and
     * WifiApInfo.isEnabled compare against these values.
     */
    public static final int WIFI_AP_STATE_DISABLING = DzClass.getFieldInt(WifiManager.class, null, "WIFI_AP_STATE_DISABLING");
    public static final int WIFI_AP_STATE_DISABLED = DzClass.getFieldInt(WifiManager.class, null, "WIFI_AP_STATE_DISABLED");
    public static final int WIFI_AP_STATE_ENABLING = DzClass.getFieldInt(WifiManager.class, null, "WIFI_AP_STATE_ENABLING");
    public static final int WIFI_AP_STATE_ENABLED = DzClass.getFieldInt(WifiManager.class, null, "WIFI_AP_STATE_ENABLED");
    public static final int WIFI_AP_STATE_FAILED = DzClass.getFieldInt(WifiManager.class, null, "WIFI_AP_STATE_FAILED");

    /**
     * 检查网络连接
     *
     * @return 网络是否已打开
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean ret = false;
        try {
            if (context == null) {
                context = DzContext.getApplicationContext();
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Counts only the state CONNECTED; a connecting or suspended active network gives
            // false.
            ret = info != null && info.getState() == NetworkInfo.State.CONNECTED;
        } catch (Throwable e) {
            Log.e(e.getMessage());
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 判断当前网络是否WIFI
     *
     * @return 当前网络是否WIFI
     */
    public static boolean isWifi(Context context) {
        boolean ret = false;
        try {
            if (context == null) {
                context = DzContext.getApplicationContext();
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Checks the type only, so a Wi-Fi network that is still connecting also gives true.
            ret = info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Throwable e) {
            Log.e(e.getMessage());
            e.printStackTrace();
        }

        return ret;
    }

    public static int getWifiApState(Context context) {
        // Stays at the disabled value when the call fails. This includes a null Integer result,
        // because unboxing it throws before the assignment.
        int ret = WIFI_AP_STATE_DISABLED;
        try {
            if (context == null) {
                context = DzContext.getApplicationContext();
            }
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            Method m = DzClass.getMethod(WifiManager.class, "getWifiApState");
            Integer result = (Integer) DzClass.invokeMethod(m, wm);
            ret = result;
        } catch (Throwable e) {
            Log.e(e.getMessage());
            e.printStackTrace();
        }

        return ret;
    }

    public static boolean isWifiApEnabled(Context context) {
        return getWifiApState(context) == WIFI_AP_STATE_ENABLED;
    }

    public static WifiConfiguration getWifiApConfiguration(Context context) {
        WifiConfiguration ret = null;
        try {
            if (context == null) {
                context = DzContext.getApplicationContext();
            }
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            Method m = DzClass.getMethod(WifiManager.class, "getWifiApConfiguration");
            // Null when the method cannot be found or invoked.
            ret = (WifiConfiguration) DzClass.invokeMethod(m, wm);
        } catch (Throwable e) {
            Log.e(e.getMessage());
            e.printStackTrace();
        }

        return ret;
    }

    public static String getWifiApSSID(Context context) {
        String ret = null;
        WifiConfiguration conf = getWifiApConfiguration(context);
        if (conf != null) {
            // The SSID is returned exactly as stored in the configuration.
            ret = conf.SSID;
        }

        return ret;
    }

    public static NetworkInterface getWifiApInterface(Context context) {
        NetworkInterface apInterface = null;
        try {
            // Looks for an interface named "ap0" first. Otherwise it uses the interface that owns
            // the fixed address below, and null if neither is found.
            apInterface = NetworkInterface.getByName("ap0");
            if (apInterface == null) {
                InetAddress ap = InetAddress.getByName("192.168.43.1");
                if (ap != null) {
                    apInterface = NetworkInterface.getByInetAddress(ap);
                }
            }
        } catch (Throwable e) {
            Log.e(e.getMessage());
            e.printStackTrace();
        }

        return apInterface;
    }

    /**
     * Snapshot built once from three separate queries; fields are final and computed in the
     * constructor, so a later hotspot change needs a new instance.
     */
    public static class WifiApInfo {
        public final int apState;
        public final WifiConfiguration apConfiguration;
        public final NetworkInterface apInterface;
        public final String apSSID;
        public final byte[] apBSSID;
        public final InetAddress apAddress;
        public final String apMacAddress;
        public final String apIpAddress;

        WifiApInfo(int apState, WifiConfiguration apConfiguration, NetworkInterface apInterface) {
            this.apState = apState;
            this.apConfiguration = apConfiguration;
            this.apInterface = apInterface;
            // Each derived field is null when its source is missing, so callers must check them
            // one by one.
            this.apSSID = apConfiguration == null ? null : apConfiguration.SSID;
            byte[] apBSSID = null;
            if (apInterface != null) {
                try {
                    apBSSID = apInterface.getHardwareAddress();
                } catch (SocketException e) {
                    Log.e(e.getMessage());
                    e.printStackTrace();
                }
            }
            this.apBSSID = apBSSID;
            InetAddress apAddress = null;
            if (apInterface != null) {
                // Takes the first IPv4 address that is not the wildcard address; the enumeration
                // order decides which one that is.
                for (Enumeration<InetAddress> e = apInterface.getInetAddresses(); e != null && e.hasMoreElements();) {
                    InetAddress addr = e.nextElement();
                    // 过滤IPv6的地址，直接跳过
                    if (addr instanceof Inet4Address && !addr.isAnyLocalAddress()) {
                        apAddress = addr;
                        break;
                    }
                }
            }
            this.apAddress = apAddress;
            // Only a six-byte address is formatted, each byte through DzInteger.toHexString and
            // joined with colons, then upper-cased. Null or any other length passes null to
            // DzString.toUpperCase.
            this.apMacAddress = DzString.toUpperCase(this.apBSSID == null || this.apBSSID.length != 6 ? null :
                String.format("%s:%s:%s:%s:%s:%s",
                    DzInteger.toHexString(this.apBSSID[0]),
                    DzInteger.toHexString(this.apBSSID[1]),
                    DzInteger.toHexString(this.apBSSID[2]),
                    DzInteger.toHexString(this.apBSSID[3]),
                    DzInteger.toHexString(this.apBSSID[4]),
                    DzInteger.toHexString(this.apBSSID[5])));
            this.apIpAddress = this.apAddress == null ? null : this.apAddress.getHostAddress();
        }

        public boolean isEnabled() {
            return apState == WIFI_AP_STATE_ENABLED;
        }
    }

    /**
     * The three queries run one after another and each falls back on its own, so a failed state
     * lookup can still come with a valid configuration or interface.
     */
    public static WifiApInfo getWifiApInfo(Context context) {
        int apState = getWifiApState(context);
        WifiConfiguration apConfiguration = getWifiApConfiguration(context);
        NetworkInterface apInterface = getWifiApInterface(context);
        WifiApInfo apInfo = new WifiApInfo(apState, apConfiguration, apInterface);

        return apInfo;
    }
}
