/*
 * Changes only the displayed text, leaving the field's stored value as typed, by formatting it
 * with AppUtils.formatDecimalWithScale and inserting the characters that formatting adds.
 */
package app.ui.base

import androidx.compose.foundation.text.input.OutputTransformation
import androidx.compose.foundation.text.input.TextFieldBuffer
import androidx.compose.foundation.text.input.insert
import app.util.AppUtils

data class CurrencyOutputTransformation(
    private val currencyPrecision: Int
) : OutputTransformation {
    override fun TextFieldBuffer.transformOutput() {
        val text = this.asCharSequence().toString()
        if (text.isNotEmpty()) {
            val formattedText = AppUtils.formatDecimalWithScale(text, currencyPrecision)
            var finalFormattedText = formattedText

            // Keeps a trailing point visible while the user is still typing, for example "12.".
            if (currencyPrecision != 0 && text.last() == '.') {
                if (finalFormattedText.last() != '.') {
                    finalFormattedText += "."
                }
            }

            var i = 0
            var insertedCount = 0
            // Each formatted character that differs from the raw character at position minus
            // insertedCount is inserted. If formatting turned "1234" into "1,234", the ',' at
            // position 1 mismatches '2' and is inserted, so the later characters line up again;
            // characters are only ever inserted, never removed.
            finalFormattedText.forEach { char ->
                val position = i++
                val currentChar = text.getOrNull(position - insertedCount)
                if (currentChar == null || currentChar != char) {
                    this.insert(position, char.toString())
                    insertedCount++
                }
            }
        }
    }
}
