package com.talvizo.ui.screens.admin

import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddPhotoAlternate
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.ChangeImageLabel(pendingImageUri: MutableState<Uri?>) {
    // The icon has a null content description because the text beside it carries the meaning.
    Icon(Icons.Outlined.AddPhotoAlternate, null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(6.dp))
    // Once an image is picked, the label offers to replace it. Otherwise it marks the cover as
    // optional.
    Text(
        if (pendingImageUri.value != null) "Changer l'image"
        else "Choisir l'image de couverture (optionnel)",
    )
}
