package app.amount.input

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import app.icons.FilledIcons
import app.icons.minus
import app.icons.trash
import java.math.BigDecimal

object DecrementIcon {

    @Composable
    fun render(textStateAmount: BigDecimal) {
        when {
            // Amounts of one or less show a trash icon, since decrementing from one or below
            // reaches zero; larger amounts show a minus.
            textStateAmount <= BigDecimal.ONE ->
                Icon(
                    imageVector = FilledIcons.trash,
                    contentDescription = "decrement"
                )

            else ->
                Icon(
                    imageVector = FilledIcons.minus,
                    contentDescription = "decrement"
                )
        }
    }
}
