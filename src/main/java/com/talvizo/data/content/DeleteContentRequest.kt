/*
 * Request body carrying only the id of content to delete.
 */
package com.talvizo.data.content

data class DeleteContentRequest(
    val id: Int,
)
