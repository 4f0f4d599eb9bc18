/*
 * Draws a Material3 Icon from either a vector image or a drawable resource, picked by the IconSpec
 * variant given to AppIcon, with the same description, modifier and tint passed on in both cases.
 */
package com.talvizo.ui.icons

import androidx.annotation.DrawableRes
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource

// Small helper so icons can be either an `ImageVector` or an arbitrary
// drawable from `res/drawable`.
sealed interface IconSpec {
    data class Vector(val imageVector: ImageVector) : IconSpec
    data class Drawable(@DrawableRes val resId: Int) : IconSpec
}

/**
 * With the default Color.Unspecified tint, Icon applies no color filter, so images keep their own
 * colors.
 */
@Composable
fun AppIcon(
    icon: IconSpec,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = Color.Unspecified,
) {
    // Because IconSpec is sealed, this when needs no else branch, and a new variant fails to
    // compile until it is handled here.
    when (icon) {
        is IconSpec.Vector -> Icon(
            imageVector = icon.imageVector,
            contentDescription = contentDescription,
            modifier = modifier,
            tint = tint,
        )
        is IconSpec.Drawable -> Icon(
            painter = painterResource(icon.resId),
            contentDescription = contentDescription,
            modifier = modifier,
            tint = tint,
        )
    }
}
