/*
 * Shows a Compose login form whose email, password, error and loading state live in remembered
 * variables inside this composable. On first composition a launched effect fills the fields from
 * CredentialStore when it returns a saved pair. The primary button runs submit, which checks both
 * fields for blank values and then calls AuthRepository.login in a coroutine tied to this
 * composition. A successful response with a user is saved through SessionManager, the stored
 * credentials are saved or cleared according to the checkbox, and onLoginSuccess is invoked. Any
 * other outcome puts a message in the error banner.
 */
package com.talvizo.ui.screens.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.talvizo.data.auth.CredentialStore
import com.talvizo.data.auth.SessionManager
import com.talvizo.data.repository.AuthRepository
import com.talvizo.ui.theme.greenPrimary
import com.talvizo.ui.theme.textSecondary
import kotlinx.coroutines.launch

/**
 * Navigation is left to the caller: this composable only invokes the three callbacks.
 */
@Composable
fun LoginScreen(onLoginSuccess: () -> Unit, onGoToRegister: () -> Unit, onGoToForgotPassword: () -> Unit) {
    // This scope is cancelled when LoginScreen leaves composition, and that also cancels a login
    // still in flight.
    val scope = rememberCoroutineScope()
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var emailError by remember { mutableStateOf<String?>(null) }
    var passwordError by remember { mutableStateOf<String?>(null) }
    var apiError by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(false) }
    // The box starts ticked, so a successful login stores the credentials unless the user unticks
    // it first.
    var rememberMe by remember { mutableStateOf(true) }
    val context = LocalContext.current

    // Prefill the fields with remembered credentials, if any
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once each time the screen enters composition; the pair is read
        // as first = email and second = password.
        val saved = CredentialStore.load(context)
        if (saved != null) {
            email = saved.first
            password = saved.second
        }
    }

    fun submit() {
        // Both fields are checked before returning, so an empty email and an empty password show
        // both messages at once. Whitespace-only input counts as blank.
        emailError = if (email.isBlank()) "Veuillez saisir votre email" else null
        passwordError = if (password.isBlank()) "Veuillez saisir votre mot de passe" else null
        if (emailError != null || passwordError != null) return
        // Clears the previous server message so an old banner does not stay up during the new
        // attempt.
        apiError = null
        loading = true
        scope.launch {
            // The finally block resets loading on success, on error response and on exception
            // alike.
            try {
                // The email is trimmed both here and when saved, but the password is sent and
                // stored exactly as typed.
                val response = AuthRepository().login(email.trim(), password)
                // A response with success true but a null user still falls to the error branch.
                if (response.success && response.user != null) {
                    SessionManager.saveSession(response.user)
                    if (rememberMe) CredentialStore.save(context, email.trim(), password)
                    else CredentialStore.clear(context)
                    // This runs after the session and credential writes, so whatever follows the
                    // callback already sees them.
                    onLoginSuccess()
                } else apiError = response.error ?: "Connexion impossible"
            } catch (e: Exception) {
                // Any exception becomes banner text; when it has no message, the fixed network
                // suffix is used instead.
                apiError = "Échec : ${e.message ?: "erreur réseau"}"
            } finally { loading = false }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        AuthScreenScaffold("Connexion")
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 32.dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            // The banner and its spacer are composed only while apiError is non-null.
            apiError?.let { msg -> AuthErrorBanner(message = msg); Spacer(Modifier.height(16.dp)) }
            AuthField(
                value = email,
                onValueChange = { email = it; emailError = null },
                label = "Adresse email", leadingIcon = Icons.Outlined.Email,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                error = emailError
            )
            Spacer(Modifier.height(14.dp))
            AuthPasswordField(
                value = password,
                onValueChange = { password = it; passwordError = null },
                label = "Mot de passe",
                error = passwordError
            )
            Spacer(Modifier.height(8.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Checkbox(
                    checked = rememberMe, onCheckedChange = { rememberMe = it },
                    colors = CheckboxDefaults.colors(checkedColor = greenPrimary)
                )
                Spacer(Modifier.width(8.dp))
                Text("Se souvenir de moi", modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium, color = textSecondary, fontWeight = FontWeight.Medium)
                // Libellé du bouton « Mot de passe oublié ? »
                TextButton(onClick = onGoToForgotPassword) {
                    Text(
                        "Mot de passe oublié ?",
                        color = greenPrimary,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            Spacer(Modifier.height(24.dp))
            // The loading flag is forwarded to the button for as long as the request is pending.
            AuthPrimaryButton(text = "Se connecter", loading = loading, onClick = { submit() })
            Spacer(Modifier.height(20.dp))
            AuthFooter(lead = "Pas encore de compte ?", action = "S'inscrire", onAction = onGoToRegister)
        }
    }
}
