/*
 * Removes a leading zero from amount input by matching after converting to English digits and
 * deleting the buffer's first character.
 */
package app.amount.input

import androidx.compose.foundation.text.input.InputTransformation
import androidx.compose.foundation.text.input.TextFieldBuffer
import androidx.compose.foundation.text.input.delete
import app.util.AppUtils

object LeadingZeroInputTransformation : InputTransformation {
    /**
     * Matches only all-digit text of two or more characters starting with 0, such as "05"; a lone
     * "0" does not match.
     */
    private val leadingZeroPattern = Regex("^0(\\d)+$")

    override fun TextFieldBuffer.transformInput() {
        val newValue = AppUtils.toEnglishDigits(asCharSequence().toString())
        when {
            newValue.matches(leadingZeroPattern) -> {
                delete(0, 1)
            }
        }
    }
}
