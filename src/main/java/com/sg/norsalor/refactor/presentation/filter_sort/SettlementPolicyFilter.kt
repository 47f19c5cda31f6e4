/*
 * Holds ready-made composable lambdas for a filter-and-sort screen: a header, the apply and reset
 * button labels, and a FilterSortContent fed a fixed query and four shape options, two of them
 * preselected. surfaceLambda places chipsLambda inside a Surface, and the callbacks
 * FilterSortContent raises are routed to this object's private handlers.
 */
package com.sg.norsalor.refactor.presentation.filter_sort

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import com.sg.norsalor.R
import app.format.TopBar
import app.model4.PhysicalShapeLookupData

// Lambda wrappers
object SettlementPolicyFilter {
    /**
     * Column stacks the title bar above the divider, both aligned to the top start.
     */
    val sectionHeaderLambda: @Composable () -> Unit = {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title is read from string resources when composed, so it follows the current
            // locale.
            TopBar(title = stringResource(R.string.filter_sort_title))
            HorizontalDivider()
        }
    }

    /**
     * The RowScope receiver matches the content slot type of Material 3 buttons, so this lambda
     * can be passed directly as a button's content.
     */
    val buttonTextLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.filter_sort_apply))
    }

    /**
     * Same shape as buttonTextLambda, labelling the outlined reset button.
     */
    val outlinedButtonTextLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.filter_sort_reset))
    }

    // Chips section lambda
    val chipsLambda: @Composable () -> Unit = {
        FilterSortContent(
            query = "خم پرپیچ",
            physicalShapes = listOf(
                FilterOption(
                    value = PhysicalShapeLookupData(
                        id = 1,
                        code = 1,
                        value = "شکل برگیر",
                    ),
                    isSelected = false
                ),
                FilterOption(
                    value = PhysicalShapeLookupData(
                        id = 2,
                        code = 2,
                        value = "ذوزنقه",
                    ),
                    isSelected = true
                ),
                FilterOption(
                    value = PhysicalShapeLookupData(
                        id = 3,
                        code = 3,
                        value = "سه بر سه بر برابر",
                    ),
                    isSelected = true
                ),
                FilterOption(
                    value = PhysicalShapeLookupData(
                        id = 4,
                        code = 4,
                        value = "shape of my heart",
                    ), isSelected = false
                ),
            ),
            filterShapes = { onTextChanged(it) },
            selectShape = { option, isChecked -> onCheckedChange(option, isChecked) },
            navigateBackWithResult = { onDismiss() },
            navigateBack = { onReset() }
        )
    }

    // Surface section lambda
    val surfaceLambda: @Composable () -> Unit = {
        Surface(
            content = chipsLambda
        )
    }

    // Handler functions
    private fun onReset() {}
    /**
     * Receives navigateBackWithResult from chipsLambda, while onReset receives navigateBack.
     */
    private fun onDismiss() {}
    /**
     * Matches selectShape's option-and-checked-state signature.
     */
    private fun onCheckedChange(option: FilterOption, bool: Boolean) {}
    /**
     * Receives each query text passed to filterShapes.
     */
    private fun onTextChanged(s: String) {}
}
