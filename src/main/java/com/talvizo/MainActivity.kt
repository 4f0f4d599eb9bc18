/*
 * Entry activity that, on every creation, initialises the session, admin, notification-preference,
 * crash-log and PDF components with the application context. It then makes the system bars
 * edge-to-edge, asks for notification permission, schedules notification work and records an app
 * open. All of this runs before setContent hands the screen to MainNavigation.
 */
package com.talvizo

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.talvizo.data.auth.AdminSession
import com.talvizo.data.auth.SessionManager
import com.talvizo.data.notifications.NotificationPrefs
import com.talvizo.data.notifications.NotificationWorker
import com.talvizo.data.usage.UsageTracker
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import java.util.concurrent.TimeUnit

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SessionManager.init(applicationContext)
        AdminSession.init(applicationContext)
        NotificationPrefs.ensureInstallTimestamp(applicationContext)
        // onCreate runs again on recreation, so this call repeats; CrashLog's own guard stops it
        // from stacking wrappers.
        CrashLog.install(applicationContext)
        PDFBoxResourceLoader.init(applicationContext)
        // Both styles are light, which keeps dark bar icons; the status bar is transparent and the
        // navigation bar is white in light and dark mode alike.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.light(
                scrim = Color.TRANSPARENT,
                darkScrim = Color.TRANSPARENT
            ),
            navigationBarStyle = SystemBarStyle.light(
                scrim = Color.WHITE,
                darkScrim = Color.WHITE
            )
        )

        requestNotificationPermission()
        scheduleNotifications()
        // Recorded on every onCreate, so recreations such as a rotation are counted too.
        UsageTracker.track("app_open")

        setContent {
            MainNavigation()
        }
    }

    private fun requestNotificationPermission() {
        // Notification posting is a runtime permission only from API 33; earlier versions grant it
        // at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
            ) {
                // The request is asynchronous, so scheduling below goes ahead whatever the user
                // answers.
                requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1001)
            }
        }
    }

    private fun scheduleNotifications() {
        val workManager = WorkManager.getInstance(this)
        // Fifteen minutes is the shortest period WorkManager allows.
        val periodic = PeriodicWorkRequest.Builder(NotificationWorker::class.java, 15, TimeUnit.MINUTES)
            .build()
        // With UPDATE, re-enqueuing on each creation updates the existing periodic work instead of
        // cancelling and restarting it.
        workManager.enqueueUniquePeriodicWork(
            "talvizo_notifications",
            ExistingPeriodicWorkPolicy.UPDATE,
            periodic
        )
        // KEEP enqueues this run only when no unfinished work with that name exists, so repeated
        // creations do not pile up immediate runs.
        val initial = OneTimeWorkRequest.Builder(NotificationWorker::class.java).build()
        workManager.enqueueUniqueWork(
            "talvizo_notifications_immediate",
            ExistingWorkPolicy.KEEP,
            initial
        )
    }
}
