/*
 * Immutable, Serializable query for product lists that carries search text, tags, display mode,
 * store and customer ids, the offset and limit window, a policy filter and a FilterConfig. Paging
 * code derives per-page requests by copying it with a new offset and limit, so a single base value
 * can describe every page.
 */
package products.filter

import app.model2.Attribute
import app.model4.ForcedPlanTarget
import app.model4.PolicyInterpretationFilterData
import app.pricing.DisplayMode
import com.sg.norsalor.refactor.presentation.filter_sort.FilterAndSortState
import com.sg.norsalor.refactor.presentation.filter_sort.toFilterState
import java.io.Serializable

data class ProductsRequestData(
    val filterText: String?,
    val tags: List<Attribute>?,
    val catalogType: DisplayMode,
    val productListId: Long?,
    val fetchImage: Boolean,
    val storeId: Long?,
    val plantId: Long?,
    val customerId: Long,
    val salesAreaId: Long?,
    val userId: Long,
    val offset: Int,
    val limit: Int,
    val onlySelectedItem: Boolean,
    val policyInterpretationFilterData: PolicyInterpretationFilterData?,
    val filterConfig: FilterConfig
) : Serializable {
    companion object {
        /**
         * Returns the same shared DEFAULT instance on every call. Callers change it only through
         * copy, because every property is a val.
         */
        fun getDefault(): ProductsRequestData = DEFAULT

        /**
         * Uses -1 for both the customer and user ids, offset 0, limit 15, no text or tags, and
         * images fetched. The policy filter sets only the Order and OrderAndInvoice target
         * documents, and the filter config comes from the default FilterAndSortState.
         */
        private val DEFAULT = ProductsRequestData(
            filterText = null,
            tags = null,
            catalogType = DisplayMode.Unlimited,
            productListId = null,
            fetchImage = true,
            storeId = null,
            plantId = null,
            customerId = -1L,
            salesAreaId = null,
            userId = -1L,
            offset = 0,
            limit = 15,
            onlySelectedItem = false,
            policyInterpretationFilterData = PolicyInterpretationFilterData(
                productId = null,
                customerId = null,
                salesAreaId = null,
                salesTypeId = null,
                paymentAgreementId = null,
                interpretablePolicyTargetDocuments =
                listOf(ForcedPlanTarget.Order, ForcedPlanTarget.OrderAndInvoice),
                policyTypes = null
            ),
            filterConfig = FilterAndSortState.default.toFilterState()
        )
    }
}
