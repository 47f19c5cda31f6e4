/*
 * Lays out the two equal-width footer buttons of the filter screen. The filled button hands the
 * FilterAndSortState this instance was built with to returnResult, and the outlined button calls
 * onReset. Both button labels come from lambdas on SettlementPolicyFilter. The outer Content
 * forwards the three constructor values to an anonymous object's Content, which builds the row.
 */
package com.sg.norsalor.refactor.presentation.filter_sort

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp

internal class FilterSortButtonRowContent(
    private val onReset: () -> Unit,
    private val returnResult: (FilterAndSortState) -> Unit,
    private val filterAndSortState: FilterAndSortState
) {
    @Composable
    fun Content() {
        with(object {
            // Returns the snapshot passed into this instance, not a value read again at click
            // time.
            private fun applyFilterState(returnResult: (FilterAndSortState) -> Unit, filterAndSortState: FilterAndSortState) {
                returnResult(filterAndSortState)
            }

            @Composable
            fun Content(onReset: () -> Unit, returnResult: (FilterAndSortState) -> Unit, filterAndSortState: FilterAndSortState) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // weight(1F) on both buttons splits the width left after the 16.dp padding and
                    // the 8.dp gap evenly between them.
                    Button(
                        modifier = Modifier.weight(1F),
                        shape = RoundedCornerShape(8.dp),
                        content = SettlementPolicyFilter.buttonTextLambda,
                        onClick = {
                            applyFilterState(returnResult, filterAndSortState)
                        },
                    )
                    OutlinedButton(
                        modifier = Modifier.weight(1F),
                        shape = RoundedCornerShape(8.dp),
                        border = MaterialTheme.colorScheme.let {
                            ButtonDefaults.outlinedButtonBorder.copy(brush = SolidColor(it.primary))
                        },
                        content = SettlementPolicyFilter.outlinedButtonTextLambda,
                        onClick = onReset,
                    )
                }
            }
        }) {
            Content(
                onReset = onReset,
                returnResult = returnResult,
                filterAndSortState = filterAndSortState
            )
        }
    }
}
