package com.talvizo.ui.screens.documents

import androidx.compose.foundation.pager.PagerState

/**
 * scrollToPage jumps without animation and suspends until the pager has moved.
 */
suspend fun scrollPagerToPage(pagerState: PagerState, target: Int) { pagerState.scrollToPage(target) }
