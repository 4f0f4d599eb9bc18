/*
 * Shows a modal bottom sheet confirming that a download succeeded, with a check icon, a title, a
 * message and two actions. It holds no state of its own, so it stays on screen until the caller
 * stops composing it, which it is meant to do once onDismiss fires. Every way of leaving the sheet
 * ends in onDismiss, and only the primary button also calls onOpen.
 */
package com.talvizo.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.talvizo.ui.theme.greenPrimary
import com.talvizo.ui.theme.textSecondary

/**
 * The caller supplies both callbacks. onOpen carries the open action, and onDismiss must hide the
 * sheet, because nothing here removes it.
 */
@Composable
fun DownloadSuccessSheet(
    onOpen: () -> Unit,
    onDismiss: () -> Unit
) {
    // Swiping the sheet down or tapping outside it also goes through onDismiss, just like the
    // close button.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        // The two padding calls stack, giving 24dp on each side and 32dp below the last button.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.0.dp)
                .padding(bottom = 32.0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The null contentDescription leaves the icon silent for screen readers, since the
            // title below carries the same meaning.
            Icon(
                imageVector = Icons.Outlined.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(56.0.dp),
                tint = greenPrimary
            )

            Spacer(modifier = Modifier.height(12.0.dp))

            Text(
                text = "Téléchargement réussi",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall
            )

            Spacer(modifier = Modifier.height(8.0.dp))

            Text(
                text = "Votre fichier a bien été enregistré dans vos téléchargements.",
                color = textSecondary,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )

            Spacer(modifier = Modifier.height(24.0.dp))

            // Calls onOpen before onDismiss, so the open action starts while the sheet
            // is still shown. Both buttons end by calling onDismiss.
            Button(
                onClick = {
                    onOpen()
                    onDismiss()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.0.dp),
                shape = RoundedCornerShape(14.0.dp)
            ) {
                Text("Ouvrir l'emplacement")
            }

            Spacer(modifier = Modifier.height(10.0.dp))

            // Closing through this button skips onOpen and only dismisses.
            TextButton(onClick = onDismiss) {
                Text("Fermer")
            }
        }
    }
}
