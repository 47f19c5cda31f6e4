/*
 * Loads one product's details when the view model is created and publishes them as a screen state
 * flow. The state starts as empty content with a Loading operation. The init block then reads the
 * sale record, the optional product detail and the forced plan, and sets the operation to Idle. A
 * BusinessException, or any other exception, leaves the content unchanged and records the error in
 * the operation instead.
 */
package com.sg.norsalor.refactor.presentation.medical_spec

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.format.OperationState
import app.format.ScreenState
import app.model4.ForcedProductPlanItemData
import app.service.SalesPlanningService
import app.service.SalesService
import app.ui.helpers.AppUtils
import com.sg.norsalor.business.exception.BusinessException
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel(assistedFactory = MedicalSpecViewModelFactory::class)
class MedicalSpecViewModel @AssistedInject constructor(
    @Assisted productId: Long,
    @Assisted calculatedInventory: String,
    @Assisted docType: Int,
    pharmacyProductBiz: SalesPlanningService,
    productBiz: SalesService
) : ViewModel() {

    /**
     * Private writer for the screen state; only loadProductSpecCoroutine changes it, and always
     * through update.
     */
    private val mutableState = MutableStateFlow(
        ScreenState(
            data = SpecContent.empty(),
            operation = OperationState.Loading
        )
    )
    /**
     * Read-only view for the UI; it holds the Loading state until the load ends in Idle or an
     * error.
     */
    val state: StateFlow<ScreenState<SpecContent>> = mutableState.asStateFlow()

    init {
        viewModelScope.launch {
            // The whole load, including the state updates, runs on the IO dispatcher; writing a
            // MutableStateFlow through update from there is allowed.
            withContext(Dispatchers.IO) {
                loadProductSpecCoroutine(productBiz, productId, pharmacyProductBiz, calculatedInventory)
            }
        }
    }

    private suspend fun loadProductSpecCoroutine(
        productBiz: SalesService,
        productId: Long,
        pharmacyProductBiz: SalesPlanningService,
        calculatedInventory: String
    ) {
        try {
            val isFeatureTwo = AppUtils.isFeatureTwoEnabled()
            val sale = productBiz.findSaleForUpdate(productId, true, true)
            // The primary option becomes the attachment; it stays null when options is null or no
            // option is primary.
            val attachment = sale.options?.firstOrNull { it.isPrimary() }

            val info = ProductGeneralInfo(
                sale.name,
                sale.note,
                sale.code,
                sale.comment,
                calculatedInventory,
                attachment,
                sale.firstAttribute
            )

            // A failure reading the detail is swallowed so the screen still loads with spec null;
            // failures in the other calls reach the catch blocks below.
            val spec = runCatching {
                pharmacyProductBiz.loadProductDetail(productId)
            }.getOrNull()

            val forcedPlan = pharmacyProductBiz.loadForcedProductPlan(productId)

            // addToCart is true when there is no forced plan or the plan has no broker id;
            // planQuantity is null when the plan or its item list is missing or empty.
            mutableState.update { oldState ->
                oldState.copy(
                    data = SpecContent(
                        info = info,
                        isFeatureTwo = isFeatureTwo,
                        spec = spec,
                        planQuantity = calculateForcedTotal(forcedPlan?.forcedProductPlanItems.orEmpty()),
                        addToCart = forcedPlan?.brokerId == null
                    ),
                    operation = OperationState.Idle
                )
            }
        } catch (e: BusinessException) {
            mutableState.update { oldState ->
                oldState.copy(operation = OperationState.BusinessError(e))
            }
        } catch (e: Exception) {
            // Any other failure keeps the current data and stores the full stack trace text as the
            // error.
            mutableState.update { oldState ->
                oldState.copy(operation = OperationState.Error(e.stackTraceToString()))
            }
        }
    }

    // Sum of the items' remaining quantities; null when there are no items.
    private fun calculateForcedTotal(items: List<ForcedProductPlanItemData>): BigDecimal? {
        if (items.isEmpty()) return null
        // For items with remaining 2 and 3.5 the fold gives 0 + 2 + 3.5 = 5.5.
        return items.fold(BigDecimal.ZERO) { acc, item -> acc.add(item.remaining) }
    }
}
