/*
 * Resolves a lookup record to a sales assignment status, returning null unless its type is
 * "SALES_ASSIGNMENT_STATUS_TYPE" and its code is one of "1" to "6".
 */
package app.sync

import app.model2.NamedEntry

/** وضعیت تخصیص فروش */
enum class SalesAssignmentStatus(val lookupCode: String) {
    NotDistributed("1"),
    Delivered("2"),
    UnExecuted("3"),
    TempDelivery("4"),
    PartiallyDelivered("5"),
    PartiallyTempDelivery("6");

    companion object {
        private const val TYPE = "SALES_ASSIGNMENT_STATUS_TYPE"
        @JvmStatic
        fun valueOf(lookup: NamedEntry) =
            if (lookup.type != TYPE) null
            else entries.find { it.lookupCode == lookup.code }
    }
}
