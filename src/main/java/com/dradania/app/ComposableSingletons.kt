package com.dradania.app

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Static composable lambdas used by MainActivity: the update dialog's title, text and
 * buttons, the main screen's WebView content and the retry button label.
 */
object ComposableSingletons {

    // "UPDATE" label of the update dialog's confirm button.
    internal val updateLabel: @Composable RowScope.() -> Unit = {
        Text("UPDATE")
    }

    // "LATER" label of the update dialog's dismiss button.
    internal val laterLabel: @Composable RowScope.() -> Unit = {
        Text("LATER")
    }

    // Title of the update dialog.
    internal val updateTitle: @Composable () -> Unit = {
        Text("Update Available")
    }

    // Body text of the update dialog.
    internal val updateText: @Composable () -> Unit = {
        Text("A new version of the Sample app is available. Download and install now?")
    }

    // Scaffold content: innerPadding is applied so the web content is not covered by the bars.
    internal val portalContent: @Composable (PaddingValues) -> Unit = { innerPadding ->
        WebViewContainer("https://portal.example/", Modifier.padding(innerPadding))
    }

    // "Retry" label of the retry button.
    internal val retryLabel: @Composable RowScope.() -> Unit = {
        Text("Retry")
    }
}
