/*
 * Turns one sales document into the UI state of an offline calculation. A filter is built from the
 * document's customer, sales area, sales type and payment agreement, and the estimator receives
 * it. On init, one coroutine waits for the estimate, then builds a line model for each document
 * item by loading product, expiry and policy data. All of this lands in a shared MutableStateFlow.
 * State starts as Loading with incalculable totals, and the job's completion handler moves it to
 * Idle or Error; each write to the flow is a compare-and-set retry loop.
 */
package com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.format.OperationState
import app.format.formatDouble
import app.model2.FormSection
import app.model2.OrderData
import app.model2.OrderItemData
import app.model2.Plan
import app.model2.DrataNoItem
import app.model2.SalesDocument
import app.model4.ForcedPlanTarget
import app.model4.PlanBenefit
import app.model4.PolicyInterpretationData
import app.model4.PolicyInterpretationFilterData
import app.product.expiry.ProductExpiryHelper
import app.service.PolicyInterpretationService
import app.service.SalesPlanningService
import app.service.SalesService
import app.ui.helpers.PelriVoSettings
import com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation.OfflineDrataNoEstimator.OfflineEstimatedDrataNoItemData
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Hilt builds this through the assisted factory: the document, plan and form section are supplied
 * per instance, and the three services are injected.
 */
