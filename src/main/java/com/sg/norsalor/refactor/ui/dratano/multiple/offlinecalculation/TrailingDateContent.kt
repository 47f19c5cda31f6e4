/*
 * Draws the expiration date at the row's end: a calendar icon and the date title, both tinted with
 * the colored tag's color and both skipped when that color is null.
 */
package com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.icons.Icons2
import app.icons.calendarFilled
import app.icons.CalendarOutlined
import app.model4.ProductExpirationDateData

class TrailingDateContent(
    private val uiModel: ProductExpDatesAndPoliciesUiModel,
    private val expirationData: ProductExpirationDateData
) {
    @Composable
    fun drawTrailingDate(scope: RowScope) {
        val expiryColor = uiModel.expDateColoredTag?.color
        expiryColor?.let { tint ->
            Icon(
                imageVector =
                    if (uiModel.isMultiExpDate) {
                        Icons2.calendarFilled
                    } else {
                        Icons2.CalendarOutlined
                    },
                contentDescription = "date",
                tint = tint
            )
        }

        // The 4 dp gap has no condition, so it takes space even when neither the icon nor the text
        // is drawn.
        Spacer(modifier = Modifier.width(4.dp))

        // The text comes from expirationData but its color comes from the ui model.
        uiModel.expDateColoredTag?.color?.let { tint ->
            Text(
                text = expirationData.valueTitle,
                color = tint
            )
        }
    }
}
