/*
 * Draws the plus vector from Icons2 as the increment button's icon, the same one for every amount
 * passed in.
 */
package app.amount.input

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import app.icons.Icons2
import app.icons.plus
import java.math.BigDecimal

object IncrementIcon {

    @Composable
    fun render(amount: BigDecimal) {
        Icon(
            imageVector = Icons2.plus,
            contentDescription = "increment"
        )
    }
}
