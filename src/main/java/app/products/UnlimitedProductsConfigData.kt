/*
 * Bundles every parameter of one product list request: the paging window, image flag, location
 * ids, tag and filter lists, customer, user, sales area and filter settings. It only holds values
 * and defines equality over all thirteen fields, so two requests with identical parameters compare
 * equal and hash alike.
 */
package app.products

import app.model2.Attribute
import app.model4.PolicyInterpretationFilterData
import products.filter.FilterConfig

class UnlimitedProductsConfigData(
    val offset: Int,
    val limit: Int,
    val fetchImage: Boolean,
    val storeId: Long?,
    val plantId: Long?,
    val tags: List<Attribute>?,
    val filters: List<String>?,
    val productsListInformation: String?,
    val customerId: Long,
    val salesAreaId: Long?,
    val userId: Long,
    val policyInterpretationFilter: PolicyInterpretationFilterData?,
    val filterConfig: FilterConfig
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UnlimitedProductsConfigData) return false

        // Offset and limit are part of equality, so requests for different pages are never equal
        // even when every other parameter matches.
        if (offset != other.offset) return false
        if (limit != other.limit) return false
        if (fetchImage != other.fetchImage) return false
        if (storeId != other.storeId) return false
        if (plantId != other.plantId) return false
        // Lists compare element by element in order, so the same tags in another order make two
        // requests unequal.
        if (tags != other.tags) return false
        if (filters != other.filters) return false
        if (productsListInformation != other.productsListInformation) return false
        if (customerId != other.customerId) return false
        if (salesAreaId != other.salesAreaId) return false
        if (userId != other.userId) return false
        if (policyInterpretationFilter != other.policyInterpretationFilter) return false
        if (filterConfig != other.filterConfig) return false

        return true
    }

    override fun hashCode(): Int {
        // Worked start: offset 0 and limit 20 give 31 * 0 + 20 = 20; fetchImage true then adds its
        // Boolean hash 1231 to 31 * 20, giving 1851.
        var result = offset
        result = 31 * result + limit
        result = 31 * result + fetchImage.hashCode()
        result = 31 * result + (storeId?.hashCode() ?: 0)
        result = 31 * result + (plantId?.hashCode() ?: 0)
        // Each null optional adds 0 after the multiply, which fits equals treating two nulls as
        // equal.
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + (filters?.hashCode() ?: 0)
        result = 31 * result + (productsListInformation?.hashCode() ?: 0)
        result = 31 * result + customerId.hashCode()
        result = 31 * result + (salesAreaId?.hashCode() ?: 0)
        result = 31 * result + userId.hashCode()
        result = 31 * result + (policyInterpretationFilter?.hashCode() ?: 0)
        result = 31 * result + filterConfig.hashCode()
        return result
    }

    override fun toString(): String {
        return "UnlimitedProductsConfigData(offset=$offset, limit=$limit, fetchImage=$fetchImage, storeId=$storeId, plantId=$plantId, tags=$tags, filters=$filters, productsListInformation=$productsListInformation, customerId=$customerId, salesAreaId=$salesAreaId, userId=$userId, policyInterpretationFilter=$policyInterpretationFilter, filterConfig=$filterConfig)"
    }
}
