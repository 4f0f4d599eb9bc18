package com.talvizo

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import com.talvizo.data.auth.SessionManager
import com.talvizo.data.repository.AuthRepository
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): does the host's part — androidx.startup (WorkManager), then
 * MainActivity — prints the texts of the first screen and writes target/start.png. With
 * -Dlogin=email:password it first signs in against the configured back end and saves the session,
 * as a user who logged in earlier. Not part of the test run (excluded in pom.xml).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @get:Rule(order = 0)
    val host = object : ExternalResource() {
        override fun before() {
            Robolectric.setupContentProvider(InitializationProvider::class.java)
            val login = System.getProperty("login").orEmpty()
            if (login.isNotEmpty()) {
                val (email, password) = login.split(":", limit = 2)
                val response = runBlocking { AuthRepository().login(email, password) }
                println("LOGIN " + (response.error ?: "ok"))
                SessionManager.init(ApplicationProvider.getApplicationContext())
                response.user?.let { SessionManager.saveSession(it) }
            }
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        repeat(30) { Thread.sleep(100); compose.waitForIdle() } // lets the first network calls answer
        compose.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }
            .forEach { println("TEXT $it") }
        val view = compose.activity.window.decorView
        val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(shot))
        File("target/start.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SCREENSHOT target/start.png")
    }
}
