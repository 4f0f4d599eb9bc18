package com.talvizo.ui.screens.documents

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * Custom zoom/pan detector. The scale is kept between 1x and 5x, panning only
 * applies while zoomed in, and reaching the 1x boundary resets the view
 * (scale=1, no offset). Ends once no pointer is pressed anymore.
 */
internal suspend fun AwaitPointerEventScope.detectZoomAndPan(
    scale: MutableState<Float>,
    offsetX: MutableState<Float>,
    offsetY: MutableState<Float>
) {
    // requireUnconsumed = false lets the gesture start even if another handler already consumed
    // the down event.
    awaitFirstDown(requireUnconsumed = false)
    while (true) {
        val event = awaitPointerEvent()
        val zoomChange = event.calculateZoom()
        val panChange = event.calculatePan()
        // Uses the scale from before this event, so at 1x a plain drag is left unconsumed for
        // other handlers.
        val isPanning = scale.value > 1f
        if (zoomChange != 1f || (isPanning && panChange != Offset.Zero)) {
            event.changes.forEach { it.consume() }
            // E.g. 4x times 1.5 gives 6, clamped to 5; 1.2x times 0.8 gives 0.96, clamped to 1 and
            // reset.
            val newScale = (scale.value * zoomChange).coerceIn(1f, 5f)
            if (newScale > 1f) {
                scale.value = newScale
                offsetX.value = offsetX.value + panChange.x
                offsetY.value = offsetY.value + panChange.y
            } else {
                scale.value = 1f
                offsetX.value = 0f
                offsetY.value = 0f
            }
        }
        if (event.changes.all { !it.pressed }) break
    }
}
