/*
 * Runs in the background to fetch notifications newer than the last seen id and since the install
 * timestamp. It posts only the one with the highest id, then stores that id for the next run.
 */
package com.talvizo.data.notifications

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.talvizo.data.remote.ApiClient

/** Vérifie les nouvelles notifications et affiche la plus récente. */
class NotificationWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        return try {
            val lastId = NotificationPrefs.lastSeenId(applicationContext)
            val sinceDate = NotificationPrefs.installTimestamp(applicationContext)

            val response = ApiClient.service.getNotifications(lastId, sinceDate)
            // A null or empty list leaves newest null, so nothing is shown and the stored id stays
            // as it was.
            val newest = response.notifications?.maxByOrNull { it.id }

            if (newest != null) {
                NotificationHelper.show(applicationContext, newest)
                NotificationPrefs.setLastSeenId(applicationContext, newest.id)
            }
            Result.success()
        } catch (e: Exception) {
            // Any exception asks WorkManager to retry later, and lastSeenId is not updated.
            Result.retry()
        }
    }
}
