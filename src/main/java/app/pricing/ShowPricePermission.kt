/*
 * Holds mutable consumer and sale price visibility flags, with derived checks for either or both.
 */
package app.pricing

import java.io.Serializable

data class ShowPricePermission(var consumer: Boolean = false, var sale: Boolean = false) : Serializable {
    val hasAnyPermission: Boolean
        get() = consumer || sale

    val hasFullPermission: Boolean
        get() = consumer && sale
}
