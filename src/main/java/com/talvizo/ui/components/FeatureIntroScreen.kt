package com.talvizo.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.talvizo.ui.icons.AppIcon
import com.talvizo.ui.icons.IconSpec
import com.talvizo.ui.theme.greenContainer
import com.talvizo.ui.theme.greenPrimary
import com.talvizo.ui.theme.textSecondary

/** Présentation d'un service externe ; le bouton ouvre son adresse dans le navigateur. */
@Composable
fun FeatureIntroScreen(
    featureTitle: String,
    icon: IconSpec,
    description: String,
    ctaLabel: String,
    ctaUrl: String,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        ScreenTopBar(featureTitle, onBack)
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 28.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .size(104.dp)
                    .background(greenContainer, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                AppIcon(icon, contentDescription = null, modifier = Modifier.size(52.dp))
            }
            Spacer(Modifier.height(20.dp))
            Text(
                featureTitle,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onBackground,
            )
            Spacer(Modifier.height(10.dp))
            Text(
                description,
                style = MaterialTheme.typography.bodyMedium,
                color = textSecondary,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(28.dp))
            Button(
                onClick = { openUrl(context, ctaUrl) },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = greenPrimary, contentColor = Color.White),
            ) {
                Text(ctaLabel, fontWeight = FontWeight.Bold)
            }
            // Leaves room for the bottom bar drawn over the screen.
            Spacer(Modifier.height(96.dp))
        }
    }
}
