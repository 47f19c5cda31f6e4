/*
 * Draws a bordered row of equal-weight segments, one per entry in values, and highlights the
 * segment whose item equals value. Tapping an unselected segment reports its item through
 * onValueChanged, and the caller supplies the new value on the next recomposition.
 * SegmentedButtonRow takes each segment's content as a lambda, and SegmentedButtonRowWithTitles
 * builds that lambda from a title string per item.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package app.amount.input

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.material3.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material3.LocalTextStyle

/**
 * Segmented button row with no minimum target size, in difference to material3 implementations
 */
@Composable
fun <T> SegmentedButtonRow(
    values: List<T>,
    value: T,
    button: (RowScope.(T) -> @Composable () -> Unit),
    onValueChanged: (T) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    fill: Boolean = false,
    border: BorderStroke = ButtonDefaults.outlinedButtonBorder,
    selectedColors: ButtonColors = ButtonDefaults.filledTonalButtonColors(),
    unselectedColors: ButtonColors = ButtonDefaults.outlinedButtonColors(
        contentColor = LocalContentColor.current
    )
) {
    // Throws IllegalArgumentException for an empty or one-item list, so at least two segments are
    // always drawn.
    require(values.size > 1) { "If you want to use it with one button, think again!" }

    // Applies to every Surface and clickable below, so a segment's height comes from heightIn and
    // its content rather than a padded touch target.
    CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
        // The caller's modifier is used only here; each segment builds its own modifier from
        // scratch below.
        Row(
            modifier = modifier
                .semantics { role = Role.Switch }
                .border(border, RoundedCornerShape(8.dp))
                .padding(4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Selection is decided by ==, so if several items equal value, each of them is shown
            // as selected.
            for (item in values) {
                val isSelected = item == value
                val colors = if (isSelected) selectedColors else unselectedColors
                // All weights are equal, for example 0.25 each for four items, so the segments
                // share the width evenly. With fill false, a segment can be narrower than its
                // share.
                val modifier = Modifier
                    .weight(1f / values.size, fill)
                    .heightIn(min = 40.dp)
                // The container and content colors come from the chosen ButtonColors, using the
                // disabled pair when enabled is false.
                Surface(
                    modifier = modifier
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            enabled = enabled,
                            onClickLabel = null,
                            role = null
                        ) {
                            // Tapping the selected segment does nothing, so onValueChanged is only
                            // called with an item different from value.
                            if (!isSelected) onValueChanged(item)
                        },
                    shape = RoundedCornerShape(4.dp),
                    color = if (enabled) colors.containerColor else colors.disabledContainerColor,
                    contentColor = if (enabled) colors.contentColor else colors.disabledContentColor,
                    tonalElevation = 0.dp,
                    shadowElevation = 0.dp,
                    border = null,
                ) {
                    // Segment content inherits labelLarge as its default text style unless it sets
                    // its own.
                    CompositionLocalProvider(LocalTextStyle provides MaterialTheme.typography.labelLarge) {
                        button(item)()
                    }
                }
            }
        }
    }
}

/**
 * Convenience form that shows a centered title per item instead of custom content.
 */
@Composable
fun <T> SegmentedButtonRowWithTitles(
    values: List<T>,
    value: T,
    itemToTitle: (@Composable (T) -> String),
    onValueChanged: (T) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    fill: Boolean = false,
    border: BorderStroke = ButtonDefaults.outlinedButtonBorder,
    selectedColors: ButtonColors = ButtonDefaults.filledTonalButtonColors(),
    unselectedColors: ButtonColors = ButtonDefaults.outlinedButtonColors(
        contentColor = LocalContentColor.current
    )
) {
    SegmentedButtonRow(
        values,
        value,
        { item ->
            {
                // The minimum size and content padding from ButtonDefaults give each title the
                // usual button dimensions inside its segment.
                Text(
                    modifier = Modifier
                        .weight(1f)
                        .defaultMinSize(
                            minWidth = ButtonDefaults.MinWidth,
                            minHeight = ButtonDefaults.MinHeight,
                        )
                        .padding(ButtonDefaults.ContentPadding),
                    text = itemToTitle(item),
                    textAlign = TextAlign.Center
                )
            }
        },
        onValueChanged,
        modifier,
        enabled,
        fill,
        border,
        selectedColors,
        unselectedColors
    )
}
