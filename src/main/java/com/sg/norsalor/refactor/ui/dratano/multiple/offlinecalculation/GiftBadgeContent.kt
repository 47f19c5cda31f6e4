/*
 * Draws a gift badge into a caller's row: an optional gift icon, an optional 4 dp gap, then the
 * gift policy text shortened with a limit of 12.
 */
package com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.icons.Icons2
import app.icons.gift
import app.util.AppUtils

class GiftBadgeContent(
    private val hasGift: Boolean,
    private val spaceAfterIcon: Boolean,
    private val uiModel: ProductExpDatesAndPoliciesUiModel
) {
    @Composable
    fun drawGiftAndName(scope: RowScope) {

        if (hasGift) {
            Icon(
                imageVector = Icons2.gift,
                contentDescription = "gift"
            )
        }

        // The gap needs both flags, so spaceAfterIcon has no effect without the icon.
        if (hasGift && spaceAfterIcon) {
            Spacer(modifier = Modifier.width(4.dp))
        }

        // The text depends only on the ui model, not on hasGift, so it can appear without the
        // icon; a null text draws nothing.
        uiModel.giftPolicyInterpretationText?.let { text ->
            val truncatedText = AppUtils.truncateWithEllipsis(text, 12)
            Text(
                text = truncatedText,
                color = MaterialTheme.colorScheme.primary
            )
        }
    }

}
