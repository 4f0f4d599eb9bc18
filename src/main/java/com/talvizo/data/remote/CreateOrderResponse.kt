/*
 * Reply of submitOrder, shaped like the inscription reply, with an order id beside numero and
 * error.
 */
package com.talvizo.data.remote

import com.google.gson.annotations.SerializedName

data class CreateOrderResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("order_id") val orderId: Int? = null,
    @SerializedName("numero") val numero: String? = null,
    @SerializedName("error") val error: String? = null
)
