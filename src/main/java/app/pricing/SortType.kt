/*
 * Defines the product sort options, each carrying a numeric value and a string resource title.
 * Through TitleProvider every constant exposes its value as a Long key and its title wrapped as a
 * UiText string resource, so a selector can list and identify them. The companion maps stored
 * numbers back to a constant, returning null for unknown values.
 */
package app.pricing

import com.sg.norsalor.R
import androidx.annotation.StringRes
import app.format.TitleProvider
import app.format.UiText
import app.format.UiText.StringResource as ResText
import java.io.Serializable

/**
 * Values run 0 to 11 without gaps, but titles repeat: both default orders use R.string.attributes
 * and both stock orders use R.string.inventory_name, so a title alone cannot identify the
 * constant.
 */
enum class SortType(val value: Int, @StringRes val title: Int) : TitleProvider, Serializable {
    SORT_BY_ORDER_DEFAULT(0, R.string.attributes) {
        override val key: Long
            get() = value.toLong()
        override val selectableTitle: UiText
            get() = ResText(title)
    },
    SORT_BY_INVOICE_DEFAULT(1, R.string.attributes) {
        override val key: Long
            get() = value.toLong()
        override val selectableTitle: UiText
            get() = ResText(title)
    },
    SORT_BY_CODE(2, R.string.product_code) {
        override val key: Long
            get() = value.toLong()
        override val selectableTitle: UiText
            get() = ResText(title)
    },
    SORT_BY_NAME(3, R.string.product_name) {
        override val key: Long
            get() = value.toLong()
        override val selectableTitle: UiText
            get() = ResText(title)
    },
    SORT_BY_STOCK(4, R.string.inventory_name) {
        override val key: Long
            get() = value.toLong()
        override val selectableTitle: UiText
            get() = ResText(title)
    },
    SORT_BY_VEHICLE_REPOSITORY(5, R.string.inventory_name) {
        override val key: Long
            get() = value.toLong()
        override val selectableTitle: UiText
            get() = ResText(title)
    },
    SORT_BY_FEE(6, R.string.fee) {
        override val key: Long
            get() = value.toLong()
        override val selectableTitle: UiText
            get() = ResText(title)
    },
    SORT_BY_DEF_DATE(7, R.string.def_date) {
        override val key: Long
            get() = value.toLong()
        override val selectableTitle: UiText
            get() = ResText(title)
    },
    SORT_BY_PROFIT_MARGIN(8, R.string.profit_margin) {
        override val key: Long
            get() = value.toLong()
        override val selectableTitle: UiText
            get() = ResText(title)
    },
    SORT_BY_SETTLEMENT_RESPITE(9, R.string.settlement_respite) {
        override val key: Long
            get() = value.toLong()
        override val selectableTitle: UiText
            get() = ResText(title)
    },
    SORT_BY_EXP_DATE(10, R.string.exp_date) {
        override val key: Long
            get() = value.toLong()
        override val selectableTitle: UiText
            get() = ResText(title)
    },
    SORT_BY_SUPPLIER_NAME(11, R.string.supplier_name) {
        override val key: Long
            get() = value.toLong()
        override val selectableTitle: UiText
            get() = ResText(title)
    };

    /**
     * Each constant implements this the same way, as value widened to Long, so keys are unique
     * exactly as values are.
     */
    abstract val key: Long

    companion object {
        @JvmStatic
        fun getSortTypeFromOldConstants(value: Int): SortType? {
            // Matching is on value only; anything outside 0 to 11 gives null.
            return entries.firstOrNull { it.value == value }
        }

        @JvmStatic
        fun getSortTypeFromOldConstants(value: Long): SortType? {
            // The Long is narrowed with toInt first, which keeps only the low 32 bits: 4294967298
            // becomes 2 and resolves to SORT_BY_CODE instead of null.
            return entries.firstOrNull { it -> it.value == value.toInt() }
        }
    }
}
