/*
 * Renders FilterSortScreen with the given view model and onDone callback, by way of an anonymous
 * object's Content that takes the same two values as parameters.
 */
package com.sg.norsalor.refactor.presentation.filter_sort

import androidx.compose.runtime.Composable

internal class FilterSortFooterContent(
    private val viewModel: FilterSortViewModel,
    private val onDone: () -> Unit
) {
    @Composable
    fun Content() {
        with(object {
            @Composable
            internal fun Content(viewModel: FilterSortViewModel, onDone: () -> Unit) {
                FilterSortScreen(viewModel, onDone)
            }
        }) {
            Content(
                viewModel = viewModel,
                onDone = onDone
            )
        }
    }
}
