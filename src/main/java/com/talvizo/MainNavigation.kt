package com.talvizo

import androidx.compose.runtime.Composable
import com.talvizo.navigation.TalviZoNavHost
import com.talvizo.ui.theme.TalviZoTheme

/** Root of the activity's content: the app theme around the navigation host. */
@Composable
fun MainNavigation() {
    TalviZoTheme {
        TalviZoNavHost()
    }
}
