package com.talvizo.data.remote

import com.google.gson.annotations.SerializedName

/**
 * The version that check_update.php then offers, under the same keys as UpdateInfo.
 */
data class PublishVersionRequest(
    @SerializedName("version_code")     val versionCode: Int,
    @SerializedName("version_name")     val versionName: String,
    @SerializedName("min_version_code") val minVersionCode: Int,
    @SerializedName("apk_url")          val apkUrl: String
)
