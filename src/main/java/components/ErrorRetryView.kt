package components

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.sg.norsalor.R

/** A failed load's message and a button that tries it again (written from its caller, OrderItemSelectionList). */
@Composable
fun ErrorRetryView(errorMessage: String, onRetry: () -> Unit) {
    Column {
        Text(errorMessage)
        TextButton(onClick = onRetry) { Text(stringResource(R.string.try_again)) }
    }
}
