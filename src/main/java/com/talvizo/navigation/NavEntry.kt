package com.talvizo.navigation

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavBackStackEntry

/**
 * The back-stack entry of the destination being composed: NavHost provides each destination's
 * entry as its lifecycle owner, so the route functions need no entry parameter.
 */
@Composable
internal fun currentNavEntry(): NavBackStackEntry = LocalLifecycleOwner.current as NavBackStackEntry
