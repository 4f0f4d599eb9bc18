/*
 * Defines a fixed set of outline icons as vector images on a 24 by 24 grid. Each icon property
 * passes a block of path commands to thinIcon, which runs the block on a new PathBuilder and wraps
 * the resulting nodes in one stroked, unfilled path. The `by lazy` delegate builds each image on
 * its first read and returns that same instance on later reads. Its default mode synchronizes that
 * first build. The lower-camel getters forward to the capitalised properties, so reading either
 * one triggers the same single build.
 */
package com.talvizo.ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp

/**
 * Every property is written as open strokes or closed subpaths. Each moveTo starts a new subpath,
 * so separate pieces are never joined by a line, and open ends get the round caps set in thinIcon.
 */
object ThinIcons {
    val Home: ImageVector by lazy {
        // The roof is an open peak from (3,11) through (12,4) to (21,11). The walls run from x=5
        // to x=19 and stop at y=10, so they never touch the roof. The door is 4 wide and 5 tall
        // and stands on the floor line at y=20.
        thinIcon("ThinIcons.Home") {
            moveTo(3f, 11f); lineTo(12f, 4f); lineTo(21f, 11f)
            moveTo(5f, 10f); verticalLineTo(20f); horizontalLineTo(19f); verticalLineTo(10f)
            moveTo(10f, 20f); verticalLineTo(15f); horizontalLineTo(14f); verticalLineTo(20f)
        }
    }

    val Ticket: ImageVector by lazy {
        thinIcon("ThinIcons.Ticket") {
            // The closed rectangle spans 18 by 10. The four ticks each stick out 1.4 beyond the
            // top or bottom edge, at x=8 and x=16.
            moveTo(3f, 7f); horizontalLineTo(21f); verticalLineTo(17f); horizontalLineTo(3f); close()
            moveTo(8f, 17f); verticalLineTo(18.4f)
            moveTo(16f, 17f); verticalLineTo(18.4f)
            moveTo(8f, 5.6f); verticalLineTo(7f)
            moveTo(16f, 5.6f); verticalLineTo(7f)
        }
    }

    val School: ImageVector by lazy {
        thinIcon("ThinIcons.School") {
            // The closed rhombus has its widest points at x=2 and x=22 and its peaks at y=4.5 and
            // y=14.5. The open arc below it dips to y=15.2. The stem ends at 17.6, which leaves a
            // 0.6 gap above the foot bar at 18.2.
            moveTo(2f, 9.5f)
            lineTo(12f, 4.5f)
            lineTo(22f, 9.5f)
            lineTo(12f, 14.5f)
            close()
            moveTo(6.8f, 11.6f)
            curveTo(6.8f, 13.5f, 9.1f, 15.2f, 12f, 15.2f)
            curveTo(14.9f, 15.2f, 17.2f, 13.5f, 17.2f, 11.6f)
            moveTo(12f, 14.6f)
            verticalLineTo(17.6f)
            moveTo(11f, 18.2f)
            horizontalLineTo(13f)
        }
    }

    val User: ImageVector by lazy {
        thinIcon("ThinIcons.User") {
            // The head is four cubic curves through (8,7.5), (12,3.8), (16,7.5) and (12,11). Its
            // top sits 3.7 above the side points and its bottom only 3.5 below, so the head is not
            // quite symmetric. The shoulders are one open arc from x=4.6 to x=19.4.
            moveTo(8f, 7.5f)
            curveTo(8f, 5.2f, 9.8f, 3.8f, 12f, 3.8f)
            curveTo(14.2f, 3.8f, 16f, 5.2f, 16f, 7.5f)
            curveTo(16f, 9.8f, 14.2f, 11f, 12f, 11f)
            curveTo(9.8f, 11f, 8f, 9.8f, 8f, 7.5f)
            close()
            moveTo(4.6f, 19.8f)
            curveTo(5.6f, 16.2f, 8.5f, 14.6f, 12f, 14.6f)
            curveTo(15.5f, 14.6f, 18.4f, 16.2f, 19.4f, 19.8f)
        }
    }

