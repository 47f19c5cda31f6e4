package com.sg.norsalor.refactor.presentation.filter_sort

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Handles rendering of boolean selection options.
 */
class SelectionOptionsRow(
    private val filterAndSortState: FilterAndSortState,
    private val updateFiltersAndSort: (FilterAndSortState) -> Unit,
) {

    @Composable
    fun renderOptions() {
        Row(
            modifier = Modifier.selectableGroup(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The three pills map to the three values of favoriteProducts: null (no filter), true and
            // false, so exactly one is selected at any time.
            showFilterPill(
                selected = filterAndSortState.favoriteProducts == null,
                modifier = Modifier.selectable(
                    selected = filterAndSortState.favoriteProducts == null,
                    onClick = { resetSelection() },
                ),
                content = outlinedChipTextLambda,
            )
            showFilterPill(
                selected = filterAndSortState.favoriteProducts == true,
                modifier = Modifier.selectable(
                    selected = filterAndSortState.favoriteProducts == true,
                    onClick = { selectTrueOption() },
                ),
                content = trueOptionChipTextLambda,
            )
            showFilterPill(
                selected = filterAndSortState.favoriteProducts == false,
                modifier = Modifier.selectable(
                    selected = filterAndSortState.favoriteProducts == false,
                    onClick = { selectFalseOption() },
                ),
                content = falseOptionChipTextLambda,
            )
        }
    }

    /**
     * Each handler sends a copy of the current state with only favoriteProducts changed, leaving the
     * other filters and the sort as they are.
     */
    private fun resetSelection() {
        updateFiltersAndSort(
            filterAndSortState.copy(
                favoriteProducts = null,
            )
        )
    }

    private fun selectTrueOption() {
        updateFiltersAndSort(
            filterAndSortState.copy(
                favoriteProducts = true,
            )
        )
    }

    private fun selectFalseOption() {
        updateFiltersAndSort(
            filterAndSortState.copy(
                favoriteProducts = false,
            )
        )
    }
}
