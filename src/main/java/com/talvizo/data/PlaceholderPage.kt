package com.talvizo.data

import com.talvizo.ui.icons.IconSpec

/** Title and icon of a route that only shows a "coming soon" page. */
data class PlaceholderPage(
    val title: String,
    val icon: IconSpec
)
