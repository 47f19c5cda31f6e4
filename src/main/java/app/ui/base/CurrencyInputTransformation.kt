/*
 * Validates each edit to a Compose text field as a plain decimal amount and reverts the whole edit
 * when it fails. With currencyPrecision 0 only digits pass and the keyboard is numeric; otherwise
 * digits and '.' pass, with at most currencyPrecision digits after the first point.
 */
package app.ui.base

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.InputTransformation
import androidx.compose.foundation.text.input.TextFieldBuffer
import androidx.compose.ui.text.input.KeyboardType

data class CurrencyInputTransformation(
    private val currencyPrecision: Int
) : InputTransformation {
    override val keyboardOptions: KeyboardOptions = KeyboardOptions.Default.copy(
        keyboardType = if (currencyPrecision == 0) KeyboardType.Number else KeyboardType.Decimal
    )
    private val allowedCharsRegex = if (currencyPrecision == 0) {
        Regex("\\D")
    } else {
        Regex("[^\\d.]")
    }

    override fun TextFieldBuffer.transformInput() {
        val text = asCharSequence().toString()
        var isValid = !allowedCharsRegex.containsMatchIn(text)

        if (isValid) {
            val fractionPart = text.substringAfter(".", "")
            // With precision 2, "1.2.3" leaves "2.3", which contains '.', and "1.234" leaves three
            // fraction digits; both are reverted.
            if (fractionPart.length > currencyPrecision || fractionPart.contains('.')) {
                isValid = false
            }
        }

        if (!isValid) {
            revertAllChanges()
        }
    }
}
