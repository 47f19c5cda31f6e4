/*
 * Declares the product lookup contract: two suspend searches return Category3 groups, one scoped
 * to an organization list id, and most other lookups return CartItem lists, nullable for the
 * generic-code and config fetches. checkAvailability hands back its answer through a callback
 * taking a Resource2<Boolean?>, not a return value. getProductsList, getProductsPage,
 * loadProductsForConfig and observeCustomerProducts are not suspend functions.
 */
package app.sales.result

import android.app.Activity
import app.model2.Assignment
import app.model2.Attribute
import app.model2.Category3
import app.model2.CartItem
import app.model4.PolicyInterpretationFilterData
import app.products.UnlimitedProductsConfigData
import products.filter.FilterConfig

interface ProductRepository {
    /**
     * None of these parameters has a default, so callers must pass null explicitly for any filter
     * they do not use.
     */
    suspend fun searchProducts(
        filters: List<String>,
        tags: List<Attribute>?,
        plantId: Long?,
        storeId: Long?,
        policyInterpretationFilter: PolicyInterpretationFilterData?,
        filterConfig: FilterConfig?
    ): List<Category3>

    /**
     * Takes the same parameters as searchProducts with a leading organizationListId, which, unlike
     * the filters after it, cannot be null.
     */
    suspend fun searchOrganizationProducts(
        organizationListId: Long,
        filters: List<String>,
        tags: List<Attribute>?,
        plantId: Long?,
        storeId: Long?,
        policyInterpretationFilter: PolicyInterpretationFilterData?,
        filterConfig: FilterConfig?
    ): List<Category3>

    suspend fun getProductsByGenericCode(
        genericCode: String,
        plantId: Long? = null,
        storeId: Long? = null,
        fetchImage: Boolean = false,
        customerId: Long = 0L,
        policyInterpretationFilter: PolicyInterpretationFilterData? = null
    ): List<CartItem>?

    suspend fun fetchProductsForConfig(
        genericCode: String,
        configData: UnlimitedProductsConfigData
    ): List<CartItem>?

    fun checkAvailability(
        activity: Activity,
        updateResult: (result: Resource2<Boolean?>) -> Unit
    )

    /**
     * filterConfig is the only parameter without a default and comes last, so a caller that relies
     * on the defaults must pass it by name.
     */
    fun getProductsList(
        filters: List<String>? = null,
        tags: List<Attribute>? = null,
        plantId: Long? = null,
        storeId: Long? = null,
        fetchImage: Boolean = false,
        productsListId: Long = 0,
        policyInterpretationFilter: PolicyInterpretationFilterData? = null,
        filterConfig: FilterConfig
    ): List<CartItem>

    /**
     * Differs from getProductsByGenericCode only in taking productsListId where that one takes
     * customerId; both may return null.
     */
    suspend fun fetchProductsByGenericCode(
        genericCode: String,
        plantId: Long? = null,
        storeId: Long? = null,
        fetchImage: Boolean = false,
        productsListId: Long = 0L,
        policyInterpretationFilter: PolicyInterpretationFilterData? = null
    ): List<CartItem>?

    fun getProductsPage(
        offset: Int,
        itemCount: Int,
        filters: List<String>? = null,
        tags: List<Attribute>? = null,
        plantId: Long? = null,
        storeId: Long? = null,
        fetchImage: Boolean = false,
        customerId: Long = 0,
        policyInterpretationFilter: PolicyInterpretationFilterData? = null,
        filterConfig: FilterConfig
    ): List<CartItem>

    /**
     * Unlike fetchProductsForConfig, this takes no genericCode and returns a non-null list.
     */
    fun loadProductsForConfig(configData: UnlimitedProductsConfigData): List<CartItem>

    fun observeCustomerProducts(customerId: Long): Assignment
}
