/*
 * Wraps content in a MaterialTheme with one light colour scheme built from the palette, so
 * Material components inside take on the green brand colours.
 */
package com.talvizo.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * All five surface container levels resolve to plain Surface, so tonal container steps add no
 * tint.
 */
private val LightColors = lightColorScheme(
    primary = GreenPrimary,
    onPrimary = Color.White,
    primaryContainer = GreenContainer,
    onPrimaryContainer = GreenDarker,
    secondary = GreenPrimary,
    background = Background,
    onBackground = TextPrimary,
    surface = Surface,
    onSurface = TextPrimary,
    surfaceContainerLowest = Surface,
    surfaceContainerLow = Surface,
    surfaceContainer = Surface,
    surfaceContainerHigh = Surface,
    surfaceContainerHighest = Surface,
    outline = Divider,
    outlineVariant = Divider
)

/**
 * The scheme is always LightColors and does not follow the system dark-mode setting.
 */
@Composable
fun TalviZoTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = LightColors,
        typography = typography,
        content = content
    )
}
