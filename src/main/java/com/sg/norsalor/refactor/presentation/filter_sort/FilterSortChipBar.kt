/*
 * Lays out the chosen physical-shape filters as a horizontally scrolling row of removable chips,
 * with a button below it that opens shape selection. Data goes one way: the chips read
 * physicalShapes from the state given at construction. Removal is handed to RemoveFilterItemAction
 * along with that state and updateFiltersAndSort. The button only calls
 * navigateToSelectPhysicalShapes. When the list is empty the row is left out, so only the button
 * shows.
 */
package com.sg.norsalor.refactor.presentation.filter_sort

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * Handles rendering of filter chips and add filter button.
 */
class FilterSortChipBar(
    private val filterAndSortState: FilterAndSortState,
    private val navigateToSelectPhysicalShapes: () -> Unit,
    private val updateFiltersAndSort: (FilterAndSortState) -> Unit,
) {

    @Composable
    fun renderContent() {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Leaving out the row keeps the Column to a single child, so no 8.dp gap is added
            // above the button.
            if (filterAndSortState.physicalShapes.isNotEmpty()) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    addFilterChips(
                        filterAndSortState = filterAndSortState,
                        updateFiltersAndSort = updateFiltersAndSort,
                    )
                }
            }
            AddFilterButton()
        }
    }

    /**
     * Using IntrinsicSize.Max as the row height lets the text's fillMaxHeight match the tallest
     * child, the icon, so both share one height, and the whole row is the click target.
     */
    @Composable
    private fun AddFilterButton() = Row(
        modifier = Modifier
            .height(IntrinsicSize.Max)
            .clickable { navigateToSelectPhysicalShapes() },
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Rounded.Add,
            contentDescription = "Icon/Plus",
            tint = MaterialTheme.colorScheme.primary
        )
        Text(
            text = stringResource(2131888777),
            modifier = Modifier.fillMaxHeight(),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodyMedium
        )
    }

    private fun LazyListScope.addFilterChips(
        filterAndSortState: FilterAndSortState,
        updateFiltersAndSort: (FilterAndSortState) -> Unit,
    ) {
        val physicalShapes = filterAndSortState.physicalShapes
        // Items are created by count and index with no keys, so Compose identifies each chip by
        // its position in the list.
        items(
            count = physicalShapes.size,
        ) { index ->
            val physicalShape = physicalShapes[index]
            // A shape with a null value gets a fixed fallback label, and its remove action carries
            // the full state snapshot together with that shape.
            showRemovableChip(
                text = physicalShape.value ?: "بی‌نام",
                onRemove = RemoveFilterItemAction(
                    updateFiltersAndSort = updateFiltersAndSort,
                    state = filterAndSortState,
                    physicalShape = physicalShape
                )
            )
        }
    }
}
