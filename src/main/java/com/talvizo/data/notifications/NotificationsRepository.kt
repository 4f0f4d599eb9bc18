/*
 * Wraps the notifications endpoint so callers always receive a list. An unsuccessful response, a
 * null list or any exception all give an empty list.
 */
package com.talvizo.data.notifications

import com.talvizo.data.content.AppNotification
import com.talvizo.data.remote.ApiClient

/** Récupère les notifications (nouvelles depuis le serveur). */
class NotificationsRepository {

    suspend fun fetchNew(since: Int, sinceDate: Long): List<AppNotification> {
        return try {
            val response = ApiClient.service.getNotifications(since, sinceDate)
            if (response.success) response.notifications ?: emptyList() else emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * 0 is also the default that lastSeenId returns when nothing is stored.
     */
    suspend fun fetchLatest(sinceDate: Long): List<AppNotification> {
        // Depuis l'id 0
        return fetchNew(0, sinceDate)
    }
}
