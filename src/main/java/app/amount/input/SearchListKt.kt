/*
 * Three stateless Compose building blocks. A lazy list puts a search field first and then the
 * caller's items, with dividers between them. A one-line row shows a label and a value aligned on
 * their text baselines. A fixed-height row pairs a title with a checkbox. The list never filters
 * by the query itself: the caller holds the query and the item list, and gets every edit,
 * including the clear button, through onQueryChanged.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package app.amount.input

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Pass items already filtered for the current query. renderItems draws one item, and the divider
 * is added here.
 */
@Composable
fun <T> SearchableItemList(
    query: String,
    onQueryChanged: (String) -> Unit,
    items: List<T>,
    modifier: Modifier = Modifier,
    key: ((Int, T) -> Any)? = null,
    renderItems: @Composable LazyItemScope.(T) -> Unit,
) {
    // The 16dp vertical content padding wraps the whole list: it sits above the search field and
    // below the last item, not around each row.
    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(vertical = 16.dp),
    ) {
        item {
            // Horizontal and bottom padding apply to the search field only.
            OutlinedTextField(
                value = query,
                onValueChange = onQueryChanged,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 8.dp),
                leadingIcon = { SearchIcon.render() },
                trailingIcon =
                    if (query.isNullOrBlank()) {
                        // With no trailing icon the clear button is hidden whenever the query is
                        // blank, so a query of "  " shows no clear button even though the field is
                        // not empty.
                        null
                    } else {
                        {
                            // Clearing only sends "" to onQueryChanged. The field empties once the
                            // caller passes the new query back in.
                            IconButton(
                                onClick = { onQueryChanged("") },
                                content = { ClearIcon.render() },
                            )
                        }
                    },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                singleLine = true,
                shape = RoundedCornerShape(8.dp),
            )
        }

        // Items are looked up by index on each call, so the key lambda and the content see the
        // same item. With no key, Compose falls back to position keys. contentType is always null,
        // so every item row shares one type.
        items(
            items.size,
            key = key?.let { { idx -> it(idx, items[idx]) } },
            contentType = { null },
            itemContent = {
                renderItems(items[it])

                if (it != items.lastIndex) {
                    // Dividers go only between items, so three items give two dividers, and none
                    // appears under the search field.
                    HorizontalDivider()
                }
            },
        )
    }
}

@Composable
fun LabeledValueRow(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    overflow: TextOverflow = TextOverflow.Clip,
    style: TextStyle = LocalTextStyle.current,
    labelFontSize: TextUnit = 12.sp,
    valueFontSize: TextUnit = 14.sp,
) {
    // Both texts use alignByBaseline, which lines up the 12sp label and the 14sp value on their
    // text baseline rather than the Top alignment.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Label
        Text(
            text = label,
            modifier = Modifier.alignByBaseline(),
            fontSize = labelFontSize,
            maxLines = 1,
        )

        Spacer(modifier = Modifier.width(4.dp))

        // Value
        Text(
            text = value,
            modifier = Modifier.alignByBaseline(),
            fontSize = valueFontSize,
            overflow = overflow,
            maxLines = 1,
            style = style,
        )
    }
}

@Composable
fun CheckboxRow(
    title: String,
    checked: Boolean,
    onCheckedChanged: (Boolean) -> Unit,
) {
    // The height is fixed at 54dp. The title takes the width left after the checkbox and the 16dp
    // gap, and is cut with an ellipsis.
    Row(
        modifier =
            Modifier
                .height(54.dp)
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )

        // Turning off minimum interactive enforcement stops Material3 from padding the checkbox
        // out to its minimum touch-target size, so it takes only its own size inside the 54dp row.
        CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
            Checkbox(checked = checked, onCheckedChange = onCheckedChanged)
        }
    }
}
