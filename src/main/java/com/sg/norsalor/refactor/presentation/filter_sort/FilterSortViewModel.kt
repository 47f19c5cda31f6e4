/*
 * Drives the filter-and-sort screen, starting from a Loading state built from the caller's values.
 * Init then loads suppliers, physical shapes and settings once and swaps them in with Idle, or
 * records a business or generic error. After that, the screen changes only the chosen filter and
 * sort values, through updateFilterAndSort or resetFilters, which share one sort-order correction.
 * Every change goes through one MutableStateFlow, exposed read-only as state.
 */
package com.sg.norsalor.refactor.presentation.filter_sort

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.format.OperationState
import app.format.ScreenState
import app.pricing.DisplayMode
import app.pricing.SortOrder
import app.pricing.SortType
import app.service.SalesPlanningService
import app.service.SettingsService
import app.ui.helpers.AppUtils
import com.sg.norsalor.business.exception.BusinessException
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel(assistedFactory = FilterAndSortViewModelFactory::class)
class FilterSortViewModel @AssistedInject constructor(
    private val pharmacyProductBiz: SalesPlanningService,
    private val regBiz: SettingsService,
    @Assisted multipleDrataNoItemsType: DisplayMode,
    @Assisted sortItems: List<SortType>,
    @Assisted currentFilterAndSort: FilterAndSortState
) : ViewModel() {

    /**
     * Until init finishes loading, the lists stay empty and every flag is false, while the
     * caller's filter values show at once.
     */
    private val mutableState = MutableStateFlow(
        ScreenState(
            data = FilterAndSortScreenData(
                showSort = multipleDrataNoItemsType == DisplayMode.Unlimited,
                sortItems = sortItems,
                allSuppliers = listOf(),
                allPhysicalShapes = listOf(),
                policyInterpretationEnabled = false,
                showExpDateField = false,
                hasPharmacyLicense = false,
                showForcedProductsField = false,
                filterAndSortValues = currentFilterAndSort
            ),
            operation = OperationState.Loading
        )
    )

    /**
     * Read-only view, so only this view model can change the screen state.
     */
    val state = mutableState.asStateFlow()

    init {
        mutableState.update { it.copy(operation = OperationState.Loading) }
        viewModelScope.launch {
            // The service calls run on the IO dispatcher, off the main thread.
            withContext(Dispatchers.IO) {
                try {
                    mutableState.update {
                        val stateData = mutableState.value.data
                        val suppliers = pharmacyProductBiz.loadSupplierData()
                        val physicalShapes = pharmacyProductBiz.loadPhysicalShapes()
                        val policyInterpretationEnabled = regBiz.getSettingOrDefault(
                            "SelectedSalesPoliciesShouldBeSentToMobileAsText",
                            false
                        )
                        // The license flag comes from AppUtils.isFeatureTwoEnabled, not from
                        // either service.
                        val hasPharmacyLicense = AppUtils.isFeatureTwoEnabled()
                        // Whether the forced-products field shows depends on
                        // pharmacyProductBiz.hasPendingChanges.
                        val showForcedProductsField = pharmacyProductBiz.hasPendingChanges()
                        // One copy sets all loaded fields and Idle together, so observers never
                        // see part of the data loaded. showExpDateField is derived from the passed
                        // sortItems, not from a service.
                        it.copy(
                            data = stateData.copy(
                                allSuppliers = suppliers,
                                allPhysicalShapes = physicalShapes,
                                policyInterpretationEnabled = policyInterpretationEnabled,
                                showExpDateField = sortItems.contains(SortType.SORT_BY_EXP_DATE),
                                hasPharmacyLicense = hasPharmacyLicense,
                                showForcedProductsField = showForcedProductsField
                            ),
                            operation = OperationState.Idle
                        )
                    }
                } catch (exp: BusinessException) {
                    // This catch must stay before the generic Exception one, or business errors
                    // would be reported as plain stack traces. On either error the data keeps its
                    // empty lists and false flags.
                    mutableState.update {
                        it.copy(operation = OperationState.BusinessError(exp))
                    }
                } catch (exp: Exception) {
                    mutableState.update {
                        it.copy(operation = OperationState.Error(exp.stackTraceToString()))
                    }
                }
            }
        }
    }

    fun resetFilters() {
        // The default state goes through the same sort-order correction as any other update.
        updateFilterAndSort(FilterAndSortState.default)
    }

    fun updateFilterAndSort(newValues: FilterAndSortState) {
        // Default order sorting always uses ascending order. For example, SORT_BY_ORDER_DEFAULT
        // with Descending is stored as Ascending, while any other sort type keeps the order it was
        // given.
        val correctedFilterAndSortState = if (newValues.sortType == SortType.SORT_BY_ORDER_DEFAULT) {
            newValues.copy(sortOrder = SortOrder.Ascending)
        } else {
            newValues
        }
        // Only filterAndSortValues is replaced; the loaded lists, flags and operation state stay
        // as they are.
        mutableState.update {
            it.copy(
                data = mutableState.value.data.copy(filterAndSortValues = correctedFilterAndSortState)
            )
        }
    }
}
