package com.talvizo.data.content

/** Garde en mémoire le document actuellement sélectionné. */
object SelectedDocument {
    /**
     * Shared mutable state, null until set, and not kept across process restarts.
     */
    var document: Document? = null
}
