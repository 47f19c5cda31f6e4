/*
 * Names the two values of ProductExpDate's SOURCE_TYPE column.
 */
package app.entity

enum class SourceType {
    ProductsInventory,
    ProductTrackingFactor
}
