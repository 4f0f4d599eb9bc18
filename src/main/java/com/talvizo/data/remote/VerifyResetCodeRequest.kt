/*
 * Body sent to check a reset code; AuthRepository trims both fields before building it.
 */
package com.talvizo.data.remote

data class VerifyResetCodeRequest(
    val email: String,
    val code: String
)
