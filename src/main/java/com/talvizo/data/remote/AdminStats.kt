/*
 * Aggregated admin figures parsed by Gson from snake_case JSON keys: overall totals, current-month
 * counts, per-day and per-document download series, and feature and user rankings.
 */
package com.talvizo.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so a key absent from the JSON leaves zero or an empty list.
 */
data class AdminStats(
    @SerializedName("total_downloads") val totalDownloads: Int = 0,
    @SerializedName("total_orders") val totalOrders: Int = 0,
    @SerializedName("total_inscriptions") val totalInscriptions: Int = 0,
    @SerializedName("total_users") val totalUsers: Int = 0,
    @SerializedName("orders_this_month") val ordersThisMonth: Int = 0,
    @SerializedName("inscriptions_this_month") val inscriptionsThisMonth: Int = 0,
    @SerializedName("downloads_by_day") val downloadsByDay: List<AdminCount> = emptyList(),
    @SerializedName("downloads_by_document") val downloadsByDocument: List<AdminCount> = emptyList(),
    @SerializedName("top_features") val topFeatures: List<AdminCount> = emptyList(),
    @SerializedName("top_users") val topUsers: List<AdminTopUser> = emptyList()
)
