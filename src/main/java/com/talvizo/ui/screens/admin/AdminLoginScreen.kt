/*
 * Collects an administrator email and password in remembered Compose state and checks that both
 * are non-blank before any request is made. It then calls AdminRepository.login in a coroutine
 * from rememberCoroutineScope. A non-blank token is stored through AdminSession.save, the password
 * is cleared and onLoginSuccess runs. A null or blank token shows an inline error instead. While
 * the request runs, the loading flag disables the button and replaces its label with a spinner.
 */
package com.talvizo.ui.screens.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.talvizo.data.auth.AdminSession
import com.talvizo.data.content.AdminRepository
import com.talvizo.ui.theme.textSecondary
import kotlinx.coroutines.launch

/** Admin sign-in: the token from admin_login.php is kept in AdminSession. */
@Composable
fun AdminLoginScreen(onBackClick: () -> Unit, onLoginSuccess: () -> Unit) {
    // This scope is cancelled when the screen leaves composition, which also cancels a login
    // request that is still running.
    val scope = rememberCoroutineScope()
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    // Null hides the message entirely. A non-null value is shown in the error colour just above
    // the button.
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(false) }

    AdminScaffold(title = "Espace administrateur", onBack = onBackClick) {
        Text(
            "Connectez-vous avec le compte administrateur pour gérer le contenu de l'application.",
            style = MaterialTheme.typography.bodyMedium,
            color = textSecondary,
        )
        // The email uses the shared AdminField, which writes straight into the state. The password
        // has its own field because AdminField takes no visual transformation, and the password
        // input needs masking.
        AdminField(email, "Email administrateur", keyboardType = KeyboardType.Email)
        OutlinedTextField(
            value = password.value,
            onValueChange = { password.value = it },
            label = { Text("Mot de passe") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            shape = RoundedCornerShape(12.dp),
            modifier = Modifier.fillMaxWidth(),
        )
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        Button(
            onClick = {
                if (email.value.isBlank() || password.value.isBlank()) {
                    // Blank input is rejected before any network call. return@Button leaves only
                    // the click lambda, so loading stays false and the button stays enabled.
                    error.value = "Veuillez saisir l'email et le mot de passe."
                    return@Button
                }
                error.value = null
                loading.value = true
                scope.launch {
                    // The email is trimmed but the password is sent exactly as typed, so leading
                    // or trailing spaces in the password count. Each attempt builds a new
                    // AdminRepository.
                    val token = AdminRepository().login(email.value.trim(), password.value)
                    // Loading is reset before the result is checked, so the button comes back on
                    // both the failure path and the success path.
                    loading.value = false
                    // A null token and a blank token are both treated as failure. One message
                    // covers both wrong credentials and an unreachable server, because this code
                    // cannot tell them apart.
                    if (token.isNullOrBlank()) {
                        error.value = "Identifiants incorrects ou serveur injoignable."
                    } else {
                        AdminSession.save(token)
                        // The token is saved first and the password cleared second, and only then
                        // does navigation happen.
                        password.value = ""
                        onLoginSuccess()
                    }
                }
            },
            enabled = !loading.value,
            shape = RoundedCornerShape(14.dp),
            modifier = Modifier.fillMaxWidth().height(54.dp),
        ) {
            // The 20 dp white spinner takes the label's place only while loading is true.
            if (loading.value) CircularProgressIndicator(color = Color.White, strokeWidth = 2.dp, modifier = Modifier.size(20.dp))
            else Text("Se connecter")
        }
    }
}
