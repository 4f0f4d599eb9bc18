/*
 * Decides from the server's update info and the installed version code whether to offer an update,
 * and whether it is forced.
 */
package com.talvizo.data.update

import com.talvizo.data.remote.UpdateInfo

object AppUpdatePolicy {

    fun evaluate(info: UpdateInfo?, currentCode: Int): AppUpdateState? {
        info ?: return null
        if (info.versionCode <= 0) return null
        if (info.versionCode <= currentCode) return null
        // For example, installed 5 and offered 7 with minimum 6 gives a forced update; with
        // minimum 5 it is optional.
        return AppUpdateState(
            info = info,
            forced = currentCode < info.minVersionCode,
        )
    }
}
