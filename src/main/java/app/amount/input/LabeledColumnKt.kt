/*
 * Stacks a label above content in a column with a 4 dp gap; labeledSection renders a plain string
 * as labelLarge text and delegates to labelColumn, which accepts any composable label.
 */
package app.amount.input

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun labeledSection(
    label: String,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    labelColumn(
        label = {
            Text(label, style = MaterialTheme.typography.labelLarge)
        },
        modifier = modifier,
        content = content,
    )
}

@Composable
fun labelColumn(
    label: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The caller's modifier applies to the whole column, not to the label or content.
    Column(modifier = modifier) {
        label()
        Spacer(Modifier.height(4.dp))
        content()
    }
}
