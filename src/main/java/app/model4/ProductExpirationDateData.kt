/*
 * Holds an expiration date for a product at a sales office, optionally narrowed to a plant and a
 * store, with a display title.
 */
package app.model4

import app.model2.Identifiable
import java.util.Date

data class ProductExpirationDateData(
    val id: Long = 0L,
    val productId: Long,
    val salesOfficeId: Long,
    val plantId: Long?,
    val storeId: Long?,
    val value: Date,
    val valueTitle: String
) : Identifiable {
    override fun getFirstId(): Long {
        return id
    }

    override fun getSecondId(): Long? {
        return null
    }
}
