package com.talvizo.data.remote

/**
 * The email arrives already trimmed by AuthRepository.requestPasswordReset.
 */
data class RequestPasswordResetRequest(
    val email: String
)
