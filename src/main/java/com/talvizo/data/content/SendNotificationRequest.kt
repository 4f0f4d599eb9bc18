/*
 * Holds the titre and message strings of a notification to send.
 */
package com.talvizo.data.content

data class SendNotificationRequest(
    val titre: String,
    val message: String
)