    val ShoppingBag: ImageVector by lazy {
        thinIcon("ThinIcons.ShoppingBag") {
            // The handle is an open arch from y=8.6 up to 3.9. The bag's two bottom corners are
            // rounded by curves about 0.8 in size. close() draws the left side from (5.2,18.8)
            // back up to (5.2,8.6).
            moveTo(8.6f, 8.6f)
            verticalLineTo(7.2f)
            curveTo(8.6f, 5.1f, 10.1f, 3.9f, 12f, 3.9f)
            curveTo(13.9f, 3.9f, 15.4f, 5.1f, 15.4f, 7.2f)
            verticalLineTo(8.6f)
            moveTo(5.2f, 8.6f)
            horizontalLineTo(18.8f)
            verticalLineTo(18.8f)
            curveTo(18.8f, 19.6f, 18.1f, 20.4f, 17.3f, 20.4f)
            horizontalLineTo(6.7f)
            curveTo(5.9f, 20.4f, 5.2f, 19.6f, 5.2f, 18.8f)
            close()
        }
    }

    val UserAdd: ImageVector by lazy {
        thinIcon("ThinIcons.UserAdd") {
            // The head is centred at x=10.7 rather than 12. The shoulder arc stops at (15.1,16.1)
            // instead of mirroring down. The plus sign is centred on (18.5,6), with arms 2.5 long
            // in each direction.
            moveTo(6.9f, 7.2f)
            curveTo(6.9f, 5.0f, 8.6f, 3.7f, 10.7f, 3.7f)
            curveTo(12.8f, 3.7f, 14.5f, 5.0f, 14.5f, 7.2f)
            curveTo(14.5f, 9.4f, 12.8f, 10.6f, 10.7f, 10.6f)
            curveTo(8.6f, 10.6f, 6.9f, 9.4f, 6.9f, 7.2f)
            close()
            moveTo(3.8f, 19.6f)
            curveTo(4.8f, 16.2f, 7.4f, 14.7f, 10.7f, 14.7f)
            curveTo(12.4f, 14.7f, 13.9f, 15.2f, 15.1f, 16.1f)
            moveTo(18.5f, 3.5f)
            verticalLineTo(8.5f)
            moveTo(16f, 6f)
            horizontalLineTo(21f)
        }
    }

    val Renew: ImageVector by lazy {
        thinIcon("ThinIcons.Renew") {
            // Two quarter arcs of radius 5.8 around (12,12) each end in a triangular arrowhead.
            // The moveTo to the arc's own end point starts a new subpath. Because of it, close()
            // returns to the arrow tip at (12,6.2); without it, close() would draw a line back to
            // the arc start at (6.2,12).
            moveTo(6.2f, 12f)
            curveTo(6.2f, 8.8f, 8.8f, 6.2f, 12f, 6.2f)
            moveTo(12f, 6.2f)
            lineTo(13.9f, 8.1f)
            lineTo(10.1f, 8.1f)
            close()
            moveTo(17.8f, 12f)
            curveTo(17.8f, 15.2f, 15.2f, 17.8f, 12f, 17.8f)
            moveTo(12f, 17.8f)
            lineTo(10.1f, 15.9f)
            lineTo(13.9f, 15.9f)
            close()
        }
    }

    val Repeat: ImageVector by lazy {
        thinIcon("ThinIcons.Repeat") {
            // This has the same structure as Renew. The arcs have radius 6.2 and the arrowheads
            // are 4 wide and 1.9 deep, where Renew's are 3.8 by 1.9.
            moveTo(5.8f, 12f)
            curveTo(5.8f, 8.6f, 8.6f, 5.8f, 12f, 5.8f)
            moveTo(12f, 5.8f)
            lineTo(14f, 7.7f)
            lineTo(10f, 7.7f)
            close()
            moveTo(18.2f, 12f)
            curveTo(18.2f, 15.4f, 15.4f, 18.2f, 12f, 18.2f)
            moveTo(12f, 18.2f)
            lineTo(10f, 16.3f)
            lineTo(14f, 16.3f)
            close()
        }
    }

