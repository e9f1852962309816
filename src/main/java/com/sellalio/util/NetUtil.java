/*
 * Answers questions about the device's network state, storage and identifiers through system
 * services, and reads two display preferences kept in the DBService config store. The preferences
 * only take effect off Wi-Fi: both methods call isWIFI first and consult the store only when it is
 * false, writing a default of "0" for a missing key so later reads find it. The connectivity
 * checks differ in strictness and in how they treat missing services or networks.
 */
package com.sellalio.util;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.sellalio.service.DBService;

import java.util.HashMap;
import java.util.Map;

public class NetUtil {
    static Map map = new HashMap();

    /**
     * 检测网络
     *
     * @return true 可以访问网络
     */
    public static boolean checkNet(Context context) {
        // Any exception, or a missing connectivity service or active network, gives false; true
        // needs both isConnected and the CONNECTED state.
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    public static boolean isNetworking(Context context) {
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        // Looser than checkNet: an available network counts even if not yet connected.
        if (info != null && info.isAvailable()) {
            return true;
        }
        return false;
    }

    public static boolean isGprs(Activity ac) {
        ConnectivityManager mConnectivity = (ConnectivityManager) ac.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager telephonyManager = (TelephonyManager) ac.getSystemService(Context.TELEPHONY_SERVICE);

        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        // False when there is no active network or the background data setting is off; otherwise
        // true only for a mobile network on a GPRS or EDGE subtype.
        if (info == null || !mConnectivity.getBackgroundDataSetting()) {
            return false;
        } else {

            int netType = info.getType();
            int netSubtype = info.getSubtype();
            if (netType == ConnectivityManager.TYPE_MOBILE
                    && (netSubtype == TelephonyManager.NETWORK_TYPE_GPRS ||
                    netSubtype == TelephonyManager.NETWORK_TYPE_EDGE)) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static boolean IsCanUseSdCard() {
        boolean isMounted = false;
        try {
            // True only for the MEDIA_MOUNTED state, which excludes read-only mounts; a thrown
            // exception gives false.
            isMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            e.printStackTrace();
            isMounted = false;
        }
        return isMounted;
    }

    public static boolean isWIFI(Activity ac) {

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ac.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, getType throws NullPointerException, which the catch turns
            // into false.
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
            return false;

        } catch (Exception e) {
            return false;
        }
    }

    public static String getIMEI(Activity ac) {
        TelephonyManager tm = (TelephonyManager) ac.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        return imei;
    }

    public static String getIMEI(Service service) {
        TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        return imei;
    }

    public static String getSimSerialNumber(Activity ac) {
        TelephonyManager tm = (TelephonyManager) ac.getSystemService(Context.TELEPHONY_SERVICE);
        String simSerialNumber = tm.getSimSerialNumber();
        return simSerialNumber;
    }

    /**
     * 是否使用非wifi隐藏小头像
     */
    public static boolean isHiddenPic(Activity ac, DBService service) {
        boolean hiddenPic = false;

        // On Wi-Fi this always returns false; otherwise only a stored "1" hides pictures, and a
        // missing key is saved as "0".
        if (!isWIFI(ac)) {
            String value = service.getConfigItem("showPic");
            if (value == null) {
                service.addConfigItem("showPic", "0");
                value = "0";
            }
            if (value.equals("1")) {
                hiddenPic = true;
            } else {
                hiddenPic = false;
            }
        }
        return hiddenPic;
    }

    /**
     * 非wifi 状态下是否隐藏@我的等多余数据
     */
    public static boolean hiddienWIFIMoreData(Activity ac, DBService service) {
        boolean hiddien = false;
        // Same scheme as isHiddenPic under its own key: only "1" returns true, and off Wi-Fi a
        // missing key is stored as "0".
        if (!isWIFI(ac)) {
            String value = service.getConfigItem("hiddienWIFIMoreData");
            if (value == null) {
                service.addConfigItem("hiddienWIFIMoreData", "0");
                value = "0";
            }
            if (value == null) {
                hiddien = false;
            } else if (value.equals("1")) {
                hiddien = true;
            }
        }
        return hiddien;
    }
}
