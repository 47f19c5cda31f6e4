/*
 * Renders SupplierFilterScreen with the given view model and onBack callback, by way of an
 * anonymous object's Content that takes the same two values as parameters.
 */
package com.sg.norsalor.refactor.presentation.filter_sort

import androidx.compose.runtime.Composable

internal class FilterSortSectionContent(
    private val viewModel: FilterSortViewModel,
    private val onBack: () -> Unit
) {
    @Composable
    fun Content() {
        with(object {
            @Composable
            fun Content(viewModel: FilterSortViewModel, onBack: () -> Unit) {
                SupplierFilterScreen(viewModel, onBack)
            }
        }) {
            Content(
                viewModel = viewModel,
                onBack = onBack
            )
        }
    }
}
