/*
 * Pairs each sort direction with its SQL keyword and a string resource for its display title.
 */
package app.pricing

import com.sg.norsalor.R
import androidx.annotation.StringRes
import java.io.Serializable

enum class SortOrder(val sqlValue: String, @StringRes val title: Int) : Serializable {
    Ascending("ASC", R.string.ascending_order),
    Descending("DESC", R.string.descending_order)
}
