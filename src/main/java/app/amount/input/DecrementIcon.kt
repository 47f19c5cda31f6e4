/*
 * Picks the decrement button's icon from the current amount, switching between the Trash and Minus
 * vectors from Icons2 with the same description.
 */
package app.amount.input

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import app.icons.Icons2
import app.icons.Minus
import app.icons.Trash
import java.math.BigDecimal

object DecrementIcon {

    @Composable
    fun render(textStateAmount: BigDecimal) {
        when {
            // The check uses BigDecimal comparison, so scale is ignored: 1, 1.00 and 0.5 show
            // Trash, while 1.01 shows Minus.
            textStateAmount <= BigDecimal.ONE ->
                Icon(
                    imageVector = Icons2.Trash,
                    contentDescription = "decrement"
                )

            else ->
                Icon(
                    imageVector = Icons2.Minus,
                    contentDescription = "decrement"
                )
        }
    }
}
