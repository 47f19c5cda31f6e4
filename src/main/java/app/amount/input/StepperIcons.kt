/*
 * Wraps the decrement and increment icon renderers as composable lambdas that take the current
 * amount, ready to pass to stepper controls.
 */
package app.amount.input

import androidx.compose.runtime.Composable
import java.math.BigDecimal

object StepperIcons {

    val decrementIcon: @Composable (BigDecimal) -> Unit = { amt -> DecrementIcon.render(amt) }
    val incrementIcon: @Composable (BigDecimal) -> Unit = { amt -> IncrementIcon.render(amt) }
}
