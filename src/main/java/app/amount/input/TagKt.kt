/*
 * Wraps arbitrary row content in a shaped, colored container with an optional 1dp border, and
 * centers the children both ways. The content color and text style are provided before the Row is
 * built, so any Text or Icon inside inherits them.
 */
package app.amount.input

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

@Composable
fun Tag(
    containerColor: Color,
    contentColor: Color,
    shape: Shape,
    modifier: Modifier = Modifier,
    borderColor: Color? = null,
    content: @Composable RowScope.() -> Unit
) {
    // Values that labelLarge sets override the inherited style. Properties it leaves unspecified
    // keep the surrounding value.
    val textStyle = LocalTextStyle.current.merge(
        MaterialTheme.typography.labelLarge
    )

    CompositionLocalProvider(
        LocalContentColor provides contentColor,
        LocalTextStyle provides textStyle
    ) {
        // The background is painted with the shape before clipping, and the clip then bounds the
        // border and the content. The caller's modifier comes last, so it applies inside these
        // decorations.
        Row(
            modifier = Modifier
                .background(
                    shape = shape,
                    color = containerColor
                )
                .clip(shape)
                .then(
                    if(borderColor != null) {
                        Modifier.border(width = 1.dp, shape = shape, color = borderColor)
                    } else {
                        // With no borderColor, the empty Modifier leaves the chain unchanged.
                        Modifier
                    }
                )
                .then(modifier),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
            content = content
        )
    }
}
