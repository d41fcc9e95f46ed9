/*
 * Robolectric tests drive MainActivity through its splash screen, portal WebView and update
 * dialog. pastSplash moves the Compose clock past the splash, then lets real-time work and dialog
 * layout settle. relaunch points the update check at a temporary JSON file through the update.url
 * system property and recreates the activity, so each launch reads a fresh value.
 */
package com.dradania.app

import android.content.Intent
import android.graphics.*
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.*
import androidx.core.view.*
import java.io.File
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The default 3100 ms lies past the splash, which the portal test brackets between 2800 and 3100
 * ms.
 */
fun ComposeTestRule.pastSplash(splash: Long = 3100) {
    mainClock.advanceTimeBy(splash)
    // Gives work not driven by the Compose clock one real second to finish before idling.
    Thread.sleep(1000)
    waitForIdle()
    waitForIdle() // a new dialog is laid out on the next pass
}

// Not a test: starts the app, saves its screen to target/screen.png.
@RunWith(RobolectricTestRunner::class)
class Start {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        rule.pastSplash()
        val screen = rule.activity.window.decorView.drawToBitmap()
        // A dialog has its own window, so the latest one is drawn over the activity bitmap.
        ShadowDialog.getLatestDialog()?.window?.decorView?.draw(Canvas(screen))
        File("target/screen.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun relaunch(latestVersionCode: Any?) {
        val file = File.createTempFile("version", null)
        // A null deletes the file so the URL points at nothing; the empty string yields
        // "latestVersionCode": , which is not valid JSON.
        if (latestVersionCode == null) file.delete() else file.writeText("""{"latestVersionCode": $latestVersionCode, "url": "apk"}""")
        System.setProperty("update.url", file.toURI().toString())
        rule.activityRule.scenario.recreate()
        rule.pastSplash()
    }

    @Test fun splashThenPortalWithRetry() {
        rule.pastSplash(2800)
        rule.onNodeWithText("Dradania").assertExists()
        rule.pastSplash(300)
        rule.onNodeWithText("Dradania").assertDoesNotExist()
        val webView = (rule.activity.window.decorView as ViewGroup).descendants.filterIsInstance<WebView>().first()
        check(shadowOf(webView).lastLoadedUrl == "https://portal.example/")
        shadowOf(webView).webViewClient.onReceivedError(webView, -2, "", "")
        // Changing the last loaded URL lets the later check prove that Retry reloaded the portal.
        webView.loadUrl("about:blank")
        rule.onNodeWithText("Retry").performClick().assertDoesNotExist()
        check(shadowOf(webView).lastLoadedUrl == "https://portal.example/")
    }

    @Test fun updateDialogOnlyForNewerVersion() {
        // A missing file, malformed JSON and version code 1 must all leave the dialog out, while 2
        // shows it.
        for (latestVersionCode in listOf(null, "", 1)) {
            relaunch(latestVersionCode)
            rule.onNodeWithText("UPDATE").assertDoesNotExist()
        }
        relaunch(2)
        rule.onNodeWithText("LATER").performClick().assertDoesNotExist()
        relaunch(2)
        rule.onNodeWithText("UPDATE").performClick().assertDoesNotExist()
        check(shadowOf(rule.activity).nextStartedActivity.run { action == Intent.ACTION_VIEW && dataString == "apk" })
    }
}
