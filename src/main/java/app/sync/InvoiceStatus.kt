package app.sync

import app.model2.NamedEntry

/**
 * وضعیت فاکتور.
 * شماره سمت راست با کد (code) رکورد lookup مقایسه می‌شود.
 */
enum class InvoiceStatus(val lookupCode: String) {
    NotDistributed("1"),        // هنوز تحویل داده نشده
    Delivered("2"),             // تحویل داده شده
    Unexecuted("3"),            // انجام نشده
    TempDelivery("4");          // تحویل موقت

    companion object {
        /**
         * Public, unlike the other status enums, so callers can match the lookup type themselves.
         */
        const val TYPE = "COLD_DEFINITIVE_INVOICE_STATUS_TYPE"

        @JvmStatic
        fun valueOf(lookup: NamedEntry): InvoiceStatus? {
            // A lookup of another type can share the same code, so the type is checked first.
            if (lookup.type != TYPE) return null
            return entries.find { it.lookupCode == lookup.code }
        }
    }
}
