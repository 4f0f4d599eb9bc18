/*
 * Wraps the order list reply: a success flag plus a nullable order list and a nullable error
 * message.
 */
package com.talvizo.data.remote

import com.google.gson.annotations.SerializedName

data class OrdersListResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("orders")  val orders: List<OrderSummary>? = null,
    @SerializedName("error")   val error: String? = null
)
