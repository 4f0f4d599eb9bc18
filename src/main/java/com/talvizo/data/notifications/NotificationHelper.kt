/*
 * Posts one high-priority notification from an AppNotification; tapping it opens MainActivity.
 * show checks the permission first, then ensureChannel must run so that CHANNEL_ID exists before
 * the builder uses it. The notification id serves as both the PendingIntent request code and the
 * notify id, so reposting the same id replaces the earlier notification.
 */
package com.talvizo.data.notifications

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.talvizo.MainActivity
import com.talvizo.R
import com.talvizo.data.content.AppNotification

object NotificationHelper {

    private const val CHANNEL_ID = "talvizo_annonces"

    fun show(context: Context, notification: AppNotification) {
        // Vérifier la permission sur Android 13+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Without POST_NOTIFICATIONS granted, the method returns silently: nothing is posted
            // and the caller gets no signal.
            if (ContextCompat.checkSelfPermission(
                    context, Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED) return
        }

        ensureChannel(context)

        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // The id as request code keeps one intent per notification, and FLAG_UPDATE_CURRENT
        // refreshes an existing intent with the same id.
        val pending = PendingIntent.getActivity(
            context, notification.id, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(notification.titre)
            .setContentText(notification.message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(notification.message))
            .setAutoCancel(true)
            .setContentIntent(pending)
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        NotificationManagerCompat.from(context).notify(notification.id, builder.build())
    }

    private fun ensureChannel(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only when absent, so a later change to its name or importance
        // here never reaches devices that already have it.
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    "Annonces TalviZo",
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
        }
    }
}
