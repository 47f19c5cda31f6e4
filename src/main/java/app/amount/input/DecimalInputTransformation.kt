package app.amount.input

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.InputTransformation
import androidx.compose.foundation.text.input.TextFieldBuffer
import androidx.compose.ui.text.input.KeyboardType
import app.util.AppUtils

/**
 * Rejects any edit that would leave the field holding a value outside the decimal pattern, so the
 * text stays parseable.
 */
object DecimalInputTransformation : InputTransformation {
    override val keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)

    // Up to ten whole digits, or up to nine whole digits with up to six decimals
    private val decimalPattern = Regex("^(?:([1-9]\\d{0,9})|0?(?:\\.\\d{0,6})?|\\d{1,9}\\.\\d{0,6})$")

    override fun TextFieldBuffer.transformInput() {
        // Blank text skips the check, so clearing the field is always allowed.
        if (asCharSequence().isBlank()) return
        // Digits are normalised before matching, since the pattern only accepts ASCII digits; a
        // rejected edit restores the previous text.
        if (!decimalPattern.matches(AppUtils.toEnglishDigits(asCharSequence().toString())!!)) {
            revertAllChanges()
        }
    }
}
