package com.talvizo.data.inscription

/**
 * Kits proposés au client avec leur code et leur libellé.
 */
enum class Kit(val code: String, val label: String) {
    /**
     * Look kits up by code, not by enum name: TREENEN's code does not follow its name.
     */
    GOLDEN("KIT-GOLDEN", "Kit Golden"),
    PROVITALITY("KIT-PROVITALITY", "Kit ProVitality"),
    TREENEN("KIT-TRE-EN-EN", "Kit TRE-EN-EN")
}
