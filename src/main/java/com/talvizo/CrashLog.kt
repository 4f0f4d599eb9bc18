/*
 * Installs a process-wide handler for uncaught exceptions that formats each crash as a timestamp,
 * thread name and stack trace. It writes the entry to logcat and appends it to a text file in the
 * app's external files directory, then passes the throwable on to the handler that was the default
 * before. The stored handler lets repeated install calls detect that it is still the default.
 */
package com.talvizo

import android.content.Context
import android.util.Log
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CrashLog {
    private const val TAG = "NBCRASH"
    private var handler: Thread.UncaughtExceptionHandler? = null

    fun install(context: Context) {
        // onCreate runs again on each recreation: a handler of ours still in place is not wrapped again.
        if (handler != null && Thread.getDefaultUncaughtExceptionHandler() === handler) return
        // The application context is kept rather than the one passed in, so the lambda holds no
        // reference to an activity.
        val appContext = context.applicationContext
        // Captured before ours replaces it, so every crash is still handed on after logging.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()

        handler = Thread.UncaughtExceptionHandler { thread, throwable ->
            try {
                val writer = StringWriter()
                throwable.printStackTrace(PrintWriter(writer))
                // The pattern gives a day-first date with a 24-hour clock.
                val stamp = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRENCH).format(Date())
                val entry = "[$stamp]\nThread: ${thread.name}\n$writer\n"
                Log.e(TAG, entry)
                // This can be null when external storage is unavailable, in which case the entry
                // reaches logcat only.
                val externalDir = appContext.getExternalFilesDir(null)
                if (externalDir != null) {
                    val logFile = File(externalDir, "crash_log.txt")
                    logFile.appendText(entry)
                }
            } catch (e: Exception) {
                // Logging must never prevent the previous handler from running
            }
            previousHandler?.uncaughtException(thread, throwable)
        }.also(Thread::setDefaultUncaughtExceptionHandler)
    }
}
