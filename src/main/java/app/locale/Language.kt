/*
 * Maps each supported app language to its locale code and native display name, and finds an entry
 * by its code, returning null when nothing matches.
 */
package app.locale

enum class Language(val language: String, val title: String) {
    Persian("fa", "فارسی"),
    Arabic("ar", "العربية"),
    Kurdish("ckb", "کوردیی سۆرانی"),
    English("en", "English");

    companion object {
        @JvmStatic
        fun findByLanguage(language: String): Language? {
            return values().firstOrNull { it.language == language }
        }
    }
}
