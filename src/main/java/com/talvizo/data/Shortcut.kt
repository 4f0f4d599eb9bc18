package com.talvizo.data

import com.talvizo.ui.icons.IconSpec

/**
 * A home-screen tile. It sets either route, opened inside the app, or url, opened in the browser.
 */
data class Shortcut(
    val title: String,
    val icon: IconSpec,
    val route: String? = null,
    val url: String? = null
)
