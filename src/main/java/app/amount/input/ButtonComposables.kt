/*
 * Exposes composable lambdas for slot parameters, each forwarding to a render function in its own
 * nested object. The label and icon lambdas draw fixed content. The placeholder and the two dialog
 * lambdas hand work to CalculationState, and the dialog ones pass a literal message plus a
 * callback that does nothing. Because the lambdas are properties of an object, each is created
 * once and shared by every caller.
 */
package app.amount.input

import com.sg.norsalor.R
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ButtonComposables {

    /**
     * The RowScope receiver fits slots such as a Button's content, and with(ButtonLabelLambda) is
     * needed to bring the RenderLabel extension into scope.
     */
    val buttonLabel: @Composable RowScope.() -> Unit = { with(ButtonLabelLambda) { RenderLabel() } }

    val refreshIcon: @Composable () -> Unit = { RefreshIconLambda.RenderRefreshIcon() }

    val placeholderLambda: @Composable () -> Unit = { PlaceholderLambda.RenderPlaceholder() }

    val dialogMessageLambda: @Composable () -> Unit =
        { DialogMessageLambda.RenderDialogMessage() }

    val secondDialogMessageLambda: @Composable () -> Unit =
        { SecondDialogMessageLambda.RenderSecondDialogMessage() }


    object ButtonLabelLambda {

        @Composable
        fun RowScope.RenderLabel() {
            Text(
                stringResource(R.string.smiley_face),
                color = Color.White,
                fontSize = 12.sp
            )
        }
    }

    object RefreshIconLambda {

        @Composable
        fun RenderRefreshIcon() {
            // Sized at 32 dp and tinted with the theme's primary color, so it follows whichever
            // color scheme is active.
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = "",
                modifier = Modifier.size(32.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
        }
    }

    object PlaceholderLambda {

        @Composable
        fun RenderPlaceholder() {
            CalculationState.calculate()
        }
    }

    object DialogMessageLambda {

        private fun noOp() {}
        @Composable
        fun RenderDialogMessage() {
            val reason = "حال خونین دلان که گوید باز؟!"
            // The trailing callback only calls noOp, so nothing extra runs when CalculationState
            // invokes it.
            CalculationState.showDialog(reason) {
                noOp()

            }

        }
    }

    object SecondDialogMessageLambda {

        private fun noOp() {}

        @Composable
        fun RenderSecondDialogMessage() {
            val reason = "حال خونین دلان که گوید باز؟!"
            // Uses the same literal message as the first dialog; only the CalculationState entry
            // point differs.
            CalculationState.showSecondDialog(reason) {
                noOp()

            }

        }
    }
}
