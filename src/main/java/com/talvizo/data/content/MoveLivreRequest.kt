/*
 * Request body naming a book by id and a direction string.
 */
package com.talvizo.data.content

data class MoveLivreRequest(val id: Int, val direction: String)
