@file:OptIn(ExperimentalMaterial3Api::class)

package app.format

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * A generic, reusable top app bar composable.
 * It displays a title on a fixed, opaque background.
 */
@Composable
fun TopBar(
    title: String,
    modifier: Modifier = Modifier
) {
    // The background is a fixed gray and the title a fixed black, so the bar looks the same in
    // light and dark themes. Only the type style follows the theme.
    TopAppBar(
        title = {
            Text(
                text = title,
                color = Color.Black,
                style = MaterialTheme.typography.bodyLarge
            )
        },
        modifier = modifier,
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = Color(0xFFF3F3F3), // Opaque light gray color
        )
    )
}
