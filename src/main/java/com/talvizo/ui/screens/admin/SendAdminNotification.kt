package com.talvizo.ui.screens.admin

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.talvizo.data.content.AdminRepository

internal suspend fun sendAdminNotification(
    repository: AdminRepository,
    token: String?,
    context: Context,
    notifTitre: MutableState<String>,
    notifMessage: MutableState<String>,
    sending: MutableState<Boolean>,
) {
    // A null token is sent as an empty string. A null return means success, and any other value is
    // shown as the error text.
    val err = repository.sendNotification(token.orEmpty(), notifTitre.value.trim(), notifMessage.value.trim())
    sending.value = false
    Toast.makeText(
        context,
        if (err == null) "Notification envoyée" else "Échec de l'envoi : $err",
        Toast.LENGTH_LONG,
    ).show()
    // The fields are cleared only on success, so a failed message can be resent without retyping
    // it.
    if (err == null) {
        notifTitre.value = ""
        notifMessage.value = ""
    }
}
