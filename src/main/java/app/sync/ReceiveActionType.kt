/*
 * Maps the action type strings used for receiving data to enum constants, and keeps each string on
 * its constant.
 */
package app.sync

enum class ReceiveActionType(val actionType: String) {
    BasicInfo("RECEIVE_BASIC_DATA"),
    Customers("RECEIVE_CUSTOMERS_DATA"),
    CustomerImages("ACTION_TYPE_CUSTOMER_ATTACHMENTS_QUERY"),
    ProductImages("ACTION_TYPE_RECEIVE_PRODUCT_IMAGES"),
    ProductInventories("RECEIVE_PRODUCTS_INVENTORY"),
    ProductQuotas("RECEIVE_PRODUCT_QUOTAS"),
    PolicyInterpretations("RECEIVE_POLICY_INTERPRETATION");

    companion object {
        @JvmStatic
        fun fromActionType(actionType: String): ReceiveActionType? {
            return findByActionType(actionType)
        }

        /**
         * Uses an exact, case-sensitive match: "RECEIVE_CUSTOMERS_DATA" gives Customers, while a
         * lowercase variant or an unknown string gives null.
         */
        fun findByActionType(value: String): ReceiveActionType? {
            return entries.firstOrNull { it.actionType == value }
        }
    }
}
