/*
 * Rejects edits that would leave more than maxDigitsAfterDot digits after the decimal point.
 * filter rebuilds the candidate text with applyEdit, normalizes it with stripNonNumeric, then
 * checks the digits after the first '.' in checkDecimalLimit. Under the InputFilter contract, null
 * keeps the edit and an empty string discards it.
 */
package app.ui.base

import android.text.InputFilter
import android.text.Spanned

import java.text.DecimalFormat
import java.text.NumberFormat

class CurrencyInputFilter(private val maxDigitsAfterDot: Int) : InputFilter {
    private val decimalSeparator = "."
    private val arabicDecimalSeparator = "٫"
    /**
     * Read once from the default locale at construction, so a later locale change is not
     * reflected.
     */
    private val groupingSeparator =
        (NumberFormat.getInstance() as DecimalFormat).decimalFormatSymbols.groupingSeparator.toString()

    private fun limitDecimalDigits(onlyDigitsPart: String): CharSequence? {
        // With maxDigitsAfterDot 2, typing 5 into "12.34" gives "12.345"; the part after the dot
        // is "345", which has length 3 > 2, so "" rejects it.
        val afterDecimalSeparator = onlyDigitsPart.substringAfter(decimalSeparator, "")
        return if (afterDecimalSeparator.length <= maxDigitsAfterDot) null else ""
    }

    private fun Spanned.removeCharAt(pos: Int): String {
        val sb = StringBuilder(this)
        sb.deleteCharAt(pos)
        return sb.toString()
    }

    private fun applyEdit(source: CharSequence, dest: Spanned, dstart: Int): String {
        // When the field is empty the result is "", so filter returns null and the first edit is
        // always accepted unchecked.
        val newText = if (dest.toString().isNotEmpty()) {
            if (source.toString().isEmpty()) {
                // An empty source is treated as a deletion of the single character at dstart.
                dest.removeCharAt(dstart)
            } else {
                val sb = StringBuilder(dest)
                sb.insert(dstart, source)
                sb.toString()
            }
        } else ""
        return newText
    }

    private fun stripNonNumeric(text: String): String {
        val onlyDigitsText = text
            .replace(arabicDecimalSeparator, decimalSeparator)
            .replace(groupingSeparator, "")
            .replace(Regex("[^0-9?!.]\\p{InArabic}&&[^\u06F0-\u06F9]"), "")
        return onlyDigitsText
    }

    private fun checkDecimalLimit(onlyDigitsText: String): CharSequence? {
        return if (hasDecimalSeparator(onlyDigitsText)) {
            limitDecimalDigits(onlyDigitsText)
        } else null
    }

    private fun hasDecimalSeparator(onlyDigitsText: String) =
        onlyDigitsText.contains(decimalSeparator)

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val newText = applyEdit(source, dest, dstart)
        val onlyDigitsText = stripNonNumeric(newText)
        if (newText.isEmpty()) return null
        return checkDecimalLimit(onlyDigitsText)
    }
}
