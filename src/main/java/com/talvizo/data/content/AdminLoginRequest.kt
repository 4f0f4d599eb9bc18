/*
 * Request body carrying the admin email and mot_de_passe for login.
 */
package com.talvizo.data.content

data class AdminLoginRequest(
    val email: String,
    val mot_de_passe: String
)
