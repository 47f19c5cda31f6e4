/*
 * Holds a composable slot that draws a header for the offline calculation screen. A Column aligned
 * to the top start stacks a TopBar with the localized title above a light grey horizontal divider.
 */
package com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation

import com.sg.norsalor.R
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import app.format.TopBar

object OfflineCalculationSlots {
    val content: @Composable () -> Unit = {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TopBar(stringResource(R.string.buyer_brand_offline_calculation))
            HorizontalDivider(color = Color(0xFFB6B6B6))
        }
    }
}
