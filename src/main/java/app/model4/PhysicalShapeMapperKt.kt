/*
 * Builds a lookup entity from code and value; the id is not passed.
 */
package app.model4

import app.entity.PhysicalShapeLookupEntity

fun PhysicalShapeLookupData.toLookupData(): PhysicalShapeLookupEntity = PhysicalShapeLookupEntity(
    code = code,
    value = value
)
