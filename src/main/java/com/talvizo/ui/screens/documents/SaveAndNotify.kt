package com.talvizo.ui.screens.documents

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun saveAndNotify(
    context: Context,
    state: PdfState,
    saving: MutableState<Boolean>,
) {
    // Reading and saving happen on the IO dispatcher.
    val ok = withContext(Dispatchers.IO) { savePdfToDownloads(context, state) }
    // Reset on failure too, since savePdfToDownloads reports errors as false.
    saving.value = false
    Toast.makeText(
        context,
        if (ok) "Document enregistré dans Téléchargements" else "Échec de l'enregistrement",
        Toast.LENGTH_SHORT,
    ).show()
}
