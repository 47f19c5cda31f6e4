/*
 * Translates a lookup record of type "SENDING_PAYMENT_TYPE" into a payment sending state by
 * matching code "1" to "5"; other types or codes give null.
 */
package app.sync

import app.model2.NamedEntry

enum class SendingPaymentStatus(val lookupCode: String) {
    Draft("1"),
    Sent("2"),
    Sending("3"),
    Failed("4"),
    Deleting("5");

    companion object {
        private const val TYPE = "SENDING_PAYMENT_TYPE"
        @JvmStatic
        fun valueOf(lookup: NamedEntry) =
            if (lookup.type != TYPE) null
            else entries.find { it.lookupCode == lookup.code }
    }
}
