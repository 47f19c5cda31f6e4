/*
 * Translates a lookup record of type "SENDING_SALES_DOC_TYPE" into a sending state by matching its
 * code against "1" to "7"; any other type or code yields null.
 */
package app.sync

import app.model2.NamedEntry

enum class SendingDrataNoStatus(val lookupCode: String) {
    Draft("1"),
    Sent("2"),
    Sending("3"),
    Failed("4"),
    Deleting("5"),
    CancellingDelivery("6"),
    Cancelling("7");

    companion object {
        private const val TYPE = "SENDING_SALES_DOC_TYPE"
        @JvmStatic
        fun valueOf(lookup: NamedEntry) =
            if (lookup.type != TYPE) null
            else entries.find { lookup.code == it.lookupCode }
    }
}