    val Search: ImageVector by lazy {
        thinIcon("ThinIcons.Search") {
            // The lens is a closed loop centred on (10.8,10), spanning 10.4 across and 10.4 high.
            // The handle moves 4.7 along both axes, from (14.3,13.8) to (19,18.5), so it is a 45
            // degree line.
            moveTo(10.8f, 4.8f)
            curveTo(7.8f, 4.8f, 5.6f, 7f, 5.6f, 10f)
            curveTo(5.6f, 13f, 7.8f, 15.2f, 10.8f, 15.2f)
            curveTo(13.8f, 15.2f, 16f, 13f, 16f, 10f)
            curveTo(16f, 7f, 13.8f, 4.8f, 10.8f, 4.8f)
            close()
            moveTo(14.3f, 13.8f)
            lineTo(19f, 18.5f)
        }
    }

    val Notification: ImageVector by lazy {
        thinIcon("ThinIcons.Notification") {
            // The bell is one closed subpath. It has straight flared sides from y=10.3 to 13.6 and
            // a flat base at y=14.9. The clapper is a separate open arc from x=10.1 to 13.9 that
            // dips to y=18.6.
            moveTo(12f, 3.9f)
            curveTo(9.5f, 3.9f, 7.6f, 5.7f, 7.6f, 8.5f)
            verticalLineTo(10.3f)
            lineTo(6.1f, 13.6f)
            curveTo(5.9f, 14.2f, 6.3f, 14.9f, 7f, 14.9f)
            horizontalLineTo(17f)
            curveTo(17.7f, 14.9f, 18.1f, 14.2f, 17.9f, 13.6f)
            lineTo(16.4f, 10.3f)
            verticalLineTo(8.5f)
            curveTo(16.4f, 5.7f, 14.5f, 3.9f, 12f, 3.9f)
            close()
            moveTo(10.1f, 17.2f)
            curveTo(10.6f, 18.1f, 11.2f, 18.6f, 12f, 18.6f)
            curveTo(12.8f, 18.6f, 13.4f, 18.1f, 13.9f, 17.2f)
        }
    }

    val Apps: ImageVector by lazy {
        thinIcon("ThinIcons.Apps") {
            // Four 4.8 by 4.8 squares sit 10 apart on each axis, which leaves a 5.2 gap between
            // them.
            moveTo(4.6f, 4.6f); horizontalLineTo(9.4f); verticalLineTo(9.4f); horizontalLineTo(4.6f); close()
            moveTo(14.6f, 4.6f); horizontalLineTo(19.4f); verticalLineTo(9.4f); horizontalLineTo(14.6f); close()
            moveTo(4.6f, 14.6f); horizontalLineTo(9.4f); verticalLineTo(19.4f); horizontalLineTo(4.6f); close()
            moveTo(14.6f, 14.6f); horizontalLineTo(19.4f); verticalLineTo(19.4f); horizontalLineTo(14.6f); close()
        }
    }

    val ChevronDown: ImageVector by lazy {
        thinIcon("ThinIcons.ChevronDown") {
            // This is a single open polyline, so the point at (12,15.5) is drawn with the round
            // join.
            moveTo(5.5f, 9.2f)
            lineTo(12f, 15.5f)
            lineTo(18.5f, 9.2f)
        }
    }

    val Clock: ImageVector by lazy {
        thinIcon("ThinIcons.Clock") {
            // The face is a circle of radius 7.5 around (12,12), built from four cubic curves. The
            // hands run from (12,8) to the centre and then on to (15,14).
            moveTo(12f, 4.5f)
            curveTo(7.9f, 4.5f, 4.5f, 7.9f, 4.5f, 12f)
            curveTo(4.5f, 16.1f, 7.9f, 19.5f, 12f, 19.5f)
            curveTo(16.1f, 19.5f, 19.5f, 16.1f, 19.5f, 12f)
            curveTo(19.5f, 7.9f, 16.1f, 4.5f, 12f, 4.5f)
            close()
            moveTo(12f, 8f)
            verticalLineTo(12f)
            lineTo(15f, 14f)
        }
    }

