/*
 * Wraps the server calls for stats, products, orders and order submission. Each call first checks
 * ApiConfig.isConfigured(), then calls ApiClient.service. The fetch methods turn errors into
 * defaults, while submitOrder traces each stage through OrderTrace and rethrows network errors.
 */
package com.talvizo.data.repository

import com.talvizo.data.auth.SessionManager
import com.talvizo.data.catalog.Product
import com.talvizo.data.catalog.ProductCatalog
import com.talvizo.data.order.OrderDraft
import com.talvizo.data.order.OrderTrace
import com.talvizo.data.remote.ApiClient
import com.talvizo.data.remote.ApiConfig
import com.talvizo.data.remote.CreateOrderResponse
import com.talvizo.data.remote.OrderRequest
import com.talvizo.data.remote.OrderSummary
import com.talvizo.data.remote.StatsResponse

class OrdersRepository {
    /**
     * Message from the last failed fetchOrders call. Only fetchOrders writes it, so other failures
     * leave it unchanged.
     */
    var lastError: String? = null

    suspend fun fetchStats(): StatsResponse {
        if (!ApiConfig.isConfigured()) {
            return StatsResponse(success = false)
        }

        return try {
            // With no logged-in user, an empty id is sent. Any exception becomes an unsuccessful
            // response.
            ApiClient.service.getStats(SessionManager.user?.idNeolife.orEmpty())
        } catch (_: Exception) {
            StatsResponse(success = false)
        }
    }

    suspend fun fetchProducts(): List<Product> {
        if (!ApiConfig.isConfigured()) {
            return ProductCatalog.products
        }

        return try {
            val response = ApiClient.service.getProducts()
            val list = response.products
            // Falls back to the bundled catalog when the server reports failure or sends a null or
            // empty list.
            if (response.success && !list.isNullOrEmpty()) list else ProductCatalog.products
        } catch (_: Exception) {
            ProductCatalog.products
        }
    }

    /** null = échec de l'appel ; [] = aucune commande ou API non configurée */
    suspend fun fetchOrders(limit: Int): List<OrderSummary>? {
        if (!ApiConfig.isConfigured()) {
            return emptyList()
        }

        return try {
            val response = ApiClient.service.getOrders(SessionManager.user?.idNeolife.orEmpty(), limit)
            if (response.success) {
                response.orders ?: emptyList()
            } else {
                lastError = response.error
                // Null tells the caller that the call failed, which differs from an empty list
                // meaning no orders.
                null
            }
        } catch (e: Exception) {
            lastError = e.message
            null
        }
    }

    suspend fun submitOrder(draft: OrderDraft): CreateOrderResponse {
        if (!ApiConfig.isConfigured()) {
            OrderTrace.fail("SUBMIT_START") { "API non configurée (secrets.properties)" }
            return CreateOrderResponse(success = false, error = "API non configurée (secrets.properties)")
        }

        val request = OrderRequest.fromDraft(draft)
        // Logs the item count, the total (e.g. 2 × 3 + 1 × 4 = 10), and the payment reference's
        // presence and length only, never its value.
        OrderTrace.step("SUBMIT_START") {
            "items=${request.items.size} total=${request.items.sumOf { it.quantite * it.prix_unitaire }} refPaiementPrésente=${!request.reference_paiement.isNullOrBlank()} (longueur=${request.reference_paiement?.length ?: 0})"
        }

        return try {
            val response = ApiClient.service.submitOrder(request)
            if (response.success) {
                OrderTrace.step("ORDER_SAVED") { "order_id=${response.orderId} numero=${response.numero}" }
            } else {
                OrderTrace.fail("ORDER_SAVED") { "refus serveur : ${response.error}" }
            }
            response
        } catch (e: Exception) {
            OrderTrace.fail("ORDER_SAVED", e) { "erreur réseau : ${e.message}" }
            // Unlike the fetch methods, this rethrows after tracing, so callers must catch network
            // errors.
            throw e
        }
    }
}
