/*
 * Immutable, Serializable set of filter and sort choices for a product query. The supplier and
 * shape id lists, date and flags may be null, and the last two lists have defaults.
 */
package products.filter

import app.pricing.SortOrder
import app.pricing.SortType
import java.io.Serializable
import java.util.Date

data class FilterConfig(
    val hasInventory: Boolean,
    val hasGift: Boolean,
    val supplierIds: List<Long>?,
    val physicalShapeIds: List<Long>?,
    val expirationDate: Date?,
    val sortOrder: SortOrder,
    val sortType: SortType,
    val favoriteProducts: Boolean?,
    val forcedProducts: Boolean?,
    val filteredProductIds: List<Long>? = null,
    val endListItems: Collection<Long> = emptyList(),
) : Serializable
