/*
 * Maps a lookup record to an activity type: the record's code must equal "ACTIVITY_TYPE", then the
 * entry whose lookupCode equals the record's sortKey is returned, otherwise null.
 */
package app.sync

import app.model2.NamedEntry

/** نوع فعالیت */
enum class ActivityType(val lookupCode: String) {
    Order("1"),
    HotSales("2"),
    Distribution("3"),
    Receipt("4"),
    Return("5"),
    PelriVoRequest("6"),
    GarlaTo("7"),
    DeliveryContainer("8"),
    ReturnContainer("9");

    companion object {
        private const val TYPE = "ACTIVITY_TYPE"
        @JvmStatic
        fun valueOf(lookup: NamedEntry) =
            if (lookup.code != TYPE) null
            else entries.find { it.lookupCode == lookup.sortKey }
    }
}
