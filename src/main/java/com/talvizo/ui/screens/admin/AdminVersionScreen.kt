/*
 * Lets an admin publish the app version to offer and shows the version currently on offer. On
 * entry, UpdateChecker.fetch loads the current offer. The four fields are plain text states,
 * parsed and validated only when the button is tapped. A valid form is sent through
 * AdminRepository.publishVersion. A null result counts as success and triggers a fresh fetch of
 * the current offer; any other result is shown in a toast and as the inline error.
 */
package com.talvizo.ui.screens.admin

import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.talvizo.data.auth.AdminSession
import com.talvizo.data.content.AdminRepository
import com.talvizo.data.remote.UpdateInfo
import com.talvizo.data.update.UpdateChecker
import com.talvizo.ui.theme.textSecondary
import kotlinx.coroutines.launch

/**
 * Publishes a version that check_update.php then offers; installs below the minimum code are
 * forced to update.
 */
@Composable
fun AdminVersionScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val versionCode = remember { mutableStateOf("") }
    val versionName = remember { mutableStateOf("") }
    val minVersionCode = remember { mutableStateOf("") }
    val apkUrl = remember { mutableStateOf("") }
    var current by remember { mutableStateOf<UpdateInfo?>(null) }
    var publishing by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Runs once, when the screen enters composition.
    LaunchedEffect(Unit) { current = UpdateChecker.fetch() }

    AdminScaffold(title = "Version de l'application", onBack = onBack) {
        // takeIf treats a returned offer with versionCode 0 or below the same as no offer at all.
        Text(
            current?.takeIf { it.versionCode > 0 }
                ?.let { "Version proposée : ${it.versionName} (code ${it.versionCode}, minimum ${it.minVersionCode})" }
                ?: "Aucune version publiée",
            style = MaterialTheme.typography.bodyMedium,
            color = textSecondary,
        )
        AdminField(versionCode, "Code de version", keyboardType = KeyboardType.Number)
        AdminField(versionName, "Nom de version (ex. 1.4.0)")
        AdminField(minVersionCode, "Code minimal (mise à jour obligatoire en dessous)", keyboardType = KeyboardType.Number)
        AdminField(apkUrl, "Lien de téléchargement de l'APK", keyboardType = KeyboardType.Uri)
        error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        Button(
            onClick = {
                val code = versionCode.value.trim().toIntOrNull()
                val minCode = minVersionCode.value.trim().ifBlank { "0" }.toIntOrNull()
                error = when {
                    // The rules are checked in order, and the first one that fails sets the
                    // message. A blank minimum becomes "0". For example, code 12 with minimum 15
                    // fails the second rule, while code 12 with a blank minimum passes it as 0.
                    code == null || code <= 0 -> "Veuillez saisir un code de version valide."
                    minCode == null || minCode < 0 || minCode > code -> "Le code minimal doit être compris entre 0 et le code de version."
                    // The name and link are only checked for blankness; the link's format is not
                    // checked before it is trimmed and sent.
                    versionName.value.isBlank() || apkUrl.value.isBlank() -> "Veuillez saisir le nom de version et le lien de l'APK."
                    else -> null
                }
                if (error != null || code == null || minCode == null) return@Button
                publishing = true
                scope.launch {
                    // The guard above returns when either value is null, so code and minCode are
                    // smart-cast to Int here.
                    val err = AdminRepository().publishVersion(
                        AdminSession.token.orEmpty(), code, versionName.value.trim(), minCode, apkUrl.value.trim(),
                    )
                    // publishing is reset before the result is reported, so the button comes back
                    // after both success and failure.
                    publishing = false
                    Toast.makeText(context, if (err == null) "Version publiée" else "Échec : $err", Toast.LENGTH_LONG).show()
                    // On success, the status line is refetched so it shows what the server now
                    // offers. On failure, the message stays under the fields until the next tap
                    // recomputes error.
                    if (err == null) current = UpdateChecker.fetch() else error = err
                }
            },
            enabled = !publishing,
            shape = RoundedCornerShape(14.dp),
            modifier = Modifier.fillMaxWidth().height(54.dp),
        ) { Text("Publier la version") }
    }
}