    val Receipt: ImageVector by lazy {
        thinIcon("ThinIcons.Receipt") {
            // The bottom edge zigzags between y=18.7 and y=20.2 at x steps of 2.5 or 1.5. close()
            // then runs up the left side from (5.5,20.2). Of the three text lines, the last stops
            // at x=13 instead of 15.5.
            moveTo(5.5f, 3.8f)
            horizontalLineTo(18.5f)
            verticalLineTo(20.2f)
            lineTo(16f, 18.7f)
            lineTo(13.5f, 20.2f)
            lineTo(12f, 18.7f)
            lineTo(10.5f, 20.2f)
            lineTo(8f, 18.7f)
            lineTo(5.5f, 20.2f)
            close()
            moveTo(8.5f, 8f)
            horizontalLineTo(15.5f)
            moveTo(8.5f, 11.5f)
            horizontalLineTo(15.5f)
            moveTo(8.5f, 15f)
            horizontalLineTo(13f)
        }
    }

    val Building: ImageVector by lazy {
        thinIcon("ThinIcons.Building") {
            // The outline has top corners rounded by 1.4 and a square bottom at y=20.4. There are
            // four 2.5 by 2.5 windows. The door is 2 wide and its ends land on the outline's
            // bottom edge.
            moveTo(6f, 3.6f)
            horizontalLineTo(18f)
            curveTo(18.8f, 3.6f, 19.4f, 4.2f, 19.4f, 5f)
            verticalLineTo(20.4f)
            horizontalLineTo(4.6f)
            verticalLineTo(5f)
            curveTo(4.6f, 4.2f, 5.2f, 3.6f, 6f, 3.6f)
            close()
            moveTo(7.6f, 6.8f)
            horizontalLineTo(10.1f)
            verticalLineTo(9.3f)
            horizontalLineTo(7.6f)
            close()
            moveTo(13.9f, 6.8f)
            horizontalLineTo(16.4f)
            verticalLineTo(9.3f)
            horizontalLineTo(13.9f)
            close()
            moveTo(7.6f, 11.8f)
            horizontalLineTo(10.1f)
            verticalLineTo(14.3f)
            horizontalLineTo(7.6f)
            close()
            moveTo(13.9f, 11.8f)
            horizontalLineTo(16.4f)
            verticalLineTo(14.3f)
            horizontalLineTo(13.9f)
            close()
            moveTo(11f, 20.4f)
            verticalLineTo(16.2f)
            horizontalLineTo(13f)
            verticalLineTo(20.4f)
        }
    }

    val Folder: ImageVector by lazy {
        thinIcon("ThinIcons.Folder") {
            // The tab rises at the left, runs flat to x=8.9, then slopes down to (11,8), where the
            // body's top edge begins. Every corner of the body is rounded by 1.4.
            moveTo(3.6f, 7f)
            curveTo(3.6f, 6.2f, 4.2f, 5.6f, 5f, 5.6f)
            horizontalLineTo(8.9f)
            lineTo(11f, 8f)
            horizontalLineTo(19f)
            curveTo(19.8f, 8f, 20.4f, 8.6f, 20.4f, 9.4f)
            verticalLineTo(17.8f)
            curveTo(20.4f, 18.6f, 19.8f, 19.2f, 19f, 19.2f)
            horizontalLineTo(5f)
            curveTo(4.2f, 19.2f, 3.6f, 18.6f, 3.6f, 17.8f)
            close()
        }
    }

