/*
 * Reads the version name of a fixed package rather than the caller's own, returning an empty
 * string when that package is not found.
 */
package com.sellalio.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {

    public static String getVerCode(Context context) {
        String verCode = "";
        try {
            verCode = context.getPackageManager().
                    getPackageInfo("com.sellalio.view", 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
        }
        return verCode;
    }
}
