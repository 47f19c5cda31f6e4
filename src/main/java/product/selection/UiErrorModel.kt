/*
 * Pairs a failed exception with string resource ids for the dialog title and message.
 */
package product.selection

import androidx.annotation.StringRes

data class UiErrorModel(
    val exception: Exception,
    @StringRes val titleResId: Int = 2131889118,
    @StringRes val messageResId: Int? = null
)
