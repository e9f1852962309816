/*
 * Returns a device identifier cached in the config store under macAddress, filling the cache on
 * first use from the Wi-Fi connection info or, when that is unavailable, from a generated value.
 */
package com.sellalio.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.sellalio.service.DBService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MACUtil {

    /**
     * 获取mac地址, 取不到时生成一个并保存
     */
    public static String getLocalMacAddress(Context context, DBService service) {
        String address = service.getConfigItem("macAddress");
        if (address == null || address.equals("")) {

            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            if (info != null) {
                address = info.getMacAddress();
                service.addConfigItem("macAddress", address);
            } else {
                Date currentTime = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                String dateString = formatter.format(currentTime);
                // Math.random()*10000 truncates to 0..9999, so the suffix is 1..10000 after a
                // 14-digit timestamp and the leading 'f'.
                String random = String.valueOf(((int) ((Math.random() * 10000)) + 1));
                address = "f" + dateString + random;
                service.addConfigItem("macAddress", address);
            }
        }
        return address;
    }
}
