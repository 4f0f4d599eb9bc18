/*
 * Shows the product catalogue through the auto-open document screen and sends a chosen document to
 * full-screen viewing. The document is passed through the shared SelectedDocument.document holder
 * rather than route arguments, so it is stored before the navigate call to pdf_viewer.
 */
package com.talvizo.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talvizo.data.content.SelectedDocument
import com.talvizo.ui.screens.documents.AutoOpenDocumentScreen

internal class CatalogueDestination(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        AutoOpenDocumentScreen(
            documentType = "catalogue",
            title = "Catalogue des produits",
            onBackClick = { navController.popBackStack() },
            onOpenFullscreen = { doc ->
                SelectedDocument.document = doc
                navController.navigate("pdf_viewer") {
                    // Removes the catalogue entry as well, so back from the viewer skips the
                    // catalogue and lands on the screen that was below it.
                    popUpTo("catalogue") { inclusive = true }
                }
            }
        )
    }
}

@Composable
internal fun AnimatedContentScope.catalogueScreen(navController: NavHostController) {
    CatalogueDestination(navController)(this, currentNavEntry())
}
