package com.talvizo.data.content

/** Garde en mémoire le livre actuellement sélectionné. */
object SelectedLivre {
    /**
     * Shared mutable state, null until set, and not kept across process restarts.
     */
    var livre: Livre? = null
}
