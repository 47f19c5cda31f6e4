/*
 * Holds composable lambdas that serve as sample content for previews of this package's buttons,
 * input fields and item edit sheet. Each lambda creates its own remembered state, so it can be
 * rendered without a caller supplying any. The file-level OptIn covers the experimental Material 3
 * bottom sheet API used here.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package app.orderitem

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.paddingFromBaseline
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * The suppression silences the lint check that flags use of test-only APIs inside this object.
 */
@Suppress("TestOnlyProblems")
internal object PreviewComposables {

    /**
     * The RowScope receiver lets this lambda be passed as a button's content slot;
     * paddingFromBaseline adds 8dp below the text baseline.
     */
    val buttonLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(2131886432),
            modifier = Modifier.paddingFromBaseline(bottom = 8.dp))
    }

    /**
     * The AutoMirrored arrow flips direction in right-to-left layouts, so it keeps pointing toward
     * "next".
     */
    val outlinedButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(2131886434),
            modifier = Modifier.paddingFromBaseline(bottom = 8.dp)
        )
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowRight,
            contentDescription = "confirm and next"
        )
    }

    /**
     * rememberTextFieldState keeps the starting text across recompositions of the preview.
     */
    val textFieldPreview: @Composable () -> Unit = {
        val state = rememberTextFieldState(initialText = "213235")
        decimalInputField(state)
    }

    /**
     * The second argument, 2, is the precision handed to quantityInputField.
     */
    val secondTextFieldPreview: @Composable () -> Unit = {
        val state = rememberTextFieldState(initialText = "1234")
        quantityInputField(state, 2)
    }

    /**
     * The sheet starts Expanded so its content is visible without any interaction, and all of its
     * callbacks are no-ops.
     */
    val bottomSheetPreview: @Composable () -> Unit = {
        val sheetState = rememberStandardBottomSheetState(initialValue = SheetValue.Expanded)

        itemEditSheet(item = sampleMultipleSelectItem(),
            onDismiss = {},
            onConfirm = {},
            onSubmit = {},
            showQuantity = true,
            precision = 2,
            state = sheetState)
    }

}
