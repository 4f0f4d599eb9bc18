/*
 * Builds the app's single navigation graph: a NavController drives a NavHost of string routes, and
 * a bottom bar is overlaid on top of it. The start route depends on the session's login state.
 * That state lives in one MutableState passed to the login, register and account screens, so when
 * they change it this composable recomposes. A one-shot effect checks for an app update, and if
 * the policy marks it forced, it shows a dialog that cannot be dismissed and hides the bottom bar.
 */
package com.talvizo.navigation

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.talvizo.data.MockData
import com.talvizo.data.auth.SessionManager
import com.talvizo.data.update.AppUpdatePolicy
import com.talvizo.data.update.AppUpdateState
import com.talvizo.data.update.UpdateChecker
import com.talvizo.ui.components.BottomBar
import com.talvizo.ui.theme.NBTeal

@Composable
fun TalviZoNavHost() {
    val navController = rememberNavController()
    // Reading the back stack as state makes currentRoute observable, so bottom bar visibility and
    // the highlighted tab recompute after each navigation; for routes with arguments this is the
    // pattern, such as "paiement_form/{country}", not the filled-in path.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route

    // remember reads SessionManager only on first composition; later login or logout must write
    // this state object, or the start destination and bottom bar will not react.
    val isLoggedIn = remember { mutableStateOf(SessionManager.isLoggedIn()) }

    // Vérification de mise à jour obligatoire (dialog bloquant si forced)
    val context = LocalContext.current
    // Null means no blocking update is pending, which covers no fetched info, no newer version and
    // any update that is not forced.
    val updateState = remember { mutableStateOf<AppUpdateState?>(null) }
    // Keyed on Unit, the fetch runs once when this composable enters composition, not on each
    // recomposition; writing the result into updateState recomposes and shows the dialog.
    LaunchedEffect(Unit) {
        val info = UpdateChecker.fetch()
        // takeIf keeps only forced states: an evaluation returning a state with forced = false, or
        // null, leaves updateState null and nothing is shown.
        updateState.value = AppUpdatePolicy.evaluate(info, UpdateChecker.currentVersionCode(context))
            .takeIf { it?.forced == true }
    }
    // The empty dismiss callback and the disabled back and outside dismissal leave the button as
    // the only action, so the dialog stays until updateState changes; runCatching swallows a
    // startActivity failure, such as no app able to open the URL, and the dialog simply remains.
    updateState.value?.let { stateVal ->
        AlertDialog(
            onDismissRequest = { /* bloqué */ },
            icon = { Icon(Icons.Default.SystemUpdate, contentDescription = null, tint = NBTeal) },
            title = { Text("Mise à jour requise", color = NBTeal, fontWeight = FontWeight.Bold) },
            text = { Text("La version ${stateVal.info.versionName} de l'application est disponible et doit être installée pour continuer.") },
            confirmButton = {
                Button(
                    onClick = {
                        runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(stateVal.info.apkUrl))) }
                    }
                ) { Text("Mettre à jour", fontWeight = FontWeight.Bold) }
            },
            properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
        )
    }

    // The bar shows only for a logged-in user, off the login and register routes, and while no
    // forced update is pending.
    val showBottomBar = isLoggedIn.value &&
        currentRoute != "login" &&
        currentRoute != "register" &&
        updateState.value == null

    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // Logged-out users start on login, logged-in users on home.
            NavHost(
                navController = navController,
                startDestination = if (isLoggedIn.value) "home" else "login",
                modifier = Modifier.fillMaxSize()
            ) {
                composable("login") { loginScreen(navController, isLoggedIn) }
                composable("forgot_password") { forgotPasswordScreen(navController) }
                composable("register") { registerScreen(navController, isLoggedIn) }

                composable("home") { homeScreen(navController) }
                composable("tickets") { ticketsScreen(navController) }
                composable("academie") { academieScreen(navController) }
                composable("commandes") { commandesScreen(navController) }
                composable("ordonnance") { ordonnanceScreen(navController) }
                composable("paiement") { paiementScreen(navController) }

                // Navigating to "paiement_form/X" matches this pattern and sets the string
                // argument country to X.
                composable("paiement_form/{country}", arguments = listOf(navArgument("country") { type = NavType.StringType })) {
                    paiementFormScreen(navController)
                }

                composable("inscription") { inscriptionScreen(navController) }
                composable("compte") { compteScreen(navController, isLoggedIn) }

                composable("liste_prix") { listePrixScreen(navController) }
                composable("localisations_neolife") { localisationsNeolifeScreen(navController) }
                composable("localisation_detail/{countryCode}", arguments = listOf(navArgument("countryCode") { type = NavType.StringType })) { localisationDetailScreen(navController) }
                // This is the only screen here that also receives the composition's context; id is
                // declared as an integer argument.
                composable("announcement_detail/{id}", arguments = listOf(navArgument("id") { type = NavType.IntType })) { announcementDetailScreen(context, navController) }
                composable("demarrer") { demarrerScreen(navController) }
                composable("catalogue") { catalogueScreen(navController) }
                composable("pdf_viewer") { pdfViewerScreen(navController) }
                composable("livres_numeriques") { livresNumeriquesScreen(navController) }
                composable("livre_reader") { livreReaderScreen(navController) }
                composable("notifications") { notificationsScreen(navController) }

                // Admin
                composable("admin_login") { adminLoginScreen(navController) }
                composable("admin_panel") { adminPanelScreen(navController) }
                composable("admin_content") { adminContentScreen(navController) }
                composable("admin_version") { adminVersionScreen(navController) }
                composable("admin_stats") { adminStatsScreen(navController) }
                composable("admin_users") { adminUsersScreen(navController) }
                composable("admin_user_detail/{userId}", arguments = listOf(navArgument("userId") { type = NavType.StringType })) { adminUserDetailScreen(navController) }

                // Each pair is a route and its page, and each route gets a generic placeholder
                // screen.
                MockData.placeholderPages.forEach { (route, page) ->
                    composable(route) { placeholderScreen(page, navController) }
                }
            }

            if (showBottomBar) {
                Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth()) {
                    // BottomBar gets the current route to mark the active tab and calls back with
                    // the route of the tab tapped.
                    BottomBar(currentRoute = currentRoute) { route ->
                        navController.navigate(route) {
                            // Popping to the start destination keeps the stack one tab deep: going
                            // from home to tickets and then to commandes leaves home then
                            // commandes, with tickets' stack saved.
                            popUpTo(navController.graph.findStartDestination().id) {
                                saveState = true
                            }
                            // launchSingleTop stops a re-tapped current tab from pushing a
                            // duplicate, and restoreState brings back the state saved when that
                            // tab was popped.
                            launchSingleTop = true
                            restoreState = true
                        }
                    }
                }
            }
        }
    }
}
