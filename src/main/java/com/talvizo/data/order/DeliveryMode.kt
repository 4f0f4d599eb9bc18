/*
 * Two delivery choices, each carrying a numbered display label.
 */
package com.talvizo.data.order

enum class DeliveryMode(val label: String) {
    COLLECTE("1 — Collecte"),
    LIVRAISON("2 — Livraison")
}
