/*
 * Holds a fixed in-memory product list grouped under three category labels and answers two kinds
 * of lookup over it. search keeps only active products whose Product.matches accepts the query, so
 * a blank query returns every active product. findByCode scans the same list by exact code and
 * ignores the active flag. Both lists are built once, when the object is first accessed, and
 * nothing here changes them afterwards.
 */
package com.talvizo.data.catalog

/**
 * Static product catalogue.
 *
 * Categories, product names and variants are kept verbatim from the price lists.
 */
object ProductCatalog {

    /**
     * The order follows the grouping of products below, and each product's category field repeats
     * one of these three strings exactly. Nothing here links a product to this list, so a category
     * spelled differently on a product would not equal any entry.
     */
    val categories = listOf(
        "Golden Home Care",
        "Nutriance Personal Care",
        "NeoLife Weight Management, Food & Supplement"
    )

    /**
     * No entry passes the active argument, so all default to true and search currently excludes
     * none of them. List order is the order search returns results in, because filter keeps order.
     * Several products share a name with different variants, such as the three Super Gro sizes,
     * and displayName tells them apart, for example code 2034 shows as "Carpet Glo — 1 Litre".
     * Each code appears only once in this list.
     */
    val products = listOf(
        // ── Golden Home Care ────────────────────────────────────────────
        Product("2411", "Care", "1 Litre", "Golden Home Care", 10),
        Product("2412", "Care", "5 Litre", "Golden Home Care", 35),
        Product("2034", "Carpet Glo", "1 Litre", "Golden Home Care", 10),
        Product("2051", "Fantastik", "1 Litre", "Golden Home Care", 10),
        Product("2052", "Fantastik", "5 Litre", "Golden Home Care", 45),
        Product("2141", "G1 Laundry Compound", "2 kg", "Golden Home Care", 12),
        Product("2021", "LDC", "1 Litre", "Golden Home Care", 10),
        Product("2022", "LDC", "5 Litre", "Golden Home Care", 35),
        Product("2043", "Soft", "1 Litre", "Golden Home Care", 10),
        Product("2016", "Super 10 Fragranced", "1 Litre", "Golden Home Care", 10),
        Product("2017", "Super 10 Fragranced", "5 Litre", "Golden Home Care", 35),
        Product("2740", "Super Gro", "250 ml", "Golden Home Care", 4),
        Product("2742", "Super Gro", "1 Litre", "Golden Home Care", 12),
        Product("2741", "Super Gro", "5 Litre", "Golden Home Care", 60),
        Product("2061", "Wash 'n Wax", "500 ml", "Golden Home Care", 6),

        // ── Nutriance Personal Care ──────────────────────────────────────
        Product("2316", "Aloe Vera Gel", "100 ml", "Nutriance Personal Care", 8),
        Product("2315", "Nourishing Hand & Body Lotion", "250 ml", "Nutriance Personal Care", 6),
        Product("2309", "Personal Care Concentrate", "250 ml", "Nutriance Personal Care", 5),
        Product("2314", "Refreshing Bath & Shower Gel", "250 ml", "Nutriance Personal Care", 8),

        // ── NeoLife Weight Management, Food & Supplement ────────────────
        Product("2783", "Aloe Vera Plus", "1 Litre", "NeoLife Weight Management, Food & Supplement", 12),
        Product("2504", "All Natural Fibre", "510g", "NeoLife Weight Management, Food & Supplement", 16),
        Product("2770", "Ami-Tone", "90 Tablets", "NeoLife Weight Management, Food & Supplement", 25),
        Product("2788", "Beta Guard", "100 Tablets", "NeoLife Weight Management, Food & Supplement", 16),
        Product("2564", "Carotenoid Complex", "30 Capsules", "NeoLife Weight Management, Food & Supplement", 11),
        Product("2565", "Carotenoid Complex", "90 Capsules", "NeoLife Weight Management, Food & Supplement", 32),
        Product("2722", "Chelated Cal-Mag (with Vitamin D)", "90 Tablets", "NeoLife Weight Management, Food & Supplement", 12),
        Product("2787", "Chelated Zinc", "100 Tablets", "NeoLife Weight Management, Food & Supplement", 11),
        Product("2512", "Chewable All-C", "90 Tablets", "NeoLife Weight Management, Food & Supplement", 10),
        Product("2513", "CoQ10", "60 Capsules", "NeoLife Weight Management, Food & Supplement", 34),
        Product("2892", "Cruciferous Plus", "60 Tablets", "NeoLife Weight Management, Food & Supplement", 16),
        Product("2896", "Feminine Herbal Complex", "60 Tablets", "NeoLife Weight Management, Food & Supplement", 21),
        Product("2789", "Fibre Tablets", "120 Tablets", "NeoLife Weight Management, Food & Supplement", 10),
        Product("2790", "Flavonoid Complex", "60 Tablets", "NeoLife Weight Management, Food & Supplement", 19),
        Product("2577", "Formula IV", "60 Capsules", "NeoLife Weight Management, Food & Supplement", 13),
        Product("2576", "Formula IV", "120 Capsules", "NeoLife Weight Management, Food & Supplement", 24),
        Product("2556", "Formula IV Plus", "30 Sachets", "NeoLife Weight Management, Food & Supplement", 14),
        Product("2557", "Formula IV Plus", "60 Sachets", "NeoLife Weight Management, Food & Supplement", 26),
        Product("2505", "Full Motion", "90 Tablets", "NeoLife Weight Management, Food & Supplement", 16),
        Product("2857", "Garlic Allium Complex", "60 Tablets", "NeoLife Weight Management, Food & Supplement", 12),
        Product("2900", "Herbal Respiratory Formula", "60 Tablets", "NeoLife Weight Management, Food & Supplement", 21),
        Product("2901", "Herbal Rest & Relax", "60 Tablets", "NeoLife Weight Management, Food & Supplement", 21),
        Product("2509", "Lipotropic Adjunct", "90 Tablets", "NeoLife Weight Management, Food & Supplement", 9),
        Product("2723", "Magnesium Complex", "60 Tablets", "NeoLife Weight Management, Food & Supplement", 11),
        Product("2897", "Masculine Herbal Complex", "60 Tablets", "NeoLife Weight Management, Food & Supplement", 21),
        Product("2906", "Mind Enhancement Complex", "60 Tablets", "NeoLife Weight Management, Food & Supplement", 21),
        Product("2558", "Multi", "30 Tablets", "NeoLife Weight Management, Food & Supplement", 8),
        Product("2775", "Multi-Mineral + Alfalfa", "60 Tablets", "NeoLife Weight Management, Food & Supplement", 10),
        Product("2912", "NeoLifeShake Creamy Vanilla", "645 g", "NeoLife Weight Management, Food & Supplement", 30),
        Product("2913", "NeoLifeShake Berries n' Cream", "645 g", "NeoLife Weight Management, Food & Supplement", 30),
        Product("2914", "NeoLifeShake Rich Chocolate", "645 g", "NeoLife Weight Management, Food & Supplement", 30),
        Product("2915", "NeoLifeTea", "15 Sticks", "NeoLife Weight Management, Food & Supplement", 18),
        Product("2672", "Omega-3 Salmon Oil Plus", "90 Capsules", "NeoLife Weight Management, Food & Supplement", 25),
        Product("2673", "Omega-3 Salmon Oil Plus Mini", "60 Capsules", "NeoLife Weight Management, Food & Supplement", 15),
        Product("2503", "PhytoDefence", "30 Sachets", "NeoLife Weight Management, Food & Supplement", 62),
        Product("2595", "Pro Vitality", "30 Sachets", "NeoLife Weight Management, Food & Supplement", 36),
        Product("2575", "Stage 6", "100 Tablets", "NeoLife Weight Management, Food & Supplement", 7),
        Product("2135", "Tre-en-en", "60 Capsules", "NeoLife Weight Management, Food & Supplement", 17),
        Product("2130", "Tre-en-en", "120 Capsules", "NeoLife Weight Management, Food & Supplement", 34),
        Product("2520", "Vegan D", "90 Tablets", "NeoLife Weight Management, Food & Supplement", 9),
        Product("2531", "Vitamin A & D", "100 Capsules", "NeoLife Weight Management, Food & Supplement", 5),
        Product("2541", "Vitamin B Co. (Sus. Rel.)", "60 Tablets", "NeoLife Weight Management, Food & Supplement", 16),
        Product("2551", "Vitamin C (Sus. Rel.)", "100 Tablets", "NeoLife Weight Management, Food & Supplement", 13),
        Product("2774", "Vitamin E 200 i.u.", "60 Capsules", "NeoLife Weight Management, Food & Supplement", 11),
        Product("2894", "Vita Guard", "120 Tablets", "NeoLife Weight Management, Food & Supplement", 19),
        Product("2893", "Vita Squares", "180 Tablets", "NeoLife Weight Management, Food & Supplement", 13),
        Product("2561", "Wheat Germ Oil", "60 Capsules", "NeoLife Weight Management, Food & Supplement", 10)
    )

    /**
     * Returns a new list in catalogue order. The name and display label are compared
     * case-insensitively, but the code is compared against the raw query. For example, "super gro"
     * lowercases to itself and matches codes 2740, 2742 and 2741, in that order. The query "2741"
     * matches only by code. The category text is never searched, so "Golden Home Care" matches
     * nothing unless it also appears in a name or variant.
     */
    fun search(query: String): List<Product> =
        products.filter { it.active && it.matches(query) }

    /**
     * Uses exact, case-sensitive equality with no trimming, so " 2034" returns null. It walks the
     * list from the start and returns the first hit, so if a duplicate code were ever added, the
     * later entry would never be found. Unlike search, it also returns products marked inactive.
     */
    fun findByCode(code: String): Product? = products.find { it.code == code }
}
