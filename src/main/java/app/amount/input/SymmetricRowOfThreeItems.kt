package app.amount.input

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/** Three slots of equal width in one row (the callers' designsystem/app.amount.input name; found nowhere). */
@Composable
fun SymmetricRowOfThreeItems(
    fillMaxWidth: Boolean,
    slot1: @Composable () -> Unit,
    slot2: @Composable () -> Unit,
    slot3: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    spacing: Dp,
) {
    Row(
        if (fillMaxWidth) modifier.fillMaxWidth() else modifier,
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.weight(1f), contentAlignment = Alignment.Center) { slot1() }
        Box(Modifier.weight(1f), contentAlignment = Alignment.Center) { slot2() }
        Box(Modifier.weight(1f), contentAlignment = Alignment.Center) { slot3() }
    }
}