    val Trophy: ImageVector by lazy {
        thinIcon("ThinIcons.Trophy") {
            // The cup is closed and its bottom reaches y=14. The handles are open curves. The stem
            // runs from (12,14) to 17, crossing the bar drawn at y=14.9, and the foot bar spans
            // x=10 to x=14.
            moveTo(8.2f, 3.6f)
            horizontalLineTo(15.8f)
            verticalLineTo(9f)
            curveTo(15.8f, 12.1f, 14.1f, 14f, 12f, 14f)
            curveTo(9.9f, 14f, 8.2f, 12.1f, 8.2f, 9f)
            close()
            moveTo(8.2f, 5.6f)
            horizontalLineTo(5.6f)
            curveTo(5.2f, 5.6f, 5f, 6.1f, 5f, 6.9f)
            curveTo(5f, 9.7f, 6.8f, 10.8f, 8.2f, 10.9f)
            moveTo(15.8f, 5.6f)
            horizontalLineTo(18.4f)
            curveTo(18.8f, 5.6f, 19f, 6.1f, 19f, 6.9f)
            curveTo(19f, 9.7f, 17.2f, 10.8f, 15.8f, 10.9f)
            moveTo(8.2f, 14.9f)
            horizontalLineTo(15.8f)
            moveTo(12f, 14f)
            verticalLineTo(17f)
            moveTo(10f, 17f)
            horizontalLineTo(14f)
        }
    }

    val Dashboard: ImageVector by lazy {
        thinIcon("ThinIcons.Dashboard") {
            // This is the same layout as Apps, with 6.2 by 6.2 squares and a 2.8 gap.
            moveTo(4.4f, 4.4f)
            horizontalLineTo(10.6f)
            verticalLineTo(10.6f)
            horizontalLineTo(4.4f)
            close()
            moveTo(13.4f, 4.4f)
            horizontalLineTo(19.6f)
            verticalLineTo(10.6f)
            horizontalLineTo(13.4f)
            close()
            moveTo(4.4f, 13.4f)
            horizontalLineTo(10.6f)
            verticalLineTo(19.6f)
            horizontalLineTo(4.4f)
            close()
            moveTo(13.4f, 13.4f)
            horizontalLineTo(19.6f)
            verticalLineTo(19.6f)
            horizontalLineTo(13.4f)
            close()
        }
    }

    val shareOutline: ImageVector by lazy {
        thinIcon("ThinIcons.shareOutline") {
            // The shaft runs up from y=15 to the arrow tip at (12,3). The box is left open at the
            // top between x=8 and x=16, so the shaft passes through the gap.
            moveTo(12f, 15f); verticalLineTo(3f)
            moveTo(8f, 7f); lineTo(12f, 3f); lineTo(16f, 7f)
            moveTo(8f, 11f); horizontalLineTo(5f); verticalLineTo(21f); horizontalLineTo(19f); verticalLineTo(11f); horizontalLineTo(16f)
        }
    }

    // The screens read these under lower-camel names; each is the same instance as its capitalised twin.
    @get:JvmName("appsIcon") val apps: ImageVector get() = Apps
    @get:JvmName("chevronDownIcon") val chevronDown: ImageVector get() = ChevronDown
    @get:JvmName("clockIcon") val clock: ImageVector get() = Clock
    @get:JvmName("notificationIcon") val notification: ImageVector get() = Notification
    @get:JvmName("receiptIcon") val receipt: ImageVector get() = Receipt
    @get:JvmName("searchIcon") val search: ImageVector get() = Search
    @get:JvmName("ticketIcon") val ticket: ImageVector get() = Ticket
    @get:JvmName("userIcon") val user: ImageVector get() = User
    @get:JvmName("userAddIcon") val userAdd: ImageVector get() = UserAdd

    /** Builds a 24dp outline-only icon: black 1.2-wide stroke with round caps and joins, no fill. */
    private fun thinIcon(
        name: String,
        pathBuilder: PathBuilder.() -> Unit,
    ): ImageVector = ImageVector.Builder(
        name = name,
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    ).addPath(
        pathData = PathBuilder().apply(pathBuilder).nodes,
        fill = null,
        stroke = SolidColor(Color.Black),
        strokeLineWidth = 1.2f,
        strokeLineCap = StrokeCap.Round,
        strokeLineJoin = StrokeJoin.Round,
    ).build()
}
