/*
 * Supplies three icon lambdas, each forwarding to a render function in a nested object.
 * clearIconButton and clearIcon draw the same rounded Clear vector with a null content
 * description, so accessibility services treat them as decorative. The voice search icon carries a
 * spoken label.
 */
package app.amount.input

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Clear
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import app.icons.Icons2
import app.icons.Microphone

object IconComposables {

    val clearIconButton: @Composable () -> Unit = { ClearIconLambda.RenderClearIcon() }

    val clearIcon: @Composable () -> Unit = {
        ClearIconButtonLambda.RenderClearIconButton()
    }

    val voiceSearchIcon: @Composable () -> Unit = {
        VoiceSearchIconLambda.RenderVoiceSearchIcon()
    }

    object ClearIconLambda {

        @Composable
        fun RenderClearIcon() {
            Icon(
                imageVector = Icons.Rounded.Clear,
                contentDescription = null,
            )
        }
    }

    object ClearIconButtonLambda {
        @Composable
        fun RenderClearIconButton() {
            Icon(
                imageVector = Icons.Rounded.Clear,
                contentDescription = null,
            )
        }
    }

    object VoiceSearchIconLambda {
        @Composable
        fun RenderVoiceSearchIcon() {
            Icon(
                imageVector = Icons2.Microphone,
                contentDescription = "Voice Search"
            )
        }
    }
}
