/*
 * Builds an entity from the range and the color; the data's id is replaced by 0L.
 */
package app.model4

import app.entity.ExpDateCriticalInterval

fun ProductExpirationCriticalIntervalData.toCriticalInterval() : ExpDateCriticalInterval {
    return ExpDateCriticalInterval(
        0L,
        from = from,
        to = to,
        color = color
    )
}
