package com.talvizo.data.remote

import com.google.gson.annotations.SerializedName
import com.talvizo.data.catalog.Product

/**
 * products and error are nullable, so either may be absent.
 */
data class ProductsResponse(
    @SerializedName("success")  val success: Boolean,
    @SerializedName("products") val products: List<Product>? = null,
    @SerializedName("error")    val error: String? = null
)
