package com.talvizo.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.talvizo.data.content.Announcement
import com.talvizo.ui.theme.greenBorder
import com.talvizo.ui.theme.greenContainer
import com.talvizo.ui.theme.greenPrimary
import com.talvizo.ui.theme.textSecondary

/** Annonces de l'accueil, en cartes défilant horizontalement ; une carte ouvre son détail. */
@Composable
fun AnnouncementsSection(announcements: List<Announcement>, onClick: (Announcement) -> Unit) {
    // Nothing is drawn, not even the title, while the list is empty.
    if (announcements.isEmpty()) return
    SectionTitle("Annonces")
    LazyRow(
        contentPadding = PaddingValues(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        items(announcements) { announcement ->
            Card(
                modifier = Modifier
                    .width(260.dp)
                    .clickable { onClick(announcement) },
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = greenContainer),
                border = BorderStroke(1.dp, greenBorder),
            ) {
                if (announcement.imageUrl.isNotBlank()) {
                    AsyncImage(
                        model = announcement.imageUrl,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f),
                    )
                }
                Column(Modifier.padding(14.dp)) {
                    Text(
                        announcement.titre,
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        announcement.description,
                        style = MaterialTheme.typography.bodySmall,
                        color = textSecondary,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        announcement.buttonText,
                        style = MaterialTheme.typography.labelMedium,
                        color = greenPrimary,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}
