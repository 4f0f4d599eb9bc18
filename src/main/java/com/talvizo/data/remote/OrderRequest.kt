/*
 * Builds the outgoing order payload from an OrderDraft, flattening the draft's country, payment
 * and delivery choices into snake_case string fields and its lines into ItemRequest entries.
 * fromDraft is the only place the payload is assembled. A missing country or payment mode becomes
 * an empty string, while a blank payment reference, address or zone code is sent as null. The
 * draft's date is rewritten by toSqlDate before it is sent.
 */
package com.talvizo.data.remote

import com.talvizo.data.order.DeliveryMode
import com.talvizo.data.order.OrderDraft
import java.text.SimpleDateFormat
import java.util.Locale

data class OrderRequest(
    val pays: String,
    val code_pays: String,
    val distributeur_id: String,
    val id_neolife: String,
    val date_commande: String,
    val nom: String,
    val telephone: String,
    val mode_paiement: String,
    val reference_paiement: String?,
    val mode_reception: String,
    val adresse: String?,
    val code_zone: String?,
    val items: List<ItemRequest>
) {
    /**
     * One payload entry per draft line, carrying product code, name, per-unit PV, quantity and
     * unit price as already converted by the line's quantityInt and priceDouble.
     */
    data class ItemRequest(
        val code_produit: String,
        val nom_produit: String,
        val pv_unite: Int,
        val quantite: Int,
        val prix_unitaire: Double
    )

    companion object {
        fun fromDraft(draft: OrderDraft): OrderRequest {
            // mode_reception is "2" only when deliveryMode is DeliveryMode.LIVRAISON and "1" for
            // any other value, so adding a new delivery mode silently maps it to "1".
            return OrderRequest(
                pays = draft.country?.name ?: "",
                code_pays = draft.country?.code ?: "",
                distributeur_id = draft.distributorId,
                id_neolife = draft.fullId,
                date_commande = toSqlDate(draft.date),
                nom = draft.name,
                telephone = draft.phone,
                mode_paiement = draft.paymentMode?.code ?: "",
                reference_paiement = draft.paymentRef.takeIf { it.isNotBlank() },
                mode_reception = if (draft.deliveryMode == DeliveryMode.LIVRAISON) "2" else "1",
                adresse = draft.address.takeIf { it.isNotBlank() },
                code_zone = draft.zoneCode.takeIf { it.isNotBlank() },
                items = draft.lines.map {
                    ItemRequest(
                        code_produit = it.productCode,
                        nom_produit = it.productName,
                        pv_unite = it.pvUnit,
                        quantite = it.quantityInt,
                        prix_unitaire = it.priceDouble
                    )
                }
            )
        }

        // Converts dd/MM/yyyy to yyyy-MM-dd; unparseable input is returned unchanged
        private fun toSqlDate(value: String): String {
            // A blank date short-circuits to an empty string rather than going through parse and
            // the fallback.
            if (value.isBlank()) return ""
            return try {
                // SimpleDateFormat is lenient by default, so "05/03/2024" becomes "2024-03-05",
                // while an out-of-range day such as "32/01/2024" rolls over to "2024-02-01"
                // instead of failing.
                val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.FRENCH)
                val parsed = dateFormat.parse(value)
                SimpleDateFormat("yyyy-MM-dd").format(parsed!!)
            } catch (e: Exception) {
                // Any parse failure sends the original text unchanged, so the server can receive a
                // date in either format.
                value
            }
        }
    }
}
