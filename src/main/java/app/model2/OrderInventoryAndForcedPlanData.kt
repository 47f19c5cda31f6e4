package app.model2

import android.text.Spannable
import app.model4.ForcedProductPlanItemData
import app.ui.numeric.AutoCompleteItem

/**
 * Pairs an inventory suggestion with an optional forced plan item and shows it as an autocomplete
 * entry through the wrapped suggestion.
 */
class OrderInventoryAndForcedPlanData(
    val productInventoryData: ProductInventoryData,
    val forcedProductPlanItemData: ForcedProductPlanItemData?,

    ) : AutoCompleteItem {


    override fun getFirstId(): Long = productInventoryData.firstId

    override fun getSecondId(): Long = productInventoryData.secondId

    /**
     * Null code, text and summary become an empty string, because these getters return non-null
     * String.
     */
    override fun getAutoCompleteCode(): String = productInventoryData.autoCompleteCode ?: ""

    override fun getAutoCompleteText(): String = productInventoryData.autoCompleteText ?: ""

    override fun getAutoCompleteSummary(): String =
        productInventoryData.autoCompleteSummary ?: ""

    override fun isSelected(): Boolean = productInventoryData.isSelected

    /**
     * Passed through without a null fallback, unlike the string getters above.
     */
    fun getSpannedText(): Spannable = productInventoryData.buildHighlightedText()

    /**
     * Two entries with the same suggestion but a different or absent plan item are not equal,
     * although they show the same ids and text.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OrderInventoryAndForcedPlanData) return false

        if (productInventoryData != other.productInventoryData) return false
        if (forcedProductPlanItemData != other.forcedProductPlanItemData) return false

        return true
    }

    override fun hashCode(): Int {
        var result = productInventoryData.hashCode()
        result = 31 * result + (forcedProductPlanItemData?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OrderInventoryAndForcedPlanData(productInventoryData=$productInventoryData, forcedProductPlanItemData=$forcedProductPlanItemData)"
    }

}
