/*
 * Shows a bordered stepper for a decimal amount: two icon buttons around a text field, plus a
 * focus box outside the row. Text in the shared TextFieldState becomes a flow of parsed BigDecimal
 * values. One collection of that flow decides what is visible. A debounced collection, filtered
 * against the current amount, reports edits through onNewAmountSet, and outside changes to amount
 * are written back into the text.
 */
package app.amount.input

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.selectAll
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import app.icons.FocusableBox
import app.util.AppUtils
import app.format.isZeroOrNull
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import java.math.BigDecimal
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce

/**
 * The default state is built once from formatter(amount); later amount changes reach the text only
 * through the sync effect below.
 */
@Composable
fun AmountInput (
    amount: BigDecimal,
    onDecrement: (BigDecimal) -> Unit,
    onIncrement: (BigDecimal) -> Unit,
    onNewAmountSet: (BigDecimal) -> Unit,
    modifier: Modifier = Modifier,
    formatter: (BigDecimal) -> String = { AppUtils.formatPlainDecimal(it.toPlainString()) },
    state: TextFieldState = remember { TextFieldState( formatter(amount)) },
) {
    val interactionSource = remember { MutableInteractionSource() }

    val isFocused by interactionSource.collectIsFocusedAsState()

    // Bound to FocusableBox; requesting it moves focus off the text field, which runs the
    // unfocused branch of the effect below.
    val focusRequester = remember { FocusRequester() }


    // Selecting all on focus lets the first keystroke replace the whole amount; on blur the caret
    // returns to the start with nothing selected.
    LaunchedEffect(isFocused) {
        if (isFocused){
            state.edit { selectAll() }
        } else {
            state.edit { selection = TextRange( 0, 0 ) }
        }
    }

    // Skips the edit when the text already shows the formatted amount, so text the user just typed
    // is not rewritten.
    LaunchedEffect(key1 = amount) {
        if ( formatter(amount) != state.text.toString() ) {
            state.edit { replace( 0, length, formatter(amount) ) }
        }
    }

    val flowState = snapshotFlow{ state.text.toString() }
    // Cold flow: each collection runs its own snapshotFlow, and DecimalFlowCollector lets only
    // parsable text through, so "1.5" arrives as 1.5 while "abc" emits nothing.
    val flow = object: Flow<BigDecimal> {
        override suspend fun collect(collector: FlowCollector<BigDecimal>) {
            flowState.collect( DecimalFlowCollector(collector) )
        }

    }

    // Keyed on amount so filtering compares against the current value. Example: amount 5, user
    // types 7; after 100 ms without edits, 7 differs from 5 and is reported. The caller then
    // passes 7, this restarts, and the unchanged text parses to 7, equal to amount, so it is
    // dropped and no loop forms.
    LaunchedEffect(key1 = amount) {
        DistinctAmountFlow( flow.debounce( 100.milliseconds ), amount ).collectLatest {
            onNewAmountSet( it )
            // Move focus to the focusable box once the amount becomes zero
            if (it.isZeroOrNull() ) {
                // A parsed value of BigDecimal.ZERO hides the text field below, so focus is given
                // to the box instead.
                focusRequester.requestFocus()
            }
        }

    }

    val stepperIcon = StepperIcons.decrementIcon
    val plusIcon = StepperIcons.incrementIcon
    // Left-to-right keeps both buttons on the same sides in right-to-left locales; the smaller
    // minimum gives the icon buttons 40 dp targets.
    CompositionLocalProvider(
        LocalLayoutDirection provides LayoutDirection.Ltr,
        LocalMinimumInteractiveComponentSize provides 40.dp,
    ) {
        Row(
            modifier = modifier
                .height(IntrinsicSize.Min)
                .wrapContentWidth( Alignment.Start )
                .border(
                    width = 1.dp,
                    color = MaterialTheme.colorScheme.primary,
                    RoundedCornerShape(6.dp)
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {

            // Neither debounced nor filtered, so visibility follows each parsable edit at once; it
            // starts at amount.
            val amountState = flow.collectAsState( amount )

            AnimatedVisibility(
                visible = amountState.value.shouldShowDecrement
            ) {

                IncrementStepButton(
                    MaterialTheme.colorScheme.primary,
                    onIncrement,
                    amountState,
                    plusIcon
                )

            }

            // Hidden only when the parsed value equals BigDecimal.ZERO; this part takes the row's
            // remaining width.
            AnimatedVisibility(
                visible = amountState.value.shouldShowField,
                modifier = Modifier.weight(1f)
            ) {
                BasicTextField(
                    state = state,
                    modifier = Modifier.weight(1f),
                    inputTransformation = DecimalInputTransformation,
                    textStyle = LocalTextStyle.current.copy(textAlign = TextAlign.Center),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Decimal
                    ),
                    lineLimits = TextFieldLineLimits.SingleLine,
                    interactionSource = interactionSource
                )

            }

            // Hidden at zero like the field, so at zero only the first button and the focus box
            // remain.
            AnimatedVisibility(
                visible = amountState.value.shouldShowIncrement
            ) {

                DecrementStepButton(
                    MaterialTheme.colorScheme.primary,
                    onDecrement,
                    amountState,
                    focusRequester,
                    stepperIcon
                )

            }

        }
        // Outside the bordered row, it takes focus when the value becomes zero and when the second
        // step button is pressed.
        FocusableBox( focusRequester )
    }


}

/**
 * BigDecimal equals also compares scale, so BigDecimal("0") matches ZERO but BigDecimal("0.0")
 * does not.
 */
private val BigDecimal.shouldShowField
    get() = this != BigDecimal.ZERO

private val BigDecimal.shouldShowIncrement
    get() = this != BigDecimal.ZERO

private val BigDecimal.shouldShowDecrement
    get() = true

/** The stepper's + button: adds to the amount shown (the icon gets that amount). */
@Composable
private fun IncrementStepButton(color: Color, onIncrement: (BigDecimal) -> Unit, amountState: State<BigDecimal>,
                                icon: @Composable (BigDecimal) -> Unit) {
    // Reads amountState at click time, so it can pass a typed value newer than amount while the
    // debounce waits.
    IconButton(onClick = { onIncrement(amountState.value) },
        colors = IconButtonDefaults.iconButtonColors(contentColor = color)) { icon(amountState.value) }
}

/** The stepper's - button: takes the focus off the field (to the focus box) and lowers the amount shown. */
@Composable
private fun DecrementStepButton(color: Color, onDecrement: (BigDecimal) -> Unit, amountState: State<BigDecimal>,
                                focusRequester: FocusRequester, icon: @Composable (BigDecimal) -> Unit) {
    IconButton(onClick = { focusRequester.requestFocus(); onDecrement(amountState.value) },
        colors = IconButtonDefaults.iconButtonColors(contentColor = color)) { icon(amountState.value) }
}
