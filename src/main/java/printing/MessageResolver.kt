package printing

import com.sg.norsalor.R
import androidx.annotation.StringRes

internal object MessageResolver {

    /**
     * Resolves message resource id according to given [messageCode]
     *
     * @param messageCode code returned by the smartpos print service
     */
    @StringRes
    fun getMessageResId(messageCode: Int): Int {
        // Codes with no matching entry fall back to print_error, so a valid string id is always
        // returned.
        return PrintMessageCode.valueOf(messageCode)?.messageId ?: R.string.print_error
    }

}
