/*
 * Wraps the remote account calls (registration, login, and the password-reset request, code check
 * and reset) so that none of them throws to its caller. Each method first checks
 * ApiConfig.isConfigured(). When that is false, it returns a failed response with a fixed message
 * and makes no network call. Otherwise it builds the request, awaits ApiClient.service, and turns
 * any Exception into a failed response carrying the text from ApiErrors.readable. The class keeps
 * no state, so calls do not affect one another.
 */
package com.talvizo.data.repository

import com.talvizo.data.remote.ApiClient
import com.talvizo.data.remote.ApiConfig
import com.talvizo.data.remote.ApiErrors
import com.talvizo.data.remote.AuthResponse
import com.talvizo.data.remote.LoginRequest
import com.talvizo.data.remote.PasswordResetResponse
import com.talvizo.data.remote.RegisterRequest
import com.talvizo.data.remote.RequestPasswordResetRequest
import com.talvizo.data.remote.ResetPasswordRequest
import com.talvizo.data.remote.VerifyResetCodeRequest

class AuthRepository {

    suspend fun register(
        nom: String,
        prenom: String,
        email: String,
        idNeolife: String,
        password: String
    ): AuthResponse {
        // Short-circuits before building the request, so a build without API settings gets a
        // failed AuthResponse rather than an exception.
        if (!ApiConfig.isConfigured()) {
            return AuthResponse(false, null, "API non configurée (secrets.properties)")
        }
        return try {
            ApiClient.service.register(RegisterRequest(nom, prenom, email, idNeolife, password))
        } catch (e: Exception) {
            // Catching here means callers only inspect the returned response; the readable message
            // takes the place of the server's error field.
            AuthResponse(false, null, ApiErrors.readable(e))
        }
    }

    /**
     * Unlike the three reset methods, login and register send the email exactly as given, without
     * trimming.
     */
    suspend fun login(email: String, motDePasse: String): AuthResponse {
        if (!ApiConfig.isConfigured()) {
            return AuthResponse(false, null, "API non configurée (secrets.properties)")
        }
        return try {
            ApiClient.service.login(LoginRequest(email, motDePasse))
        } catch (e: Exception) {
            AuthResponse(false, null, ApiErrors.readable(e))
        }
    }

    suspend fun requestPasswordReset(email: String): PasswordResetResponse {
        if (!ApiConfig.isConfigured()) {
            return PasswordResetResponse(false, "API non configurée (secrets.properties)")
        }
        return try {
            ApiClient.service.requestPasswordReset(RequestPasswordResetRequest(email.trim()))
        } catch (e: Exception) {
            PasswordResetResponse(false, ApiErrors.readable(e))
        }
    }

    suspend fun verifyResetCode(email: String, code: String): PasswordResetResponse {
        if (!ApiConfig.isConfigured()) {
            return PasswordResetResponse(false, "API non configurée (secrets.properties)")
        }
        return try {
            // Named arguments keep email and code from being swapped, since both are plain
            // Strings.
            ApiClient.service.verifyResetCode(VerifyResetCodeRequest(email = email.trim(), code = code.trim()))
        } catch (e: Exception) {
            PasswordResetResponse(false, ApiErrors.readable(e))
        }
    }

    suspend fun resetPassword(email: String, code: String, newPassword: String): PasswordResetResponse {
        if (!ApiConfig.isConfigured()) {
            return PasswordResetResponse(false, "API non configurée (secrets.properties)")
        }
        return try {
            ApiClient.service.resetPassword(
                ResetPasswordRequest(
                    email = email.trim(),
                    code = code.trim(),
                    motDePasse = newPassword
                )
            )
        } catch (e: Exception) {
            PasswordResetResponse(false, ApiErrors.readable(e))
        }
    }
}
