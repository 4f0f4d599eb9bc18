/*
 * Drives a three-step password reset in one composable: the user enters an email to get a code,
 * enters the six-digit code to verify it, then picks a new password. The current step, the form
 * fields, a single error message, a loading flag and a done flag are remembered Compose state, so
 * each change recomposes the matching branch of the when block. Each step checks its input locally
 * before launching a coroutine on AuthRepository. The calls run in the order requestPasswordReset,
 * verifyResetCode, resetPassword, and the later calls reuse the email and code entered earlier.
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Code
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.talvizo.data.repository.AuthRepository
import com.talvizo.ui.theme.greenPrimary
import com.talvizo.ui.theme.textSecondary
import kotlinx.coroutines.launch

/** Écran « Mot de passe oublié » — réinitialisation par code email à 6 chiffres. */
@Composable
fun ForgotPasswordScreen(onBack: () -> Unit) {
    // Coroutines launched from this scope are cancelled when the screen leaves the composition;
    // every repository call below is launched here.
    val scope = rememberCoroutineScope()
    // Starts at EMAIL and only moves forward: a successful send goes to CODE, a successful
    // verification goes to PASSWORD, and nothing here sets it back.
    val step = remember { mutableStateOf(ResetStep.EMAIL) }
    val email = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val confirm = remember { mutableStateOf("") }
    // One error slot shared by all steps; it is cleared whenever a field changes or an action
    // button is pressed, and null means no banner is shown.
    val error = remember { mutableStateOf<String?>(null) }
    // Set true just before each repository call and back to false once its result is handled;
    // while true, the back arrow ignores clicks, the resend button is disabled and the primary
    // buttons receive it as their loading parameter.
    val loading = remember { mutableStateOf(false) }
    // Becomes true only after resetPassword succeeds, switching the PASSWORD step from the form to
    // the confirmation message.
    val done = remember { mutableStateOf(false) }
    // Remembered so that recompositions reuse one repository object instead of building a new one
    // each time.
    val repo = remember { AuthRepository() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Leaving is only allowed when no request is pending; a tap while loading does
            // nothing.
            IconButton(onClick = { if (!loading.value) onBack() }) {
                Icon(
                    Icons.AutoMirrored.Outlined.ArrowBack,
                    "Retour",
                    tint = MaterialTheme.colorScheme.onBackground
                )
            }
            Text(
                "Mot de passe oublié",
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.Bold
            )
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 16.dp)
        ) {
            // Only the branch for the current step is composed, so each step's fields and banner
            // appear alone while the values of the other steps, such as the email, stay in memory.
            when (step.value) {
                ResetStep.EMAIL -> {
                    Text(
                        "Saisissez votre adresse email. Nous y enverrons un code de vérification à 6 chiffres.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = textSecondary,
                        modifier = Modifier.padding(bottom = 16.dp)
                    )
                    error.value?.let {
                        AuthErrorBanner(it)
                        Spacer(Modifier.height(12.dp))
                    }
                    AuthField(
                        value = email.value,
                        onValueChange = { email.value = it; error.value = null },
                        label = "Adresse email",
                        leadingIcon = Icons.Outlined.Email,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
                    )
                    Spacer(Modifier.height(24.dp))
                    AuthPrimaryButton(
                        "Envoyer le code",
                        loading = loading.value
                    ) {
                        error.value = null
                        // Surrounding spaces are removed before matching Android's
                        // Patterns.EMAIL_ADDRESS, so a value typed with a trailing space still
                        // passes, while text with no domain part fails and only sets the error,
                        // with no request sent.
                        if (!Patterns.EMAIL_ADDRESS.matcher(email.value.trim()).matches()) {
                            error.value = "Veuillez saisir une adresse email valide"
                            return@AuthPrimaryButton
                        }
                        loading.value = true
                        scope.launch {
                            val res = repo.requestPasswordReset(email.value.trim())
                            // On success the screen advances to CODE; on failure the repository's
                            // own error text is shown, or a generic message when it gives none.
                            if (res.success) step.value = ResetStep.CODE
                            else error.value = res.error ?: "Envoi du code impossible"
                            // Reset in both branches, so a failed send leaves the form usable for
                            // another try.
                            loading.value = false
                        }
                    }
                }

                ResetStep.CODE -> {
                    Text(
                        "Saisissez le code à 6 chiffres reçu par email.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = textSecondary,
                        modifier = Modifier.padding(bottom = 16.dp)
                    )
                    error.value?.let {
                        AuthErrorBanner(it)
                        Spacer(Modifier.height(12.dp))
                    }
                    // Each edit keeps only digits and at most six of them, so pasting "12-34 5678"
                    // stores "123456".
                    AuthField(
                        value = code.value,
                        onValueChange = {
                            code.value = it.filter { c -> c.isDigit() }.take(6)
                            error.value = null
                        },
                        label = "Code de vérification",
                        leadingIcon = Icons.Outlined.Code,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                    Spacer(Modifier.height(24.dp))
                    AuthPrimaryButton("Vérifier le code", loading = loading.value) {
                        error.value = null
                        // Because the field already holds digits only, this length test is the
                        // whole check: "12345" is rejected locally and no request is made.
                        if (code.value.trim().length != 6) {
                            error.value = "Le code contient 6 chiffres"
                            return@AuthPrimaryButton
                        }
                        loading.value = true
                        scope.launch {
                            // The email entered in the first step is reused here, paired with the
                            // six-digit code.
                            val res = repo.verifyResetCode(email.value.trim(), code.value.trim())
                            if (res.success) step.value = ResetStep.PASSWORD
                            else error.value = res.error ?: "Vérification impossible"
                            loading.value = false
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    // Repeats the first step's send with the same email and the same check;
                    // success sets CODE again, which keeps the user on this step, and failure
                    // fills the error banner above.
                    TextButton(
                        onClick = {
                            error.value = null
                            if (!Patterns.EMAIL_ADDRESS.matcher(email.value.trim()).matches()) {
                                error.value = "Veuillez saisir une adresse email valide"
                            } else {
                                loading.value = true
                                scope.launch {
                                    val res = repo.requestPasswordReset(email.value.trim())
                                    if (res.success) step.value = ResetStep.CODE
                                    else error.value = res.error ?: "Envoi du code impossible"
                                    loading.value = false
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        // Blocked like the other buttons while a request runs.
                        enabled = !loading.value
                    ) {
                        Text(
                            "Renvoyer le code",
                            color = greenPrimary,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }

                ResetStep.PASSWORD -> {
                    // Once done is set, the form is replaced by the confirmation text and a button
                    // that calls onBack directly.
                    if (done.value) {
                        Text(
                            "Votre mot de passe a bien été réinitialisé.",
                            style = MaterialTheme.typography.bodyLarge,
                            color = greenPrimary,
                            textAlign = TextAlign.Center,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 24.dp)
                        )
                        AuthSecondaryButton("Retour à la connexion", onBack)
                    } else {
                        Text(
                            "Choisissez votre nouveau mot de passe.",
                            style = MaterialTheme.typography.bodyMedium,
                            color = textSecondary,
                            modifier = Modifier.padding(bottom = 16.dp)
                        )
                        error.value?.let {
                            AuthErrorBanner(it)
                            Spacer(Modifier.height(12.dp))
                        }
                        AuthPasswordField(
                            value = password.value,
                            onValueChange = { password.value = it; error.value = null },
                            label = "Nouveau mot de passe"
                        )
                        Spacer(Modifier.height(14.dp))
                        AuthPasswordField(
                            value = confirm.value,
                            onValueChange = { confirm.value = it; error.value = null },
                            label = "Confirmer le mot de passe"
                        )
                        Spacer(Modifier.height(24.dp))
                        AuthPrimaryButton("Réinitialiser", loading = loading.value) {
                            error.value = null
                            // Only a minimum length is checked, so "abc12", with 5 characters, is
                            // rejected before the fields are compared.
                            if (password.value.length < 6) {
                                error.value = "Le mot de passe doit contenir au moins 6 caractères"
                                return@AuthPrimaryButton
                            }
                            // The comparison runs after the length check, so a short password
                            // reports the length error even when the two fields also differ.
                            if (password.value != confirm.value) {
                                error.value = "Les deux mots de passe ne correspondent pas"
                                return@AuthPrimaryButton
                            }
                            loading.value = true
                            scope.launch {
                                // Unlike the email and the code, the password is passed untrimmed,
                                // so leading or trailing spaces count as part of it; the code
                                // verified in the previous step is sent again with it.
                                val res = repo.resetPassword(
                                    email.value.trim(),
                                    code.value.trim(),
                                    password.value
                                )
                                // On success only done changes, step stays PASSWORD, and the
                                // branch above switches to the confirmation view.
                                if (res.success) done.value = true
                                else error.value = res.error ?: "Réinitialisation impossible"
                                // Reset whatever the outcome, so a failed attempt can be retried
                                // after editing the fields.
                                loading.value = false
                            }
                        }
                    }
                }
            }
        }
    }
}
