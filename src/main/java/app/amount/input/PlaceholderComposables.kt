package app.amount.input

import com.sg.norsalor.R
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

/**
 * Shows the amount input hint centred within whatever bounds the modifier gives.
 */
@Composable
fun CenteredStringText(modifier: Modifier = Modifier) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Text(
            text = stringResource(R.string.amount_input_hint)
        )
    }
}
