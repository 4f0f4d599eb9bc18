package com.talvizo.ui.forms

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import com.talvizo.ui.screens.ordonnance.OrdonnanceScreen
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class FormsDebugTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    @get:Rule(order = 1)
    val testActivity = object : ExternalResource() {
        override fun before() {
            shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        }
    }
    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun d1() {
        val r = shadowOf(compose.activity.contentResolver)
        r.setNextDatabaseIdForInserts(41)
        val out = java.io.ByteArrayOutputStream()
        r.registerOutputStream(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI.buildUpon().appendPath("42").build(), out)
        val res = runCatching { kotlinx.coroutines.runBlocking { com.talvizo.data.inscription.InscriptionPdfStorage.saveToDownloads(compose.activity, byteArrayOf(1, 2, 3), "x.pdf") } }
        println("DBG D1 $res size=${out.size()} inserts=${r.insertStatements.map { it.uri }}")
        res.exceptionOrNull()?.printStackTrace(System.out)
    }

    @Test
    fun d2() {
        compose.setContent { OrdonnanceScreen(onBack = {}) }
        compose.waitForIdle()
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("Ajouter un produit (0/12)").performClick()
        repeat(30) { compose.mainClock.advanceTimeBy(100) }
        println("DBG D2 title=" + compose.onAllNodesWithText("Rechercher un produit").fetchSemanticsNodes().size)
        println("DBG D2 " + compose.onAllNodes(isRoot()).fetchSemanticsNodes().size)
        compose.onAllNodes(isRoot()).printToString().lines().filter { "Text" in it }.take(30).forEach { println("DBG D2 $it") }
    }
}
