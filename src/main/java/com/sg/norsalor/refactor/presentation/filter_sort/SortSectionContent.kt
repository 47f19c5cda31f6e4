package com.sg.norsalor.refactor.presentation.filter_sort

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.DateRange
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.format.ScreenState
import com.sg.norsalor.R

/**
 * The sort types the list offers (the screen data's sortItems), one radio row each; picking one sends a copy of
 * the values with that sort type.
 */
class SortSectionContent(
    private val screenState: ScreenState<FilterAndSortScreenData>,
    private val filterAndSortState: FilterAndSortState,
    private val updateFiltersAndSort: (FilterAndSortState) -> Unit,
) {
    @Composable
    fun renderSection() {
        Column(modifier = Modifier.selectableGroup()) {
            screenState.data.sortItems.forEach { sortType ->
                Row(
                    modifier = Modifier.selectable(
                        selected = filterAndSortState.sortType == sortType,
                        onClick = { updateFiltersAndSort(filterAndSortState.copy(sortType = sortType)) }
                    ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    RadioButton(selected = filterAndSortState.sortType == sortType, onClick = null)
                    Text(stringResource(sortType.title))
                }
            }
        }
    }
}

/** Pill labels of a three-state filter: not applied, yes, no. */
val outlinedChipTextLambda: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.all)) }
val trueOptionChipTextLambda: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.yes)) }
val falseOptionChipTextLambda: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.no)) }

/** The remove button of a chip and the date field's icon. */
val removeIconContent: @Composable () -> Unit = { Icon(Icons.Rounded.Close, null) }
val dateRangeIconLambda: @Composable () -> Unit = { Icon(Icons.Rounded.DateRange, null) }
