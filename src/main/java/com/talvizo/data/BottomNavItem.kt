/*
 * One bottom-bar entry: its label, icon and the route it opens.
 */
package com.talvizo.data

import com.talvizo.ui.icons.IconSpec

data class BottomNavItem(
    val title: String,
    val icon: IconSpec,
    val route: String
)
