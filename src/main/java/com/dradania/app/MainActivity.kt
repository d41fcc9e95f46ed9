/*
 * Shows a three-second splash, then the main content, and afterwards checks a remote JSON version
 * file. If that file lists a newer version code than the installed one, an update dialog offers
 * the download link. The composable state `updateUrl` ties these together: the background check
 * sets it, and the dialog clears it. Web content appears in WebViews whose load failures swap in a
 * retry button.
 */
package com.dradania.app

import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.viewinterop.AndroidView
import com.dradania.app.ui.theme.DradaniaAppTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("HPS_APP", "MainActivity Created")

        // Enables cookies globally before any WebView is created.
        android.webkit.CookieManager.getInstance().setAcceptCookie(true)

        // From API 28 the long version code is narrowed to Int, so any upper 32 bits are dropped.
        val versionCode = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            packageManager.getPackageInfo(packageName, 0).longVersionCode.toInt()
        } else {
            @Suppress("DEPRECATION")
            packageManager.getPackageInfo(packageName, 0).versionCode
        }

        enableEdgeToEdge()
        setContent {
            DradaniaAppTheme {
                var showSplash by remember { mutableStateOf(true) }
                var updateUrl by remember { mutableStateOf<String?>(null) }
                
                // Runs once when the composition starts, so the update check begins only after the
                // splash has hidden and the dialog never appears over it.
                LaunchedEffect(Unit) {
                    delay(3000) // Wait for 3 seconds initial splash
                    showSplash = false
                    // Check for updates after splash
                    checkUpdate(versionCode) { url ->
                        updateUrl = url
                    }
                }
                
                if (showSplash) {
                    SplashScreen()
                } else {
                    MainContent()
                    // The dialog sits over the main content until `updateUrl` returns to null
                    // through dismissal or opening the link.
                    updateUrl?.let { url ->
                        UpdateDialog(apkUrl = url) { updateUrl = null }
                    }
                }
            }
        }
    }

    /**
     * Reads the JSON on the IO dispatcher and calls the callback on Main only when
     * `latestVersionCode` is strictly greater; for example, current 5 with latest 6 triggers it,
     * but 5 does not. Network, parse or missing-key errors are logged, and no callback runs.
     */
    private suspend fun checkUpdate(currentVersion: Int, onUpdateAvailable: (String) -> Unit) {
        withContext(kotlinx.coroutines.Dispatchers.IO) {
            try {
                // A system property replaces the default endpoint when it is set.
                val url = java.net.URL(System.getProperty("update.url", "https://updates.example/version.json"))
                val json = org.json.JSONObject(url.readText())
                val latestVersionCode = json.getInt("latestVersionCode")
                val apkUrl = json.getString("url")
                
                if (latestVersionCode > currentVersion) {
                    withContext(kotlinx.coroutines.Dispatchers.Main) {
                        onUpdateAvailable(apkUrl)
                    }
                }
            } catch (e: Exception) { 
                Log.e("HPS_APP", "Update check failed: ${e.message}") 
            }
        }
    }
}

@Composable
fun SplashScreen() = Text("Dradania", Modifier.fillMaxSize().wrapContentSize())

@Composable
fun MainContent() = Scaffold(content = ComposableSingletons.portalContent)

@Composable
fun WebViewContainer(url: String, modifier: Modifier) {
    // Remembered across recompositions so that one error keeps the retry button shown.
    var failed by remember { mutableStateOf(false) }
    val client = remember {
        object : WebViewClient() {
            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                failed = true
            }
        }
    }
    // The update block runs on every recomposition and loads the URL whenever `failed` is false.
    // Resetting the flag from the retry button therefore triggers a reload.
    AndroidView({ WebView(it).apply { webViewClient = client } }, modifier.fillMaxSize()) { if (!failed) it.loadUrl(url) }
    // The button reuses the caller's modifier and is placed after the WebView.
    if (failed) Button({ failed = false }, modifier, content = ComposableSingletons.retryLabel)
}

/**
 * Confirming opens `apkUrl` through the platform URI handler and then dismisses. "Later" only
 * dismisses.
 */
@Composable
fun UpdateDialog(apkUrl: String, onDismiss: () -> Unit) = with(ComposableSingletons) {
    val uriHandler = LocalUriHandler.current
    AlertDialog(
        onDismiss,
        { TextButton({ uriHandler.openUri(apkUrl); onDismiss() }, content = updateLabel) },
        dismissButton = { TextButton(onDismiss, content = laterLabel) },
        title = updateTitle,
        text = updateText
    )
}
