/*
 * Shared building blocks for the authentication screens, all in one green style. None of them
 * holds form data: each field takes its value and change callback from the caller. The only
 * internal state is the password field's show or hide flag. Errors appear at two levels: a message
 * under a single field when a non-null string is passed, and a full-width banner for a form-wide
 * error. Both use the same fixed red.
 */
package com.talvizo.ui.screens.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.talvizo.ui.theme.greenBorder
import com.talvizo.ui.theme.greenContainer
import com.talvizo.ui.theme.greenPrimary
import com.talvizo.ui.theme.textSecondary

/**
 * These are fixed colours, not theme colours, so error styling does not follow the MaterialTheme
 * scheme. The banner uses both colours; a field's error message uses only ErrorRed.
 */
private val ErrorRed = Color(0xFFDC2626)
private val ErrorContainer = Color(0xFFFEE2E2)

/** En-tête des écrans d'authentification : logo, nom de l'application et titre de l'écran. */
@Composable
fun AuthScreenScaffold(
    title: String,
    // Contenu vide d'une colonne
    content: @Composable ColumnScope.() -> Unit = {
    },
) {
    // The background is applied before statusBarsPadding, so the green runs up behind the status
    // bar while the logo and text start below it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(greenContainer)
            .statusBarsPadding()
            .padding(horizontal = 24.dp, vertical = 28.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The Row serves only as a centring box: a 52 dp white circle with the lock icon in its
        // middle.
        Row(
            modifier = Modifier
                .size(52.dp)
                .clip(CircleShape)
                .background(Color.White),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Icône cadenas
            // A null description marks the lock as decorative, so screen readers skip it. The
            // greenPrimary tint is fixed and does not change with the theme.
            Icon(
                Icons.Outlined.Lock,
                null,
                tint = greenPrimary
            )
        }
        Spacer(Modifier.height(16.dp))
        // The app name is a fixed literal, shown above the title that each screen passes in.
        Text("TalviZo", style = MaterialTheme.typography.labelLarge, color = greenPrimary, fontWeight = FontWeight.Bold)
        Text(title, style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.Bold)
        // The content slot sits inside the green header, so anything passed here appears in the
        // header rather than below it. The default empty lambda gives a header alone.
        content()
    }
}

/** Bandeau d'erreur renvoyée par le serveur ou le réseau. */
@Composable
fun AuthErrorBanner(message: String) {
    // The rounded fill is drawn before the padding, so it covers the 12 dp inner margin around the
    // icon and text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(ErrorContainer, RoundedCornerShape(12.dp))
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative, so the message text alone carries the meaning for screen
        // readers.
        Icon(Icons.Outlined.ErrorOutline, contentDescription = null, tint = ErrorRed)
        Spacer(Modifier.width(10.dp))
        Text(message, color = ErrorRed, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Champ de saisie ; un message d'erreur non nul le colore en rouge et s'affiche dessous. */
@Composable
fun AuthField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    leadingIcon: ImageVector? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    error: String? = null,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    // fillMaxWidth is chained after the caller's modifier, so the field is always full width. A
    // null leading icon gives a null slot, so no icon space is reserved. isError and
    // supportingText both come from error, so any non-null value turns the field red; an empty
    // string gives a red border with a blank line under the field.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        modifier = modifier.fillMaxWidth(),
        leadingIcon = leadingIcon?.let { icon -> { Icon(icon, contentDescription = null, tint = greenPrimary) } },
        trailingIcon = trailingIcon,
        isError = error != null,
        supportingText = error?.let { msg -> { Text(msg, color = ErrorRed) } },
        singleLine = true,
        keyboardOptions = keyboardOptions,
        visualTransformation = visualTransformation,
        shape = RoundedCornerShape(14.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = greenPrimary,
            unfocusedBorderColor = greenBorder,
            focusedLabelColor = greenPrimary,
            cursorColor = greenPrimary,
        ),
    )
}

/** Champ mot de passe masqué, avec un bouton pour afficher ou cacher la saisie. */
@Composable
fun AuthPasswordField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    error: String? = null,
) {
    // The flag is kept with remember, so each password field starts hidden and returns to hidden
    // when it is recreated, for example after a configuration change.
    var visible by remember { mutableStateOf(false) }
    AuthField(
        value = value,
        onValueChange = onValueChange,
        label = label,
        modifier = modifier,
        leadingIcon = Icons.Outlined.Lock,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        error = error,
        visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
        trailingIcon = {
            IconButton(onClick = { visible = !visible }) {
                // The icon shows what a tap will do. While the text is visible it shows
                // VisibilityOff with a "hide" description, and the reverse while the text is
                // masked.
                Icon(
                    if (visible) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
                    contentDescription = if (visible) "Masquer le mot de passe" else "Afficher le mot de passe",
                    tint = textSecondary,
                )
            }
        },
    )
}

/** Bouton principal ; pendant le chargement il affiche un indicateur et ne répond plus. */
@Composable
fun AuthPrimaryButton(text: String, loading: Boolean = false, onClick: () -> Unit) {
    // Disabling the button while loading blocks repeated taps without changing the onClick the
    // caller passed in.
    Button(
        onClick = onClick,
        enabled = !loading,
        modifier = Modifier.fillMaxWidth().height(52.dp),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(containerColor = greenPrimary, contentColor = Color.White),
    ) {
        if (loading) {
            // A 22 dp spinner sits inside the 52 dp button, so the button keeps its height while
            // loading.
            CircularProgressIndicator(modifier = Modifier.size(22.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            Text(text, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
fun AuthSecondaryButton(text: String, onClick: () -> Unit) {
    // It uses the same 52 dp height and 14 dp shape as the primary button, so the two line up when
    // stacked. Only the label is tinted green; the outline keeps the default colour.
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(52.dp),
        shape = RoundedCornerShape(14.dp),
    ) {
        Text(text, color = greenPrimary, fontWeight = FontWeight.Bold)
    }
}

/** Ligne de bas d'écran : une phrase puis un lien vers l'autre écran d'authentification. */
@Composable
fun AuthFooter(lead: String, action: String, onAction: () -> Unit) {
    // The row is centred. The link is a TextButton, so it gets its own touch target next to the
    // plain lead text.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(lead, style = MaterialTheme.typography.bodyMedium, color = textSecondary)
        TextButton(onClick = onAction) {
            Text(action, color = greenPrimary, fontWeight = FontWeight.SemiBold)
        }
    }
}
