/*
 * Builds the composable icon for one view-mode button from a mode and icon pair, using the mode's
 * enum name as its content description. ViewModeSelector hands invoke to SegmentedButtonRow as its
 * button factory.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import app.product.expiry.ItemSelectionViewMode

object ModeToggleContentFactory {
    operator fun invoke(scope: RowScope, pair: Pair<ItemSelectionViewMode, ImageVector>): @Composable () -> Unit {
        val (mode, vector) = pair
        val content = @Composable {
            Icon(
                imageVector = vector,
                contentDescription = mode.name,
                modifier = Modifier
                    .size(40.dp)
                    .padding(12.dp),
            )
        }
        return content
    }
}
