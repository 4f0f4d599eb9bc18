/*
 * Wraps the PDF viewer screen as a navigation destination whose back action pops the current
 * entry.
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talvizo.ui.screens.documents.PdfViewerScreen

internal class PdfViewerDestination(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The catalogue reaches this screen after storing the document in
        // SelectedDocument.document and removing its own entry, so back lands below the catalogue.
        PdfViewerScreen(
            onBackClick = { navController.popBackStack() }
        )
    }
}

@Composable
internal fun AnimatedContentScope.pdfViewerScreen(navController: NavHostController) {
    PdfViewerDestination(navController)(this, currentNavEntry())
}
