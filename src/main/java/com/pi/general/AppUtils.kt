/*
 * Reads facts about the running app and device from the PackageManager and Build: the app's own
 * version code and name, the non-system installed packages, and the SDK level. Each method is a
 * stateless static call that needs only a Context.
 */
package com.pi.general

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

object AppUtils {

    @JvmStatic
    fun getVersionCode(context: Context): Int? {
        // Looks up this app's own package with no flags. A NameNotFoundException is printed and
        // turned into null, so callers must handle null.
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun getVersionName(context: Context): String? {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Returns the installed packages that are not system apps.
     */
    @JvmStatic
    fun getAllApps(context: Context): List<PackageInfo> {
        // A package is dropped when its flags masked with FLAG_SYSTEM are nonzero, so only apps
        // without the system bit remain.
        return context.packageManager.getInstalledPackages(0)
            .filterNot { (it.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0 }
    }

    @JvmStatic
    fun getSDKVersion(): Int {
        return Build.VERSION.SDK_INT
    }
}
