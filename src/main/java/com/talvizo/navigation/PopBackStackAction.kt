/*
 * Wraps a pop of the controller's back stack in a suspend callable object.
 */
package com.talvizo.navigation

import androidx.navigation.NavHostController

private class PopBackStackAction(private val navController: NavHostController) {
    suspend operator fun invoke() {
        navController.popBackStack()
    }
}
