/*
 * Converts a lookup record to a return status: a type other than "RETURN_PERMIT_STATUS_TYPE" gives
 * null, otherwise the entry whose lookupCode equals the record's code, or null.
 */
package app.sync

import app.model2.NamedEntry

/** وضعیت درخواست مرجوعی */
enum class PelriVoStatus(val lookupCode: String) {
    NotReturned("1"),
    Returned("2"),
    UnExecuted("3"),
    TempReturn("4");

    companion object {
        private const val TYPE = "RETURN_PERMIT_STATUS_TYPE"
        @JvmStatic
        fun valueOf(lookup: NamedEntry) =
            if (lookup.type != TYPE) null
            else entries.find { it.lookupCode == lookup.code }
    }
}
