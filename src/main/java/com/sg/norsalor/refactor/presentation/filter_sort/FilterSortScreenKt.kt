/*
 * Renders a filter-and-sort screen in Compose from the state flow of FilterSortViewModel.
 * filterSortScreen collects that state and passes it to a Scaffold renderer. It also owns two
 * local flags that open the supplier and physical-shape dialogs, and both dialogs force
 * right-to-left layout. The controls shown here never store filter values themselves: each one
 * copies the current FilterAndSortState with a single field changed and sends it to the view
 * model's updateFilterAndSort. The rest of the file holds pill-shaped chip helpers and a labeled
 * switch row.
 */
package com.sg.norsalor.refactor.presentation.filter_sort

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sg.norsalor.R
import app.amount.input.Tag
import app.amount.input.showError
import app.amount.input.showLoading
import app.amount.input.SegmentedButtonRowWithTitles
import app.amount.input.labeledSection
import app.pricing.SortOrder
import app.pricing.SortType
import app.format.OperationState
import app.format.ScreenState

/**
 * Entry composable that joins the view model to the stateless scaffold. The two navigate callbacks
 * only flip local flags, so both dialogs are drawn in this same composition rather than reached
 * through navigation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun filterSortScreen(
    viewModel: FilterSortViewModel,
    returnResult: (result: FilterAndSortState) -> Unit,
) {

    // The flag is destructured into a value and a setter, and callbacks flip it through the
    // setter. Because it uses remember and not rememberSaveable, it survives recompositions but is
    // not restored after a configuration change.
    val (showSuppliersDialog, setSuppliersDialog) = remember { mutableStateOf(false) }

    val (showPhysicalShapesDialog, setPhysicalShapesDialog) = remember {
        mutableStateOf(
            false
        )
    }

    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. Every new
    // emission recomposes the whole scaffold.
    val uiState by viewModel.state.collectAsStateWithLifecycle()

    renderFilterSortScaffold(
        screenState = uiState,
        updateFiltersAndSort = viewModel::updateFilterAndSort,
        resetFiltersAndSort = viewModel::resetFilters,
        returnResult = returnResult,
        navigateToSelectSuppliers = { setSuppliersDialog(true) },
        navigateToSelectPhysicalShapes = { setPhysicalShapesDialog(true) }
    )

    // dismissOnClickOutside is false, so this dialog closes only through back press
    // (onDismissRequest) or the content's onBack, and both clear the flag.
    if (showSuppliersDialog) {
        BasicAlertDialog(
            onDismissRequest = { setSuppliersDialog(false) },
            modifier = Modifier.padding(24.dp),
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = false,
            )
        ) {
            // Forces right-to-left layout inside the dialog whatever the device locale is.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                // A new FilterSortSectionContent is built on every recomposition, then its Content
                // is called. It gets the view model directly rather than the state snapshot.
                FilterSortSectionContent(
                    viewModel = viewModel,
                    onBack = { setSuppliersDialog(false) }
                ).Content()
            }
        }
    }

    if (showPhysicalShapesDialog) {
        // Same pattern as the supplier dialog. wrapContentHeight lets the dialog shrink to fit its
        // content.
        BasicAlertDialog(
            onDismissRequest = { setPhysicalShapesDialog(false) },
            modifier = Modifier
                .padding(24.dp)
                .wrapContentHeight(),
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = false,
            )
        ) {
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                FilterSortFooterContent(
                    viewModel = viewModel,
                    onDone = { setPhysicalShapesDialog(false) }
                ).Content()
            }
        }
    }
}

/**
 * Stateless renderer. It reads screenState.data before checking the operation, so data is accessed
 * in every operation state, including Loading and the error states.
 */
