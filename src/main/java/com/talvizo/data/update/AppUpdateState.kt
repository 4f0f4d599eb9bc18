/*
 * Holds an offered update and whether AppUpdatePolicy marked it forced.
 */
package com.talvizo.data.update

import com.talvizo.data.remote.UpdateInfo

data class AppUpdateState(
    val info: UpdateInfo,
    val forced: Boolean,
)
