/*
 * Estimates an order's figures offline from a sales document. For each item it fetches the product
 * and derives weight, volume, unit fee and price from the quantity and product-unit data. It then
 * sums weights and volumes, sums prices, and forms a settlement-respite figure weighted by price.
 * Every figure is a CalculationResult, so a value that cannot be derived is carried as
 * IncalculableValue instead of a number. Product, price, policy and handheld-unit lookups run on
 * the IO dispatcher, and buildEstimate is the only non-private entry point that drives the
 * helpers.
 */
package com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation

import app.model2.SalesDocument
import app.model2.MeasurementRecord
import app.model2.Product2
import app.model2.DrataNoItem
import app.model4.PlanBenefit
import app.model4.PolicyInterpretationData
import app.model4.PolicyInterpretationFilterData
import app.product.expiry.PriceHelper
import app.service.PolicyInterpretationService
import app.service.SalesService
import app.ui.helpers.PelriVoSettings
import com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation.CalculationResult.CalculatedValue
import com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation.CalculationResult.IncalculableValue
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * calculationRequest acts as a template filter: loadRespitePolicies copies it for each product
 * instead of using it as is.
 */
class OfflineDrataNoEstimator(
    private val drataNoData: SalesDocument,
    private val productBiz: SalesService,
    private val policyBiz: PolicyInterpretationService,
    private val calculationRequest: PolicyInterpretationFilterData
) {

    /**
     * Per-item figures: weight and volume are quantity times the unit's weight or volume, fee is
     * the unit fee, and price is fee times quantity.
     */
    data class OfflineEstimatedDrataNoItemData(
        val product: Product2,
        val weight: CalculationResult,
        val volume: CalculationResult,
        val fee: CalculationResult,
        val price: CalculationResult
    )

    /**
     * A unit record is null when no handheld unit is configured, and the matching total is then
     * IncalculableValue.
     */
    data class OfflineEstimatedDrataNoData(
        val weightMeasurementUnitData: MeasurementRecord?,
        val totalWeight: CalculationResult,

        val volumeMeasurementUnitData: MeasurementRecord?,
        val totalVolume: CalculationResult,

        val price: CalculationResult,
        val customerSettlementPeriod: CalculationResult,

        val products: List<OfflineEstimatedDrataNoItemData>
    )

    /**
     * The handheld weight unit is read on the IO dispatcher when awaited, and whether it is null
     * decides if totalWeight is summed at all.
     */
    private val weightUnitData = LazySuspendValue {
        withContext(Dispatchers.IO) {
            PelriVoSettings.getHandheldWeightUnit()
        }
    }

    private val volumeUnitData = LazySuspendValue {
        withContext(Dispatchers.IO) {
            PelriVoSettings.getHandheldVolumeUnit()
        }
    }

    /**
     * Items are processed one after another, because map runs each suspending computeItem in turn.
     * Totals start from zero and fold in each item's result with add2. The price and respite
     * totals recompute fees from the document items instead of reusing the per-item results.
     */
    suspend fun buildEstimate(): OfflineEstimatedDrataNoData {
        val products = drataNoData.drataNoItems.map {
            computeItem(it)
        }

        val weightMeasurementUnitData = weightUnitData.await()
        val totalWeight = if (weightUnitData.await() != null)
            products.fold<OfflineEstimatedDrataNoItemData, CalculationResult>(CalculatedValue(BigDecimal.ZERO)) { result, product -> result.add2(product.weight) }
        else
            IncalculableValue

        val volumeMeasurementUnitData = volumeUnitData.await()
        val totalVolume = if (volumeUnitData.await() != null)
            products.fold<OfflineEstimatedDrataNoItemData, CalculationResult>(CalculatedValue(BigDecimal.ZERO)) { result, product -> result.add2(product.volume) }
        else
            IncalculableValue

        val price = sumItemPrices(drataNoData)

        val customerSettlementPeriod = computeOrderTotals(drataNoData)

        return OfflineEstimatedDrataNoData(
            weightMeasurementUnitData,
            totalWeight,

            volumeMeasurementUnitData,
            totalVolume,

            price,
            customerSettlementPeriod,

            products
        )
    }


    /**
     * The !! throws if the product unit carries no product id.
     */
    private suspend fun computeItem(data: DrataNoItem): OfflineEstimatedDrataNoItemData {
        val product = withContext(Dispatchers.IO) {
            productBiz.fetchSaleRemote(data.productUnit.product.id!!, false)
        }
        val weightAndFee = computeWeightAndFee(data)
        val volumeAndFee = computeVolumeAndFee(data)
        val itemFee = computeItemFee(data)
        val itemPrice = computeItemPrice(data)

        return OfflineEstimatedDrataNoItemData(product, weightAndFee, volumeAndFee, itemFee, itemPrice)
    }


    // Price-weighted average of the items' minimum settlement respite.
    private suspend fun computeOrderTotals(drataNoData: SalesDocument): CalculationResult {
        // The sum of price times minimum respite is divided by the total price. For example,
        // prices 10 and 30 with respites 30 and 60 give (300 + 1800) / 40 = 52.5. Trailing zeros
        // are stripped so 52.50 reads 52.5, and any non-CalculatedValue quotient is passed on as
        // null to CalculationResult.of.
        return drataNoData.drataNoItems
            .fold<DrataNoItem, CalculationResult>(CalculatedValue(BigDecimal.ZERO)) { result, item ->
                val itemPrice = computeItemPrice(item)
                val itemMinSettlement = computeMinSettlement(item)
                result.add2(itemPrice.multiply2(itemMinSettlement))
            }
            .divide2(sumItemPrices(drataNoData))
            .let { if (it is CalculatedValue) it.value.stripTrailingZeros() else null }
            .let { CalculationResult.of(it) }
    }

    /**
     * Only the product id and policy type are replaced in the copy. The other filter fields stay
     * as the caller set them.
     */
    private suspend fun loadRespitePolicies(productId: Long): List<PolicyInterpretationData> {
        return withContext(Dispatchers.IO) {
            policyBiz.loadPolicyInterpretations(calculationRequest.copy(
                productId = productId,
                policyTypes = listOf(PlanBenefit.SettlementRespite)
            ))
        }
    }

    private suspend fun computeMinSettlement(item: DrataNoItem): CalculationResult {
        return withContext(Dispatchers.IO) {
            val respitePolicies = loadRespitePolicies(item.productUnit.product.id!!)
            // No policies means no respite, so the result is zero. Policies that all lack a
            // respite make it incalculable. Otherwise the smallest respite is used, so 45 and 30
            // give 30.
            if (respitePolicies.isEmpty()) {
                CalculatedValue(BigDecimal.ZERO)
            } else {
                val settlementRespites = respitePolicies.mapNotNull { it.settlementRespite }
                if (settlementRespites.isEmpty())
                    IncalculableValue
                else
                    CalculatedValue(BigDecimal.valueOf(settlementRespites.min().toLong()))
            }
        }
    }

    private suspend fun computeItemFee(data: DrataNoItem): CalculationResult {
        // An explicit price string takes precedence. Otherwise, exactly one price matching the
        // unit's measurement and the document currency supplies the fee, and zero or several
        // matches leave it incalculable.
        return if (data.priceString != null) {
            CalculatedValue(BigDecimal(data.priceString!!))
        } else {
            withContext(Dispatchers.IO) {
                PriceHelper.filterPrices(data.productUnit.product, data.productUnit.measurement, drataNoData.currency)
            }.let {
                if (it.size == 1)
                    CalculatedValue(BigDecimal(it.single().factor))
                else
                    IncalculableValue
            }
        }
    }

    /**
     * The fold starts at zero and adds each item's price, so a document with no items sums to
     * zero.
     */
    private suspend fun sumItemPrices(data: SalesDocument): CalculationResult {
        return data.drataNoItems
            .fold<DrataNoItem, CalculationResult>(CalculatedValue(BigDecimal.ZERO)) { result, it -> result.add2(computeItemPrice(it)) }
    }

    /**
     * Quantity goes through its Double string, so 3 becomes "3.0". BigDecimal then gets that short
     * decimal form instead of the exact binary expansion that BigDecimal(Double) would keep.
     */
    private suspend fun computeItemPrice(item: DrataNoItem): CalculationResult {
        return computeItemFee(item).multiply2(CalculationResult.of(BigDecimal(item.quantity.toDouble().toString())))
    }

    /**
     * The weight is converted through its string for the same decimal reason as the quantity. A
     * null weight reaches CalculationResult.of as null.
     */
    private fun computeWeightAndFee(item: DrataNoItem): CalculationResult {
        val quantity = BigDecimal(item.quantity.toDouble().toString())
        val weight = item.productUnit.weight

        return CalculationResult.of(quantity).multiply2(CalculationResult.of(weight?.let { BigDecimal(it.toString()) }))
    }

    /**
     * Mirrors computeWeightAndFee, using the unit's volume in place of its weight.
     */
    private fun computeVolumeAndFee(item: DrataNoItem): CalculationResult {
        val quantity = BigDecimal(item.quantity.toDouble().toString())
        val volume = item.productUnit.volume

        return CalculationResult.of(quantity).multiply2(CalculationResult.of(volume?.let { BigDecimal(it.toString()) }))
    }
}
