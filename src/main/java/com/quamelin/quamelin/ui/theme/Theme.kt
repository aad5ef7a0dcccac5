/*
 * Wraps Compose content in MaterialTheme, using a wallpaper-based dynamic colour scheme or one of
 * two fixed purple schemes, with the app Typography. The darkTheme flag follows the system setting
 * unless the caller passes it.
 */
package com.quamelin.quamelin.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

private val DarkColorScheme = darkColorScheme(
    primary = Purple80,
    secondary = PurpleGrey80,
    tertiary = Pink80
)

private val LightColorScheme = lightColorScheme(
    primary = Purple40,
    secondary = PurpleGrey40,
    tertiary = Pink40
)

@Composable
fun ZtoyTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color 默认启用
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    // The order of the branches matters. When dynamicColor is true, the darkTheme flag only picks
    // the dark or light dynamic scheme from the context.
    val colorScheme = when {
        dynamicColor -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        // The fixed schemes are reached only when dynamicColor is false.
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
