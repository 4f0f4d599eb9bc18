/*
 * Reads the installed app's version code and fetches update info from the server. Both fall back
 * to a neutral value, 0 or null, instead of throwing.
 */
package com.talvizo.data.update

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.talvizo.data.remote.ApiClient
import com.talvizo.data.remote.UpdateInfo

object UpdateChecker {

    fun currentVersionCode(context: Context): Int =
        try {
            @Suppress("DEPRECATION")
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(0),
                )
            } else {
                context.packageManager.getPackageInfo(context.packageName, 0)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // toInt keeps only the low 32 bits of the long version code.
                packageInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode
            }
        } catch (_: Exception) {
            // With 0, AppUpdatePolicy.evaluate treats any offered versionCode above 0 as newer.
            0
        }

    suspend fun fetch(): UpdateInfo? =
        try {
            val response = ApiClient.service.checkUpdate()
            // An unsuccessful response yields null, the same as an exception.
            if (response.success) response.update else null
        } catch (_: Exception) {
            null
        }
}
