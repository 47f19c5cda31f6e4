/*
 * Builds contexts whose resources use a language kept in the default shared preferences, and
 * migrates an older stored value when it reads. Each wrap call reads the saved language, falling
 * back to a given default, and writes it back. It then sets the JVM default locale and either
 * creates a configuration context (API 24 and up) or updates the passed context's resources in
 * place. Callers must use the returned context.
 */
package app.locale

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import androidx.annotation.StringRes
import androidx.preference.PreferenceManager
import java.util.Locale

object LocaleHelper {
    /**
     * Below API 26, this overwrites the given override configuration with the base context's
     * current configuration except uiMode, so only the override's UI mode survives. A null
     * override is returned unchanged.
     */
    @JvmStatic
    fun fixConfiguration(base: Context, overrideConfiguration: Configuration?): Configuration? {
        if (overrideConfiguration != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val uiMode = overrideConfiguration.uiMode
            overrideConfiguration.setTo(base.resources.configuration)
            overrideConfiguration.uiMode = uiMode
        }
        return overrideConfiguration
    }

    @JvmStatic
    fun getStringForLocale(context: Context, requestedLocale: Locale, @StringRes resourceId: Int): String {
        // Copies the configuration so that switching the locale for this one lookup leaves the
        // context's own configuration untouched.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(requestedLocale)
        return context.createConfigurationContext(configuration).getText(resourceId).toString()
    }

    /**
     * A value under the old key migrates once: a stored "en" is saved as "fa", "ku" as "ckb", and
     * anything else unchanged. The old key is then removed, so later reads see only the new key.
     */
    private fun getSavedLanguage(context: Context, defaultLanguage: String): String {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Move a value stored under the old key to the new key
        val language = preferences.getString("language", null)
        if (language != null) {
            val editor = preferences.edit()
            if (language == "en") {
                saveLanguage(context, Language.Persian.language)
            } else if (language == "ku") {
                saveLanguage(context, Language.Kurdish.language)
            } else {
                saveLanguage(context, language)
            }
            editor.remove("language")
            editor.apply()
        }
        return preferences.getString("language new key", defaultLanguage) ?: defaultLanguage
    }

    /**
     * updateLocale saves whatever it receives, so the device language used here as the default is
     * pinned on the first call, and later device changes no longer apply.
     */
    @JvmStatic
    fun wrapContextWithSavedLocale(context: Context): Context {
        val language = getSavedLanguage(context, Locale.getDefault().language)
        return updateLocale(context, language)
    }

    @JvmStatic
    fun wrapContextWithLanguage(context: Context, defaultLanguage: String): Context {
        return updateLocale(
            context,
            getSavedLanguage(context, defaultLanguage)
        )
    }

    /**
     * Always updates resources in place, whatever the API level.
     */
    @JvmStatic
    fun wrapContextLegacy(context: Context): Context {
        return updateLocaleLegacy(
            context,
            getSavedLanguage(context, Locale.getDefault().language)
        )
    }

    private fun saveLanguage(context: Context, language: String) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = preferences.edit()
        editor.putString("language new key", language)
        editor.apply()
    }

    private fun updateLocale(context: Context, language: String): Context {
        saveLanguage(context, language)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            createLocaleConfigurationContext(context, language)
        } else {
            updateLocaleResources(context, language)
        }
    }

    private fun updateLocaleLegacy(context: Context, language: String): Context {
        saveLanguage(context, language)
        return updateLocaleResources(context, language)
    }

    @TargetApi(Build.VERSION_CODES.N)
    private fun createLocaleConfigurationContext(context: Context, language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)
        // Changes the configuration object held by the resources directly before deriving the new
        // context from it.
        val configuration = context.resources.configuration
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        return context.createConfigurationContext(configuration)
    }

    private fun updateLocaleResources(context: Context, language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = context.resources.configuration
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return context
    }
}
