/*
 * Applies default Material 3 theming to the app's composable content.
 */
package com.dradania.app.ui.theme

import androidx.compose.runtime.Composable

@Composable
fun DradaniaAppTheme(content: @Composable () -> Unit) = androidx.compose.material3.MaterialTheme(content = content)
