/*
 * Extension helpers for display and errors. BigDecimal and Double values become text through
 * AppUtils.formatDecimal, and nullable BigDecimals get sign and null checks. Text is lowercased
 * and passed through AppUtils character and digit conversion. Each SQLiteException mapper wraps a
 * DAO exception that carries the table name inside a BusinessException.
 */
package app.format

import android.database.sqlite.SQLiteException
import app.model2.DrataNoItem
import app.util.AppUtils
import com.sg.norsalor.business.exception.BusinessException
import com.sg.norsalor.dao.exception.CreateException
import com.sg.norsalor.dao.exception.FinderException
import com.sg.norsalor.dao.exception.RemoveException
import com.sg.norsalor.dao.exception.UpdateException
import java.math.BigDecimal
import java.util.Locale

fun BigDecimal.formatCurrency(): String {
    // stripTrailingZeros followed by toPlainString keeps the text out of exponent form: 100.00
    // strips to 1E+2 but prints as 100, and 1.50 prints as 1.5.
    val clean = this.stripTrailingZeros().toPlainString()
    return AppUtils.formatDecimal(clean)
}

fun Double.formatDouble(): String = AppUtils.formatDecimal(this.toString())

fun BigDecimal.formatDecimal(): String {
    val clean = this.stripTrailingZeros().toPlainString()
    return AppUtils.formatDecimal(clean)
}

fun BigDecimal.isPositive(): Boolean = this.signum() == 1

/**
 * signum ignores scale, so 0.00 also counts as zero.
 */
fun BigDecimal?.isZeroOrNull(): Boolean = this == null || this.signum() == 0

fun BigDecimal?.orZero(): BigDecimal = this ?: BigDecimal.ZERO

fun String.normalizeDigits(): String {
    val lower = lowercase(Locale.getDefault())
    return AppUtils
        .toEnglishDigits(
            AppUtils.normalizePersianChars(lower),
        ).replace("'", "")
}

/**
 * Detaches all options from a list of DrataNoItems.
 */
fun List<DrataNoItem>.detachAll() {
    // The safe call skips items whose product is null.
    forEach { it.productInfo.product?.setOptions(null) }
}

fun SQLiteException.toFinderException(tableName: String) = BusinessException(FinderException(this, tableName))

fun SQLiteException.toCreateException(tableName: String) = BusinessException(CreateException(this, tableName, null))

fun SQLiteException.toRemoveException(tableName: String) = BusinessException(RemoveException(this, tableName, null))

fun SQLiteException.toUpdateException(tableName: String) = BusinessException(UpdateException(this, tableName, null))
