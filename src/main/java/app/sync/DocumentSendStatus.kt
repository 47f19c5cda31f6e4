/*
 * Maps lookup entries of one type to document send states by their lookup code.
 */
package app.sync

import app.model2.NamedEntry

enum class DocumentSendStatus(val lookupCode: String) {
    Draft("1"),
    Sent("2"),
    Sending("3"),
    Failed("4"),
    Deleting("5");

    companion object {
        private const val TYPE = "SENDING_UNEXECUTED_REASON_TYPE"

        @JvmStatic
        fun valueOf(lookup: NamedEntry): DocumentSendStatus? {
            return findByLookup(lookup)
        }

        /**
         * Returns null unless the entry's code equals TYPE; after that, sortKey picks the state,
         * so "4" gives Failed and "9" gives null.
         */
        fun findByLookup(lookup: NamedEntry): DocumentSendStatus? {
            if (lookup.code != TYPE) return null
            return entries.firstOrNull { it.lookupCode == lookup.sortKey }
        }
    }
}
