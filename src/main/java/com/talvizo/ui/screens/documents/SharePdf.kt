package com.talvizo.ui.screens.documents

import android.content.Context
import android.content.Intent
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Share the PDF bytes via the system share sheet. */
private suspend fun sharePdf(context: Context, state: PdfState) {
    // File work runs on the IO dispatcher.
    val uri = withContext(Dispatchers.IO) { shareableUri(state, context) }
    // Null means the file could not be prepared, so no chooser opens.
    if (uri == null) {
        Toast.makeText(context, "Échec du partage", Toast.LENGTH_SHORT).show()
        return
    }
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "application/pdf"
        putExtra(Intent.EXTRA_STREAM, uri)
        // Lets the receiving app read the URI without holding its own permission.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startActivity(Intent.createChooser(send, "Partager le document"))
}
