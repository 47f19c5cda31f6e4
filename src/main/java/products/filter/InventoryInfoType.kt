/*
 * Six fixed inventory and quota display constants that carry no extra data.
 */
package products.filter

enum class InventoryInfoType {
    PRODUCTS_LIST_INFORMATION_INVENTORY,
    HAS_SHOW_INVENTORY_PERMISSION,
    HAS_NOT_SHOW_INVENTORY_PERMISSION,
    PRODUCTS_LIST_INFORMATION_QUOTA,
    PRODUCTS_LIST_INFORMATION_QUOTA_INVENTORY,
    NO_INVENTORY
}
