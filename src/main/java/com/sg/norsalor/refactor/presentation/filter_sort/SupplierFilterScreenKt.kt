/*
 * Shows a searchable, checkable list of suppliers and writes the chosen set back to the
 * filter-and-sort view model. SupplierFilterScreen shows a loading indicator until data arrives.
 * After that it keeps a local selection seeded from the current filter values, plus a search
 * query. It filters all suppliers by the query into SupplierUIModel rows for the stateless
 * SupplierFilterContent. Approve copies the selection into the filter values and goes back, while
 * cancel just goes back.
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
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sg.norsalor.R
import app.amount.input.SearchableItemList
import app.amount.input.CheckboxRow
import app.amount.input.showLoading
import app.model4.SupplierData
import app.format.ScreenState
import app.format.OperationState

@Composable
fun SupplierFilterScreen(
    viewModel: FilterSortViewModel,
    navigateBack:()->Unit,
) {
    val screenState = viewModel.state.collectAsStateWithLifecycle()
    // While loading, none of the selection or query state below is composed, so it is created only
    // once data is available.
    if (currentResult(screenState).operation == OperationState.Loading) {
        showLoading()
    } else {
        // Remembered without keys, so it is seeded once from the filter's current suppliers when
        // this branch first composes and afterwards changes only through checkbox toggles; later
        // state emissions do not reset it.
        val selectedSuppliers = remember { currentResult(screenState).data.filterAndSortValues.suppliers.toMutableStateList() }

        var query by remember { mutableStateOf("") }
        val selectSuppliers =
            currentResult(screenState).data.allSuppliers.filter {
                // Case-sensitive substring match; an empty query keeps every supplier that has a
                // name, and suppliers with a null fullName are dropped whatever the query.
                it.fullName?.contains(query) ?: false
            }
        // Rebuilt on each recomposition, so a row's checked flag always reflects membership in the
        // selection list; toggling a supplier on recreates its row with isSelected true.
        val suppliers =
            selectSuppliers.map { p ->
                SupplierUIModel(p, selectedSuppliers.contains(p))
            }.toMutableStateList()
        SupplierFilterContent(
            query = query,
            suppliers = suppliers,
            filterSuppliers = {
                query = it
            },
            selectSupplier = { item, checked ->
                selectedSuppliers.toggleSupplierSelection(item, checked)
            },
            navigateBackWithResult = {
                submitSelection(viewModel, selectedSuppliers, navigateBack, screenState)
            },
            navigateBack = navigateBack

        )
    }
}

@Composable
fun SupplierFilterContent(
    query: String,
    suppliers: List<SupplierUIModel>,
    filterSuppliers:(String) ->Unit,
    selectSupplier:(SupplierUIModel,Boolean)->Unit,
    navigateBackWithResult:()-> Unit,
    navigateBack:()-> Unit,
) {
    Scaffold(
        topBar = {
            Text(text = stringResource(R.string.suppliers))
        },
        bottomBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Applies the selection and navigates back
                Button(
                    onClick = {
                        navigateBackWithResult.invoke()
                    },
                    modifier = Modifier.weight(1f), // Ensures it takes available width
                    shape = RoundedCornerShape(8.dp),
                    content = { Text(text = stringResource(R.string.approve)) }
                )

                // Navigates back without applying the selection
                OutlinedButton(
                    onClick = { navigateBack.invoke() },
                    modifier = Modifier.weight(1f), // Ensures it takes available width
                    shape = RoundedCornerShape(8.dp),
                    content = { Text(text = stringResource(R.string.cancel)) }
                )
            }
        },
        content = { paddingValues ->
            SearchableItemList(
                query = query,
                onQueryChanged = filterSuppliers,
                items = suppliers,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                key = { _, item -> item.domainSupplier.id!! },
                renderItems = { item ->
                    CheckboxRow(
                        title = item.domainSupplier.fullName ?: "-",
                        checked = item.isSelected,
                    ) {
                        // Passes the new checkbox value, which the screen uses to decide between
                        // adding and removing the supplier.
                        selectSupplier.invoke(item,it)
                    }
                }
            )
        }
    )
}

private fun currentResult(screenState: State<ScreenState<FilterAndSortScreenData>>) =
    screenState.value

/**
 * Adding appends even if the supplier is already present, while removing drops one matching entry;
 * changes to the snapshot list trigger recomposition of the rows.
 */
private fun SnapshotStateList<SupplierData>.toggleSupplierSelection(
    item: SupplierUIModel,
    isSelected: Boolean
) {
    if (isSelected) {
        add(item.domainSupplier)
    } else {
        remove(item.domainSupplier)
    }
}

/**
 * Keeps every other filter and sort value from the current state and replaces only the supplier
 * list with a copy of the selection, so later edits to the local list do not reach the view model.
 */
private fun submitSelection(
    viewModel: FilterSortViewModel,
    selectedSuppliers: MutableList<SupplierData>,
    navigateBack: () -> Unit,
    screenState: State<ScreenState<FilterAndSortScreenData>>,
) {
    val state = currentResult(screenState)
    viewModel.updateFilterAndSort(
        state.data.filterAndSortValues.copy(
            suppliers = selectedSuppliers.toList(),
        )
    )
    // Navigation follows the update call, so the new filter values are handed over before the
    // screen is left.
    navigateBack()
}
