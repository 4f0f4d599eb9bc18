/*
 * Defines the app's fixed palette as top-level opaque Color constants: a green scale for brand
 * accents and neutrals for backgrounds, text, dividers and borders. The theme's colour scheme
 * draws on several of them.
 */
package com.talvizo.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each value is a packed ARGB literal whose leading FF byte makes it fully opaque.
 */
val GreenPrimary = Color(0xFF16A34A)
val GreenDark = Color(0xFF15803D)
val GreenDarker = Color(0xFF0F6B33)
val GreenContainer = Color(0xFFDCFCE7)
val GreenBorder = Color(0xFFB3F0C8)

val Background = Color(0xFFF6F7F9)
val Surface = Color(0xFFFFFFFF)
val TextPrimary = Color(0xFF111827)
val TextSecondary = Color(0xFF6B7280)
val Divider = Color(0xFFEDF0F2)
val IconBorder = Color(0xFFE7E7E7)
val BottomBarBackground = Color(0xFFF3FBF6)

// The screens read these colours under lower-camel names; each is the colour of its twin above.
@get:JvmName("greenPrimaryAlias") val greenPrimary = GreenPrimary
/**
 * Each alias getter needs its own JVM name because otherwise it would compile to the same getter
 * name as its capitalised twin in this file class.
 */
@get:JvmName("greenContainerAlias") val greenContainer = GreenContainer
@get:JvmName("greenBorderAlias") val greenBorder = GreenBorder
@get:JvmName("textSecondaryAlias") val textSecondary = TextSecondary
@get:JvmName("iconBorderAlias") val iconBorder = IconBorder
val NBTeal = GreenDark
