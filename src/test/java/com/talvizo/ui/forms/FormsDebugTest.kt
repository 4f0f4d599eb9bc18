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
    fun t1() {
        compose.setContent { OrdonnanceScreen(onBack = {}) }
        compose.waitForIdle()
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("Ajouter un produit (0/12)").performClick()
        println("DBG T1 clicked")
        compose.mainClock.advanceTimeBy(3000)
        println("DBG T1 advanced")
        println("DBG T1 " + compose.onAllNodes(isRoot()).fetchSemanticsNodes().size)
    }

    @Test
    fun t2() {
        compose.setContent { AlertDialog(onDismissRequest = {}, confirmButton = {}, text = { LazyColumn(Modifier.height(340.dp)) { item { Text("XLAZY") } } }) }
        compose.waitUntil(5000) { compose.onAllNodesWithText("XLAZY").fetchSemanticsNodes().isNotEmpty() }
        println("DBG T2 ok")
    }

    @Test
    fun t3() {
        compose.setContent { AlertDialog(onDismissRequest = {}, confirmButton = {}, text = { Text("XPLAIN") }) }
        compose.waitUntil(5000) { compose.onAllNodesWithText("XPLAIN").fetchSemanticsNodes().isNotEmpty() }
        println("DBG T3 ok")
    }
}
