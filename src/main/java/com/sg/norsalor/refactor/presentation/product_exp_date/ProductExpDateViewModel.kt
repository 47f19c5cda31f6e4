/*
 * Loads one product's stock once, grouped by expiry date, when the view model is created, and
 * exposes the result as a read-only screen state. The init block sets the state to Loading, then
 * on the IO dispatcher fetches the product and the critical intervals and reads the inventories.
 * It turns each expiry date into one line with its colours and a summed quantity, sorted by date.
 * The state ends as Idle with data, BusinessError or Error, and only init writes to it.
 */
package com.sg.norsalor.refactor.presentation.product_exp_date

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.product.expiry.ProductExpiryHelper
import app.product.expiry.toExpiryDate
import app.format.OperationState
import app.format.ScreenState
import app.model2.ProductInventoryData
import app.service.SalesPlanningService
import app.service.SalesService
import app.state.ReadinessChecks

import com.sg.norsalor.business.exception.BusinessException

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import dagger.hilt.android.lifecycle.HiltViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import java.math.BigDecimal

@HiltViewModel(assistedFactory = ProductExpDateViewModelFactory::class)
class ProductExpDateViewModel @AssistedInject constructor(
    @Assisted("productId") private val productId: Long,
    @Assisted("storeId") private val storeId: Long?,
    @Assisted("plantId") private val plantId: Long?,
    @Assisted("medicalDocType") private val medicalDocType: Int,
    productBiz: SalesService,
    pharmacyProductBiz: SalesPlanningService
) : ViewModel() {

    /**
     * Starts as Idle with EMPTY data, so collectors have a value before loading begins.
     */
    private val mutableState: MutableStateFlow<ScreenState<ProductExpDateState>> =
        MutableStateFlow(ScreenState(ProductExpDateState.EMPTY, OperationState.Idle))
    val state = mutableState.asStateFlow()

    init {
        // This is set before the coroutine launches, so any observer subscribing after
        // construction sees Loading rather than the initial Idle.
        mutableState.update { it.copy(operation = OperationState.Loading) }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The calls run in sequence, and any exception skips to the catch blocks. In that
                // case data stays EMPTY.
                val product = productBiz.fetchSaleRemote(productId, false)
                val intervals = pharmacyProductBiz.loadIntervals()
                // TODO: Support buy order
                check(medicalDocType == 1) { "Only SalesOrder for now!" }
                // The check above throws IllegalStateException for any medicalDocType other than
                // 1, which the generic catch reports as Error.
                val inventories = ProductExpiryHelper.getInventoriesForProduct(
                    productId = productId,
                    productSrvPk = product.srvPk,
                    plantId = plantId,
                    storeId = storeId
                )
                // The key is null when detail is null or has no expiry date. For example, two
                // inventories with the same date and one without detail give two groups, and only
                // one line survives.
                val groupedByExpDate = inventories.groupBy { it.detail?.toExpiryDate() }
                // Entries without an expiry date are skipped
                val documentLines = groupedByExpDate.mapNotNull { (expDate, suggestions: List<ProductInventoryData>) ->
                        if (expDate == null) return@mapNotNull null
                        // The quantity is the sum of each group's discount values, with null
                        // counted as zero. For example, 2.50 and 1.0 add up to 3.5.
                        DocumentLine(
                            date = expDate.gregorianExpDate,
                            jalaliDate = expDate.expDateRepresentation,
                            expColors = ProductExpiryHelper.resolveExpiryColors(
                                expDate = expDate.gregorianExpDate,
                                criticalIntervals = intervals
                            ),
                            quantity = when {
                                else -> suggestions.fold(BigDecimal.valueOf(0)) { acc, it -> acc.add(it.discount?.toString()?.toBigDecimal()?.stripTrailingZeros() ?: BigDecimal.valueOf(0)) }
                            }
                        )
                    }.sortedWith(ExpDateComparator)

                // This value passes unchanged into the state.
                val m7 = ReadinessChecks.canViewInventoryRemaining()
                // Update state to Idle (success)
                val operation = OperationState.Idle
                // Data and operation are replaced in one update, so observers never see the new
                // lines paired with Loading.
                mutableState.update {
                    it.copy(
                        data = ProductExpDateState(
                            expDate = documentLines,
                            product = UIProduct(product.name, product.code, product.comment),
                            m7 = m7
                        ),
                        operation = operation
                    )
                }
            } catch (e: BusinessException) {
                // Only the operation changes, and data keeps its previous value.
                mutableState.update { it.copy(operation = OperationState.BusinessError(e)) }
            } catch (e: Exception) {
                // Catch any errors during fetch/update process
                mutableState.update { it.copy(operation = OperationState.Error(e.stackTraceToString())) }
            }
        }
    }

    /**
     * Sorts ascending by Gregorian date, so the earliest expiry is listed first.
     */
    private object ExpDateComparator: Comparator<DocumentLine> {
        override fun compare(o1: DocumentLine, o2: DocumentLine): Int {
            return compareValues(o1.date, o2.date)
        }
    }
}
