/*
 * Reports whether a package is installed by asking PackageManager for its info with no flags;
 * NameNotFoundException means it is absent.
 */
package com.cyvotor.portra.sys;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageHelper {
    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
