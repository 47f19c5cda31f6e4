/*
 * Reads and writes boolean flags in the app's private "tracker" SharedPreferences, opened once on
 * first use of the object; setFlag writes with apply, so the value is saved to disk
 * asynchronously.
 */
package app.ui.helpers

import android.content.Context
import com.sg.norsalor.common.DistributionApplication
import kotlin.jvm.JvmStatic

object TrackerPreferences {

    private val preferences =
        DistributionApplication.getInstance().getSharedPreferences("tracker", Context.MODE_PRIVATE)

    @JvmStatic
    fun getFlag(key: String?, defaultValue: Boolean): Boolean {
        return preferences.getBoolean(key, defaultValue)
    }

    @JvmStatic
    fun setFlag(key: String?, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }
}
