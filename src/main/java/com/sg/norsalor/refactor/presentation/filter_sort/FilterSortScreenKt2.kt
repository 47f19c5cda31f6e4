/*
 * Shows a searchable checkbox list of physical shapes and saves the chosen set to the view model.
 * FilterSortScreen reads the view model's state, keeps the search text and selection in remembered
 * state, filters and marks the rows, and passes them with callbacks to FilterSortContent, which
 * draws the list and two bottom buttons. Toggling a row only changes the local selection; the view
 * model is updated only when the confirming button runs, and the other button leaves without
 * saving.
 */
package com.sg.norsalor.refactor.presentation.filter_sort

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.amount.input.SearchableItemList
import app.amount.input.CheckboxRow
import app.amount.input.showLoading
import app.format.OperationState

@Composable
fun FilterSortScreen(
    viewModel: FilterSortViewModel,
    navigateBack: () -> Unit,
) {
    val screenState by viewModel.state.collectAsStateWithLifecycle()
    // While loading, only the loading indicator is drawn and the rest of the composition is
    // skipped.
    if (screenState.operation == OperationState.Loading) {
        showLoading()
        return
    }
    // Seeded once from the saved filter values on the first composition after loading; changes
    // stay here until they are applied.
    val selectedShapes = remember {
        screenState.data.filterAndSortValues.physicalShapes.toMutableStateList()
    }
    var query by remember { mutableStateOf("") }
    // Rows are rebuilt from the current query and selection on each composition.
    val physicalShapes = screenState.data.allPhysicalShapes.filter {
        // Case-sensitive substring match that drops shapes with a null value; an empty query keeps
        // every other shape, since any string contains "".
        it.value?.contains(query) ?: false
    }.map {
        // A row shows as checked when an equal shape object is in the selection.
        FilterOption(it, selectedShapes.contains(it))
    }.toMutableStateList()
    FilterSortContent(
        query,
        physicalShapes,
        { query = it },
        { shape, checked ->
            if (checked) {
                selectedShapes.add(shape.value)
            } else {
                selectedShapes.remove(shape.value)
            }
        },
        {
            // Saves a snapshot of the selection into a copy of the current filter values, keeping
            // their other fields, then leaves the screen.
            viewModel.updateFilterAndSort(
                screenState.data.filterAndSortValues.copy(
                    physicalShapes = selectedShapes.toList()
                )
            )
            navigateBack()
        },
        navigateBack,
    )
}

@Composable
fun FilterSortContent(
    query: String,
    physicalShapes: List<FilterOption>,
    filterShapes: (String) -> Unit,
    selectShape: (FilterOption, Boolean) -> Unit,
    navigateBackWithResult: () -> Unit,
    navigateBack: () -> Unit,
) {
    Scaffold(
        topBar = {},
        bottomBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                Button(
                    onClick = { navigateBackWithResult() },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(8.dp)
                ) {
                    Text("اعمال")
                }
                OutlinedButton(
                    onClick = { navigateBack() },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(8.dp)
                ) {
                    Text("انصراف")
                }
            }
        }) {
        // Rows are keyed by the shape's code, and each checkbox change reports the row and its new
        // checked state.
        SearchableItemList(
            query,
            filterShapes,
            physicalShapes,
            Modifier
                .fillMaxSize()
                .padding(it),
            { _, item -> item.value.code }
        ) { item ->
            CheckboxRow(
                item.value.value ?: "-", item.isSelected,
            ) {
                selectShape(item, it)
            }
        }
    }
}