@Composable
private fun renderFilterSortScaffold(
    screenState: ScreenState<FilterAndSortScreenData>,
    updateFiltersAndSort: (FilterAndSortState) -> Unit,
    resetFiltersAndSort: () -> Unit,
    returnResult: (result: FilterAndSortState) -> Unit,
    navigateToSelectSuppliers: () -> Unit,
    navigateToSelectPhysicalShapes: () -> Unit,
) {

    val context = LocalContext.current

    // A snapshot taken at composition time. Every change callback below copies from it, so an
    // update replaces this whole state and not just one field.
    val filterAndSortState = screenState.data.filterAndSortValues

    // Controls only whether the hasGift switch is drawn.
    val showSecondOption = screenState.data.policyInterpretationEnabled

    Scaffold(
        topBar = SettlementPolicyFilter.sectionHeaderLambda,
        bottomBar = {
            Surface {
                // The bottom bar gets the reset callback, the result callback and the current
                // state. It stays visible whatever the operation state is.
                FilterSortButtonRowContent(
                    onReset = resetFiltersAndSort,
                    returnResult = returnResult,
                    filterAndSortState = filterAndSortState
                ).Content()
            }
        }
    ) { paddingValues ->

        when (screenState.operation) {
            is OperationState.BusinessError -> {
                // A business error resolves its message through the Android context.
                showError(screenState.operation.businessException.getMessage(context))
            }

            is OperationState.Error -> {
                // Falls back to the generic resource string when errorMessage is null.
                showError(screenState.operation.errorMessage ?: stringResource(R.string.some_thing_went_wrong))
            }

            // Idle is the only branch that draws filter controls. Loading and the error branches
            // replace the whole body.
            OperationState.Idle -> {
                // verticalScroll comes before the paddings, so the Scaffold insets and the 16dp
                // margins sit inside the scrolling content and scroll with it.
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .padding(paddingValues)
                        .padding(horizontal = 16.dp)
                        .padding(top = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Top),
                    horizontalAlignment = Alignment.Start
                ) {
                    // removeSuffix drops one trailing colon only if it is there; for example "X:"
                    // becomes "X", and "X" stays as it is.
                    Text(
                        stringResource(R.string.advanced_filters).removeSuffix(":"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // Whatever its label says, this switch toggles hasInventory.
                    switchRow(
                        label = stringResource(R.string.show_on_map),
                        subtitle = stringResource(R.string.filter_show_on_map),
                        checked = filterAndSortState.hasInventory,
                        onCheckedChanged = {
                            updateFiltersAndSort(
                                filterAndSortState.copy(hasInventory = it)
                            )
                        }
                    )
                    // The if has no braces, so only this one switchRow call is conditional.
                    if (showSecondOption)
                        switchRow(
                            label = stringResource(R.string.same_as_my_location),
                            subtitle = stringResource(R.string.filter_nearest_to_user_shop),
                            checked = filterAndSortState.hasGift,
                            onCheckedChanged = {
                                updateFiltersAndSort(
                                    filterAndSortState.copy(hasGift = it)
                                )
                            }
                        )
                    // Both the supplier section and the physical-shape section appear only when
                    // hasPharmacyLicense is true.
                    if (screenState.data.hasPharmacyLicense) {
                        labeledSection(stringResource(R.string.filter_by_supplier)) {
                            FilterChipsRowContent(
                                filterAndSortState = filterAndSortState,
                                navigateToSelectSuppliers = navigateToSelectSuppliers,
                                updateFiltersAndSort = updateFiltersAndSort
                            ).Content()
                        }
                        labeledSection(stringResource(R.string.footer_management_title_card)) {
                            FilterSortChipBar(
                                filterAndSortState = filterAndSortState,
                                navigateToSelectPhysicalShapes = navigateToSelectPhysicalShapes,
                                updateFiltersAndSort = updateFiltersAndSort,
                            ).renderContent()
                        }
                    }
                    // The three-way forcedProducts selector is shown only when the data asks for
                    // it.
                    if (screenState.data.showForcedProductsField) {
                        sortOptionsSection(
                            filterAndSortState = filterAndSortState,
                            updateFiltersAndSort = updateFiltersAndSort
                        )
                    }
                    // This section is drawn every time the operation state is Idle.
                    labeledSection(stringResource(R.string.filter)) {
                        SelectionOptionsRow(filterAndSortState = filterAndSortState,
                            updateFiltersAndSort = updateFiltersAndSort).renderOptions()
                    }
                    if (screenState.data.showExpDateField)
                        // The label joins two strings as "A (B)", for example "Date (from)".
                        labeledSection("${stringResource(R.string.date_of_contact)} (${stringResource(R.string.from_date)})") {
                            DateFilterField(
                                filterAndSortState = filterAndSortState,
                                updateFiltersAndSort = updateFiltersAndSort,
                                context = context
                            ).renderDateField()
                        }
                    // The heading, the sort-type section and the sort-order buttons are all hidden
                    // together when showSort is false.
                    if (screenState.data.showSort) {
                        Text(
                            stringResource(R.string.sort_by),
                            modifier = Modifier.padding(top = 8.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        labeledSection(stringResource(R.string.sort_by_options)) {
                            SortSectionContent(
                                screenState = screenState,
                                filterAndSortState = filterAndSortState,
                                updateFiltersAndSort = updateFiltersAndSort
                            ).renderSection()
                        }
                        // The trailing positional true is the seventh parameter of
                        // SegmentedButtonRowWithTitles (fill), so changing that signature changes what it
                        // means.
                        SegmentedButtonRowWithTitles(
                            values = SortOrder.entries,
                            value = filterAndSortState.sortOrder,
                            itemToTitle = { stringResource(it.title) },
                            onValueChanged = {
                                updateFiltersAndSort(
                                    filterAndSortState.copy(
                                        sortOrder = it
                                    )
                                )
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = filterAndSortState.sortType != SortType.SORT_BY_ORDER_DEFAULT,
                            true
                        )
                    }
                }
            }

            // showLoading takes the place of the whole body while an operation runs.
            OperationState.Loading -> {
                showLoading()
            }
        }
    }
}

/**
 * A pill-shaped tag with a transparent fill and an outline-colored border, used for a value the
 * user can remove. RoundedCornerShape(50) means 50 percent corners, which makes a full pill at any
 * width.
 */
@Composable
internal fun showRemovableChip(
    text: String,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Tag(
        Color.Transparent,
        LocalContentColor.current,
        RoundedCornerShape(50),
        modifier,
        MaterialTheme.colorScheme.outline,
    ) {
        // The row has start padding only, because the IconButton on the end brings its own touch
        // area.
        Row(
            modifier = Modifier
                .height(40.dp)
                .padding(start = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text, style = MaterialTheme.typography.bodyMedium)
            IconButton(onClick = onRemove, content = removeIconContent)
        }
    }
}

/**
 * A three-state selector over the nullable Boolean forcedProducts: one pill each for null, true
 * and false. Exactly one pill is selected for any value, since each pill compares against a
 * different one of the three cases.
 */
@Composable
private fun sortOptionsSection(
    filterAndSortState: FilterAndSortState,
    updateFiltersAndSort: (FilterAndSortState) -> Unit,
) {
    labeledSection(stringResource(R.string.filter_status)) {
        // selectableGroup marks the three selectable pills as a single group, so accessibility
        // services can treat them as one choice.
        Row(
            modifier = Modifier.selectableGroup(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A null value means the filter is not applied
            showFilterPill(
                selected = filterAndSortState.forcedProducts == null,
                modifier = Modifier.selectable(
                    selected = filterAndSortState.forcedProducts == null,
                    onClick = { updateFiltersAndSort(filterAndSortState.copy(forcedProducts = null)) }
                ),
                content = outlinedChipTextLambda
            )
            // The check is == true rather than a plain truthiness test, because forcedProducts is a
            // nullable Boolean.
            showFilterPill(
                selected = filterAndSortState.forcedProducts == true,
                modifier = Modifier.selectable(
                    selected = filterAndSortState.forcedProducts == true,
                    onClick = { updateFiltersAndSort(filterAndSortState.copy(forcedProducts = true)) }
                ),
                content = trueOptionChipTextLambda
            )
            // The == false check keeps null from matching here, so the "not applied" pill and this
            // pill are never both selected.
            showFilterPill(
                selected = filterAndSortState.forcedProducts == false,
                modifier = Modifier.selectable(
                    selected = filterAndSortState.forcedProducts == false,
                    onClick = { updateFiltersAndSort(filterAndSortState.copy(forcedProducts = false)) }
                ),
                content = falseOptionChipTextLambda
            )
        }
    }
}

/**
 * Draws a pill whose fill, content color and border switch to the primary or bright-surface colors
 * when selected. The caller's modifier comes before height and padding, so a selectable passed in
 * covers the whole padded 40dp chip.
 */
@Composable
internal fun showFilterPill(
    selected: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit
) {
    Tag(
        if (selected) MaterialTheme.colorScheme.surfaceBright else Color.Transparent,
        if (selected) MaterialTheme.colorScheme.primary else LocalContentColor.current,
        RoundedCornerShape(50),
        modifier
            .height(40.dp)
            .padding(horizontal = 12.dp),
        if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
        content
    )
}

/**
 * A row with the text on the start side and the switch pushed to the end by SpaceBetween.
 */
@Composable
private fun switchRow(
    label: String,
    subtitle: String,
    checked: Boolean,
    onCheckedChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // weight(1f, fill = false) lets the text column shrink for long labels so the switch stays
        // visible. Short text keeps its natural width instead of stretching.
        Column(modifier = Modifier.weight(1f, fill = false)) {
            Text(label, style = MaterialTheme.typography.labelLarge)
            Spacer(Modifier.height(4.dp))
            // The subtitle uses a fixed grey that does not follow the theme color scheme.
            Text(
                subtitle,
                color = Color(0xFF676767),
                style = MaterialTheme.typography.bodySmall
            )
        }
        Spacer(Modifier.width(8.dp))
        Switch(checked = checked, onCheckedChange = onCheckedChanged)
    }
}
