/*
 * Renders the supplier filter area: a horizontal row of removable chips, one per selected
 * supplier, above a clickable add row that calls the navigation callback. The outer Content passes
 * its constructor values to an anonymous object's Content, which builds the layout. Each chip gets
 * a LazyFilterItemContent holding the same state snapshot, so removing one chip sends
 * updateFiltersAndSort a copy of that snapshot without that supplier. The chip row is left out
 * when no suppliers are selected.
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

internal class FilterChipsRowContent(
    private val filterAndSortState: FilterAndSortState,
    private val navigateToSelectSuppliers: () -> Unit,
    private val updateFiltersAndSort: (FilterAndSortState) -> Unit
) {
    @Composable
    fun Content() {
        with(object {
            // Registers one lazy item per supplier through the positional items(count, key,
            // contentType, itemContent) overload. Key is null, so items are keyed by position.
            // Content type comes from IndexItemMapper wrapping NullItemKeyMapper, so every index
            // yields null and all chips share one type. With three suppliers, size is 3 and
            // indices 0, 1 and 2 each build a chip for suppliers[index].
            private fun buildChipItems(
                filterAndSortState: FilterAndSortState,
                updateFiltersAndSort: (FilterAndSortState) -> Unit,
                lazyListScope: LazyListScope
            ) {
                // The suppliers@ label lets the inner lambdas name the supplier list as
                // this@suppliers while lazyListScope is the nearer implicit receiver.
                with(filterAndSortState.suppliers) suppliers@{
                    with(lazyListScope) {
                        items(
                            size,
                            null,
                            IndexItemMapper(NullItemKeyMapper, this@suppliers),
                            { index ->
                                with(
                                    LazyFilterItemContent(
                                        suppliers = this@suppliers,
                                        state = filterAndSortState,
                                        updateFiltersAndSort = updateFiltersAndSort
                                    )
                                ) {
                                    Content(index)
                                }
                            }
                        )
                    }
                }
            }

            // Only invokes the given callback and changes no state itself.
            private fun openSupplierSelection(onSelect: () -> Unit) {
                onSelect()
            }

            @Composable
            fun Content(filterAndSortState: FilterAndSortState, navigateToSelectSuppliers: () -> Unit, updateFiltersAndSort: (FilterAndSortState) -> Unit) {
                Column(
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // When the list is empty the column holds only the add row, and spacedBy(8.dp)
                    // adds no gap above it.
                    if (filterAndSortState.suppliers.isNotEmpty()) {
                        LazyRow(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            content = {
                                buildChipItems(
                                    filterAndSortState = filterAndSortState,
                                    updateFiltersAndSort = updateFiltersAndSort,
                                    lazyListScope = this,
                                )
                            },
                        )
                    }

                    // IntrinsicSize.Max sets the row height to its tallest child, so the label's
                    // fillMaxHeight has a bounded height to fill. The clickable modifier makes the
                    // icon and the label one click target.
                    Row(
                        modifier = Modifier
                            .height(IntrinsicSize.Max)
                            .clickable(
                                onClick = { openSupplierSelection(navigateToSelectSuppliers) }
                            ),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            imageVector = Icons.Rounded.Add,
                            contentDescription = "Icon/Plus",
                            tint = MaterialTheme.colorScheme.primary
                        )
                        Text(
                            text = stringResource(2131888784),
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.fillMaxHeight()
                        )
                    }
                }
            }
        }) {
            // Named arguments match the values to the parameters even though they are listed in a
            // different order from the declaration.
            Content(
                filterAndSortState = filterAndSortState,
                updateFiltersAndSort = updateFiltersAndSort,
                navigateToSelectSuppliers = navigateToSelectSuppliers
            )
        }
    }
}