@HiltViewModel(assistedFactory = OfflineCalculationViewModelFactory::class)
class OfflineCalculationViewModel @AssistedInject constructor(
    @Assisted val drataNoData: SalesDocument,
    @Assisted private val plant: Plan?,
    @Assisted private val store: FormSection?,
    private val productBiz: SalesService,
    private val policyBiz: PolicyInterpretationService,
    private val pharmacyProductBiz: SalesPlanningService,
) : ViewModel() {

    /**
     * The estimator and the three per-product loaders share this filter. The loaders fill
     * productId and policyTypes through copy, so the customer, area, type and agreement ids stay
     * the same everywhere.
     */
    val calculationRequest = PolicyInterpretationFilterData(
        productId = null,
        customerId = drataNoData.customer?.id,
        salesAreaId = drataNoData.salesArea?.id,
        salesTypeId = drataNoData.userCyvoTro?.id,
        paymentAgreementId = drataNoData.paymentAgreement?.id,
        interpretablePolicyTargetDocuments = if (drataNoData is OrderData) {
            // Orders match Order or OrderAndInvoice targets; any other document type falls to the
            // invoice branch below.
            listOf(
                ForcedPlanTarget.Order,
                ForcedPlanTarget.OrderAndInvoice,
            )
        } else {
            listOf(
                ForcedPlanTarget.Invoice,
                ForcedPlanTarget.OrderAndInvoice,
            )
        },
        policyTypes = null,
    )

    /**
     * The estimator gets the same calculationRequest, so its policy lookups agree with the
     * per-line lookups made in calculateLine.
     */
    private val itemCalculator = OfflineDrataNoEstimator(
        drataNoData = drataNoData,
        productBiz = productBiz,
        policyBiz = policyBiz,
        calculationRequest = calculationRequest,
    )

    /**
     * Totals stay IncalculableValue until the estimate arrives. itemsCount is known at once: item
     * quantities 2 and 1.5 sum to 3.5 before formatting, and an empty item list sums to 0.
     */
    private val mutableState = MutableStateFlow(
        OrderUiState(
            operationState = OperationState.Loading,
            plantId = plant?.id,
            storeId = store?.id,
            customerDebitAmount = drataNoData.customer?.currentCredit,
            allowedDebts = null,
            customerSettlementPeriod = CalculationResult.IncalculableValue,
            itemsCount = drataNoData.drataNoItems.sumOf { it.quantity }
                .formatDouble(),
            documentPrice = CalculationResult.IncalculableValue,
            description = drataNoData.order?.title,
            executedPolicies = listOf(),
            documentExtraWeightUnit = null,
            documentExtraWeight = CalculationResult.IncalculableValue,
            documentExtraVolumeUnit = null,
            documentExtraVolume = CalculationResult.IncalculableValue,
        ),
    )

    val state = mutableState.asStateFlow()

    init {
        // The coroutine is tied to viewModelScope, so clearing the view model cancels it.
        viewModelScope.launch {
            // The state is untouched until buildEstimate returns; if it throws, the copy below
            // never runs and the completion handler records Error.
            val models = itemCalculator.buildEstimate()
            // The new state is computed from a snapshot and stored only if no other writer changed
            // the value meanwhile. executedPolicies is computed inside the copy, so a retry
            // repeats every calculateLine call and its IO.
            while (true) {
                val currentState = mutableState.value
                val newState = currentState.copy(
                    documentExtraWeightUnit = models.weightMeasurementUnitData?.name,
                    documentExtraWeight = models.totalWeight,
                    documentExtraVolumeUnit = models.volumeMeasurementUnitData?.name,
                    documentExtraVolume = models.totalVolume,
                    customerSettlementPeriod = models.customerSettlementPeriod,
                    documentPrice = models.price,
                    executedPolicies =
                    drataNoData.drataNoItems.zip(models.products).map {
                        // zip pairs document items with estimated products by position and stops
                        // at the shorter list. The estimator's product order must match
                        // drataNoItems, or lines get the wrong estimates.
                        calculateLine(it.component1(), it.component2())
                    },
                )
                // A false result means the value changed since the snapshot, and the loop starts
                // again from the fresh value.
                if (mutableState.compareAndSet(currentState, newState)) {
                    break
                }
            }
        }.also {
            // The handler receives null on normal completion, a CancellationException when the
            // scope is cancelled, and the thrown error otherwise.
            it.invokeOnCompletion { onCalculationFinished(it) }
        }
    }

    /**
     * A cancellation leaves the state unchanged, so it may stay Loading.
     */
    private fun onCalculationFinished(it: Throwable?) {
        if (it == null) {
            while (true) {
                val currentState = mutableState.value
                val newState = currentState.copy(
                    operationState = OperationState.Idle,
                )
                if (mutableState.compareAndSet(currentState, newState)) {
                    break
                } else {
                    continue
                }
            }
        } else if (it is kotlinx.coroutines.CancellationException) {
            // do nothing ... It's okay to cancel coroutine
        } else {
            // Other failures keep the rest of the state and put the full stack trace text into
            // Error.
            while (true) {
                val currentState = mutableState.value
                val newState = currentState.copy(
                    operationState = OperationState.Error(it.stackTraceToString()),
                )
                if (mutableState.compareAndSet(currentState, newState)) {
                    break
                } else {
                    continue
                }
            }
        }
    }

    /**
     * Lists product summaries for the product in the given plant and store, passing the setting
     * for hiding expired batch info; calculateLine uses the result as expiry dates only for
     * orders.
     */
    private suspend fun loadDiscountOffers(
        plantId: Long?,
        storeId: Long?,
        productId: Long,
    ) = withContext(Dispatchers.IO) {
        productBiz.listProductSummaries(
            productId,
            plantId,
            storeId,
            PelriVoSettings.isExpiredBatchInfoHidden(),
        )
    }

    /**
     * Interpretations of Discount and FreeProduct policies for one product, matched against the
     * document-level filter.
     */
    private suspend fun loadDiscountAndFreeProductOffers(productId: Long) =
        withContext(Dispatchers.IO) {
            policyBiz.loadPolicyInterpretations(
                calculationRequest.copy(
                    productId = productId,
                    policyTypes = listOf(
                        PlanBenefit.Discount,
                        PlanBenefit.FreeProduct,
                    ),
                ),
            )
        }

    /**
     * Same filter, restricted to SettlementRespite policies.
     */
    private suspend fun loadSettlementRespiteOffers(productId: Long): List<PolicyInterpretationData> {
        return withContext(Dispatchers.IO) {
            policyBiz.loadPolicyInterpretations(
                calculationRequest.copy(
                    productId = productId,
                    policyTypes = listOf(
                        PlanBenefit.SettlementRespite,
                    ),
                ),
            )
        }
    }

    /**
     * Lines are built one at a time, and each does up to four sequential IO switches. A null
     * product id throws, which fails the whole calculation into Error.
     */
    private suspend fun calculateLine(
        item: DrataNoItem,
        estimatedItem: OfflineEstimatedDrataNoItemData,
    ): OfflineCalculationDrataNoItemUIModel {
        val product = withContext(Dispatchers.IO) {
            productBiz.fetchSaleRemote(item.productUnit.product.id!!, false)
        }
        val model = ProductExpDatesAndPoliciesUiModel.buildModel(
            expDates =
                if (drataNoData is OrderData) {
                    loadDiscountOffers(
                        plantId = plant?.id,
                        storeId = store?.id,
                        productId = product.id!!,
                    )
                } else {
                    // Invoices and other non-order documents get no expiry date data.
                    null
                },
            settlementPolicies = loadSettlementRespiteOffers(product.id!!),
            giftPolicies = loadDiscountAndFreeProductOffers(product.id!!),
            getExpDateColor = { date ->
                ProductExpiryHelper.resolveExpiryColors(
                    date,
                    pharmacyProductBiz.loadIntervals(),
                )
            },
        )
        // uiId is random on every call, so a compare-and-set retry gives all lines new ids. Fee,
        // price, weight and volume come from the estimate; quantity text and notes come from the
        // document item. trackingFactor prefers an order item's nested detail, falls back to
        // productDetail, and is null if neither exists.
        return OfflineCalculationDrataNoItemUIModel(
            uiId = UUID.randomUUID().toString(),
            productExpDatesAndPoliciesUIModel = model,
            fee = estimatedItem.fee,
            quantityOfSelectedUnit = "${item.quantity.formatDouble()} ${item.productUnit!!.name}",
            productData = estimatedItem.product,
            trackingFactor =
                ((item as? OrderItemData)?.detail?.detail ?: item.productDetail)
                    ?.formatSummary(),
            price = estimatedItem.price,
            weight = estimatedItem.weight,
            volume = estimatedItem.volume,
            norriLiaInfo = item.text,
        )
    }
}
