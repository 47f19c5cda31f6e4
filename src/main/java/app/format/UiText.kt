/*
 * Holds text as a raw string, a string resource, or a resource formatted with one string, and
 * resolves it either in composition or through a Context.
 */
package app.format

import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.res.stringResource

sealed class UiText {
    data class RawString(val text: String) : UiText()

    data class StringResource(@StringRes val resId: Int) : UiText()

    /**
     * This is not a data class, so equality is by identity.
     */
    class FormattedRes(
        @StringRes val formattedResId: Int,
        val text: String
    ) : UiText()

    @Composable
    @ReadOnlyComposable
    fun resolveComposable(): String =
        when (this) {
            is RawString -> text
            is StringResource -> stringResource(resId)
            is FormattedRes -> stringResource(formattedResId, text)
        }

    /**
     * In this branch, String.format applies the text to the fetched resource string.
     */
    fun resolve(context: Context): String =
        when (this) {
            is RawString -> text
            is StringResource -> context.getString(resId)
            is FormattedRes -> context.getString(formattedResId).format(text)
        }
}
