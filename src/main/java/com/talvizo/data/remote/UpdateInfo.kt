package com.talvizo.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so a missing versionCode reads as 0 (no update).
 */
data class UpdateInfo(
    @SerializedName("version_code")     val versionCode: Int = 0,
    @SerializedName("version_name")     val versionName: String = "",
    @SerializedName("min_version_code") val minVersionCode: Int = 0,
    @SerializedName("apk_url")          val apkUrl: String = ""
)
