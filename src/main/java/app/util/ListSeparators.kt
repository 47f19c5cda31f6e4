package app.util

import app.locale.Language
import java.util.Locale

object ListSeparators {

    /**
     * Gets the list separator for the provided locale.
     * - For Arabic, Persian, Kurdish: uses Arabic comma (،)
     * - For other locales: uses standard comma (,)
     *
     * @param locale The locale to get the list separator for; defaults to [Locale.getDefault]
     * @return The list separator string
     */
    @JvmStatic
    @JvmOverloads
    fun getListSeparator(locale: Locale = Locale.getDefault()): String {
        // Compares language codes only, so region variants of these languages also get the Arabic
        // comma.
        return if (locale.language == Language.Kurdish.language ||
            locale.language == Language.Persian.language ||
            locale.language == Language.Arabic.language
        ) "\u060c" // Arabic comma
        else ","
    }
}
