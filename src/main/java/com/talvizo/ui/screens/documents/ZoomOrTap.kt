package com.talvizo.ui.screens.documents

import android.graphics.Bitmap

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

import com.talvizo.data.content.PdfLinkTarget

suspend fun AwaitPointerEventScope.zoomOrTap(tapSlop: Float, onLinkTap: (PdfLinkTarget) -> Unit, scale: MutableState<Float>, offsetX: MutableState<Float>, offsetY: MutableState<Float>, links: List<PdfLinkTarget>, bitmap: Bitmap, renderScale: Float, viewWidth: MutableState<Int>, viewHeight: MutableState<Int>) {
        // requireUnconsumed = false lets the gesture start even if another handler consumed the
        // down.
        val down = awaitFirstDown(requireUnconsumed = false)
        var lastPosition = down.position
        // Stays a tap only while the pointer neither zooms, pans a zoomed page nor moves past the slop
        var isTap = true
        var event = awaitPointerEvent()
        while (true) {
            event.changes.firstOrNull()?.let { lastPosition = it.position }
            val zoomChange = event.calculateZoom()
            val panChange = event.calculatePan()
            val atRest = scale.value <= 1f
            // Pan counts only when zoomed in; at scale 1 a drag stays unconsumed for other
            // handlers.
            if (zoomChange != 1f || (!atRest && panChange != Offset.Zero)) {
                isTap = false
                event.changes.forEach { it.consume() }
                // Scale stays within 1..5, e.g. 4 × 1.5 gives 5.
                val newScale = (scale.value * zoomChange).coerceIn(1f, 5f)
                if (newScale > 1f) {
                    scale.value = newScale
                    offsetX.value = offsetX.value + panChange.x
                    offsetY.value = offsetY.value + panChange.y
                } else {
                    // Back at scale 1, offsets reset so the page is recentred.
                    scale.value = 1f; offsetX.value = 0f; offsetY.value = 0f
                }
            } else if ((lastPosition - down.position).getDistance() > tapSlop) {
                isTap = false
            }
            // The gesture ends only when every pointer has lifted.
            if (event.changes.any { it.pressed }) {
                event = awaitPointerEvent()
            } else {
                // The 1.01 margin allows float drift, so links stay tappable after zooming back
                // out.
                if (isTap && scale.value <= 1.01f) {
                    val target = hitTest(links, bitmap, renderScale, viewWidth, viewHeight, scale, offsetX, offsetY, lastPosition.x, lastPosition.y)
                    target?.let(onLinkTap)
                }
                return
            }
        }
    }
