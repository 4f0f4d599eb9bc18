/*
 * Renders a scrollable registration form and sends its contents to the backend. Each input keeps
 * its value and error message in remembered Compose state, and editing a field clears only that
 * field's error. Pressing the primary button runs submit, which checks every field at once and,
 * only if none fail, launches a coroutine that calls AuthRepository.register. A successful result
 * that carries a user stores the session through SessionManager and then calls onRegisterSuccess.
 * Rejections and exceptions appear in a banner above the form, and the loading flag is reset in
 * every outcome.
 */
package com.talvizo.ui.screens.auth

import android.util.Patterns
import androidx.compose.foundation.background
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
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.talvizo.data.auth.SessionManager
import com.talvizo.data.repository.AuthRepository
import com.talvizo.ui.theme.textSecondary
import kotlinx.coroutines.launch

// Format de l'ID NeoLife : code pays (3 chiffres) + tiret + numéro (7 chiffres).
private val ID_PATTERN = Regex("^\\d{3}-\\d{7}$")

@Composable
fun RegisterScreen(
    onRegisterSuccess: () -> Unit,
    onGoToLogin: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    var nom by remember { mutableStateOf("") }
    var nomError by remember { mutableStateOf<String?>(null) }
    var prenom by remember { mutableStateOf("") }
    var prenomError by remember { mutableStateOf<String?>(null) }
    var email by remember { mutableStateOf("") }
    var emailError by remember { mutableStateOf<String?>(null) }
    var idNeolife by remember { mutableStateOf("") }
    var idError by remember { mutableStateOf<String?>(null) }
    var password by remember { mutableStateOf("") }
    var passwordError by remember { mutableStateOf<String?>(null) }
    var apiError by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(false) }

    // Assigns all five error messages before testing any of them, so one press reports every
    // invalid field instead of stopping at the first. For example, a blank nom together with the
    // password "abc" sets both nomError and passwordError, and the function returns without any
    // network call.
    fun submit() {
        nomError = if (nom.isBlank()) "Veuillez saisir votre nom" else null
        prenomError = if (prenom.isBlank()) "Veuillez saisir votre prénom" else null
        // matches() requires the whole raw string to fit the pattern, so a trailing space fails
        // here even though email is trimmed before it is sent.
        emailError = if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
            "Adresse email invalide" else null
        // The value must be exactly three digits, a hyphen and seven digits: "069-1234567" passes,
        // while "69-1234567" and "069-123456" fail. The value is sent untrimmed, so surrounding
        // spaces also fail.
        idError = if (!ID_PATTERN.matches(idNeolife))
            "Format attendu : code du pays + tiret + numéro (ex. 069-…)" else null
        // Only the length is checked: "12345" fails and "123456" passes.
        passwordError = if (password.length < 6) "6 caractères minimum" else null
        if (nomError != null || prenomError != null || emailError != null ||
            idError != null || passwordError != null
        ) return

        // Clearing apiError hides any banner left by a previous attempt. Setting loading is passed
        // to AuthPrimaryButton while the request runs.
        apiError = null
        loading = true
        // rememberCoroutineScope ties this coroutine to the composition, so it is cancelled if the
        // screen leaves composition.
        scope.launch {
            try {
                val result = AuthRepository().register(
                    nom = nom.trim(),
                    prenom = prenom.trim(),
                    email = email.trim(),
                    idNeolife = idNeolife,
                    password = password,
                )
                // Both the flag and a non-null user are required. A success result with a null
                // user falls to the else branch and shows result.error or the fallback text.
                if (result.success && result.user != null) {
                    // The session is saved before the callback, so the destination it opens can
                    // already read it.
                    SessionManager.saveSession(result.user)
                    onRegisterSuccess()
                } else {
                    apiError = result.error ?: "Inscription impossible"
                }
            } catch (e: Exception) {
                // Covers exceptions from both the repository call and the session save. The
                // fallback text is used when the exception has no message.
                apiError = "Échec : ${e.message ?: "erreur réseau"}"
            } finally {
                // Runs after success, rejection or exception alike, so the button never stays in
                // its loading state.
                loading = false
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState()),
    ) {
        AuthScreenScaffold(title = "Créer un compte")

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 32.dp),
        ) {
            // The banner and its spacer sit inside let, so no gap is left when there is no error.
            apiError?.let {
                AuthErrorBanner(message = it)
                Spacer(Modifier.height(16.dp))
            }

            // Each field gets weight 1f, so the two share the row width equally after the 12 dp
            // spacer.
            Row(modifier = Modifier.fillMaxWidth()) {
                AuthField(
                    value = nom,
                    onValueChange = { nom = it; nomError = null },
                    label = "Nom",
                    modifier = Modifier.weight(1f),
                    leadingIcon = Icons.Outlined.Person,
                    error = nomError,
                )
                Spacer(Modifier.width(12.dp))
                AuthField(
                    value = prenom,
                    onValueChange = { prenom = it; prenomError = null },
                    label = "Prénom",
                    modifier = Modifier.weight(1f),
                    leadingIcon = Icons.Outlined.Person,
                    error = prenomError,
                )
            }

            Spacer(Modifier.height(14.dp))
            AuthField(
                value = email,
                onValueChange = { email = it; emailError = null },
                label = "Adresse email",
                leadingIcon = Icons.Outlined.Email,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                error = emailError,
            )

            Spacer(Modifier.height(14.dp))
            AuthField(
                value = idNeolife,
                onValueChange = { idNeolife = it; idError = null },
                label = "ID NeoLife",
                leadingIcon = Icons.Outlined.Badge,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
                error = idError,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = "Saisissez le code de votre pays, puis le tiret et votre numéro distributeur.",
                style = MaterialTheme.typography.bodySmall,
                color = textSecondary,
                modifier = Modifier.padding(horizontal = 4.dp),
            )

            Spacer(Modifier.height(14.dp))
            AuthPasswordField(
                value = password,
                onValueChange = { password = it; passwordError = null },
                label = "Mot de passe",
                error = passwordError,
            )

            Spacer(Modifier.height(24.dp))
            // Passes a reference to the local submit function, so a click uses the current field
            // state.
            AuthPrimaryButton(
                text = "S'inscrire",
                loading = loading,
                onClick = ::submit,
            )
            Spacer(Modifier.height(20.dp))

            // Hands navigation to the caller without touching the form state.
            AuthFooter(
                lead = "Déjà inscrit ?",
                action = "Se connecter",
                onAction = onGoToLogin,
            )
        }
    }
}
