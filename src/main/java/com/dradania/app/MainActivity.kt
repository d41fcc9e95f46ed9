package com.dradania.app

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.dradania.app.ui.theme.DradaniaAppTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("HPS_APP", "MainActivity Created")

        android.webkit.CookieManager.getInstance().setAcceptCookie(true)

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
                    updateUrl?.let { url ->
                        UpdateDialog(apkUrl = url) { updateUrl = null }
                    }
                }
            }
        }
    }

    private suspend fun checkUpdate(currentVersion: Int, onUpdateAvailable: (String) -> Unit) {
        withContext(kotlinx.coroutines.Dispatchers.IO) {
            try {
                val url = java.net.URL("https://updates.example/version.json")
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
