/*
 * Draws a respite badge into a caller's row: an optional clock icon styled by the multi-policy
 * flag, an optional 4 dp gap, then the shortened respite policy text.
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
import app.icons.ClockFilled
import app.icons.ClockOutline
import app.util.AppUtils

class RespiteBadgeContent(
    private val hasRespite: Boolean,
    private val uiModel: ProductExpDatesAndPoliciesUiModel,
    private val spaceAfterIcon: Boolean
) {
    @Composable
    fun drawRespiteAndName(scope: RowScope) {
        if (hasRespite) {
            Icon(
                imageVector =
                    if (uiModel.isMultiRespitePolicy) {
                        Icons2.ClockFilled
                    } else {
                        Icons2.ClockOutline
                    },
                contentDescription = "respite"
            )
        }
        // Both flags are needed, so no gap is left when the icon is absent.
        if (spaceAfterIcon && hasRespite) {
            Spacer(modifier = Modifier.width(4.dp))
        }
        // This is shown from the ui model alone, whatever hasRespite is; its limit is 3, against
        // 12 for the gift text.
        uiModel.respitePolicyInterpretationText?.let { text ->
            val truncatedText = AppUtils.truncateWithEllipsis(text, 3)
            Text(
                text = truncatedText,
                color = MaterialTheme.colorScheme.primary
            )
        }
    }
}
