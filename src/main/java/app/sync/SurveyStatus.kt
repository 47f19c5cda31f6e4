package app.sync

import app.model2.NamedEntry

/**
 * وضعیت نظرسنجی مشتری.
 * شماره سمت راست با کد عددی (code) رکورد lookup مقایسه می‌شود.
 */
enum class SurveyStatus(val lookupCode: Int) {
    Sent(0),                 // ارسال شده
    Fill(1),                 // پر شده
    HalfFill(2),             // پر شده ناقص
    Unexecuted(3),           // انجام نشده
    NotFill(4),              // پر نشده
    Sending(5),              // در حال ارسال
    Deleting(6),             // در حال حذف
    Failed(7);               // خطا در ارسال

    companion object {
        private const val TYPE = "CUSTOMER_SURVEY_STATUS_TYPE"
        @JvmStatic
        fun valueOf(lookup: NamedEntry) =
            if (lookup.type != TYPE) null
            else entries.find { it.lookupCode == lookup.code.toIntOrNull() }
    }
}
