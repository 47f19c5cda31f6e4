/*
 * Describes a from-to range with a color; both Identifiable ids always return null, even when id
 * is set.
 */
package app.model4

import app.model2.Identifiable

data class ProductExpirationCriticalIntervalData(
    val id: Long?,
    val from: Long?,
    val to: Long?,
    val color: String?
) : Identifiable {
    override fun getFirstId(): Long? {
        return null
    }

    override fun getSecondId(): Long? {
        return null
    }
}
