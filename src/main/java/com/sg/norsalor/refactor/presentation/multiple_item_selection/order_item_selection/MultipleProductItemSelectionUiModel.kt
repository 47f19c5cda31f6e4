/*
 * Serializable UI model wrapping one product selection with display extras: expiry tag, colour
 * resource, favourite flag and optional related items. Its getters read through the wrapped data
 * on each access.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import androidx.annotation.ColorRes
import app.model2.SelectedProductData2
import app.model4.MultipleProductSelectionData
import com.sg.norsalor.refactor.presentation.product_exp_date.ExpiryColors
import java.io.Serializable

data class MultipleProductItemSelectionUiModel(
    val multipleProductSelectionData: MultipleProductSelectionData,
    val expDate: String? = null,
    val expDateColoredTag: ExpiryColors? = null,
    val isMultiExpDate: Boolean? = null,
    @ColorRes val itemColor: Int,
    val productTFUiModel: ProductTFUiModel? = null,
    val isFavorite: Boolean = false,
    val relatedItems: List<MultipleProductItemSelectionUiModel>? = null
) : Serializable {

    val productDescription: String
        get() = multipleProductSelectionData.selectedProductData.productData.description

    /**
     * Puts this item first, then related items in order; null yields a one-item list, and nested
     * related items are not flattened.
     */
    fun getSelfAndRelated(): List<MultipleProductItemSelectionUiModel> {
        return listOf(this) + if (relatedItems != null) relatedItems else emptyList()
    }

    val inventoryPlan: SelectedProductData2
        get() = multipleProductSelectionData.selectedProductData

}
