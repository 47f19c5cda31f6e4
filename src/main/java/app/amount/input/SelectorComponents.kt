/*
 * Composables for a bordered, clickable selection field and three pickers built on it.
 * SelectableField draws an optional label, then a rounded row holding caller-supplied menu
 * content, the display text and a chevron. AutoCompleteSelector opens an ItemPickerSheet,
 * GenericSelector opens a SearchableSheet with caller-drawn rows, and DropdownSelector opens a
 * SelectableDropdown sized to the field's measured width. Each selector keeps its own remembered
 * open flag, passes its picker in as menuContent, and closes it after a pick. Error display comes
 * from an optional MutableState<Boolean> that the caller owns.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package app.amount.input

import androidx.compose.material3.ExperimentalMaterial3Api

import com.sg.norsalor.R
import app.extensions.withDisabledAlpha
import app.ui.numeric.AutoCompleteItem
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.toSize
import app.format.TitleProvider

// Composant de base - SelectableField
@Composable
fun SelectableField(
        modifier: Modifier = Modifier,
        onClick: () -> Unit,
        label: String? = null,
        text: String? = null,
        placeholder: String? = null,
        required: Boolean = false,
        isError: Boolean = false,
        enabled: Boolean = true,
        menuContent: @Composable () -> Unit,
) {
    // The caller's modifier goes on this Column, so it covers the label as well as the bordered
    // row below it.
    Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
    ) {
        // Label
        label?.let {
            // The label appears only when non-null. It is an annotated string so the label text
            // can use the text field's unfocused label color while the required marker uses a
            // separate bold error color.
            Text(
                    text =
                            buildAnnotatedString {
                                withStyle(
                                        style =
                                                SpanStyle(
                                                        color =
                                                                OutlinedTextFieldDefaults
                                                                        .colors()
                                                                        .unfocusedLabelColor,
                                                )
                                ) { append(label) }

                                // The marker, with its surrounding spaces, is appended only when
                                // required is true. For example, label "Amount" with required true
                                // renders as "Amount * ".
                                if (required) {
                                    withStyle(
                                            style =
                                                    SpanStyle(
                                                            color = MaterialTheme.colorScheme.error,
                                                            fontWeight = FontWeight.Bold
                                                    )
                                    ) { append(" * ") }
                                }
                            },
                    modifier = Modifier.padding(start = 4.dp, end = 4.dp),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 12.sp,
                    style = MaterialTheme.typography.labelLarge,
            )
        }

        // SelectableField
        Box(
                modifier = Modifier.wrapContentSize(),
                contentAlignment = Alignment.TopStart,
        ) {
            // Row holding the menu content, the text and the chevron
            Row(
                    modifier =
                            Modifier.fillMaxWidth()
                                    .heightIn(max = 48.dp)
                                    .border(
                                            width = 1.dp,
                                            color =
                                                    if (isError) {
                                                        // Error takes precedence over enabled, so a disabled
                                                        // field in error still gets the full error-colored
                                                        // border. The border is drawn before clip, and
                                                        // clickable comes after clip, so the touch ripple
                                                        // stays inside the same rounded shape.
                                                        MaterialTheme.colorScheme.error
                                                    } else {
                                                        // Only the non-error border depends on enabled. A
                                                        // disabled field gets the outline color with reduced
                                                        // alpha, and clickable(enabled = false) also stops
                                                        // onClick from firing.
                                                        if (enabled) {
                                                            MaterialTheme.colorScheme.outline
                                                        } else {
                                                            MaterialTheme.colorScheme.outline
                                                                    .withDisabledAlpha()
                                                        }
                                                    },
                                            shape = RoundedCornerShape(20)
                                    )
                                    .clip(RoundedCornerShape(20))
                                    .clickable(enabled = enabled, onClick = onClick),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
            ) {
                // menuContent is composed as the first child of the Row, ahead of the weighted
                // text box. Anything it lays out inline takes row space before the text. The
                // selectors use it to host their sheet or dropdown, so the popup stays tied to
                // this field's composition.
                menuContent()

                // Texte placeholder / selected text
                Box(
                        modifier = Modifier.fillMaxHeight().weight(1f).padding(horizontal = 12.dp),
                        contentAlignment = Alignment.CenterStart,
                ) {
                    // Choice order is error, then text, then a non-empty placeholder, then an
                    // empty string. For example, isError true with text "EUR" shows the
                    // error_message string in the error color and hides the selection. A text of
                    // "" is non-null, so it wins over the placeholder and the field looks blank.
                    val (displayText, textColor) =
                            when {
                                isError ->
                                        stringResource(R.string.error_message) to
                                                OutlinedTextFieldDefaults
                                                        .colors()
                                                        .errorSupportingTextColor

                                text != null ->
                                        text to
                                                OutlinedTextFieldDefaults
                                                        .colors()
                                                        .focusedTextColor

                                placeholder != null && placeholder.isNotEmpty() ->
                                        placeholder to
                                                OutlinedTextFieldDefaults
                                                        .colors()
                                                        .focusedPlaceholderColor

                                else -> "" to Color.Unspecified
                            }

                    // Limiting the text to one line with an ellipsis keeps long values from
                    // growing the row past its 48dp height cap.
                    Text(
                            text = displayText,
                            color = textColor,
                            style = MaterialTheme.typography.bodyMedium,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                    )
                }

                // Icône chevron
                Icon(
                        Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                        contentDescription = "Icon/Chevron_Left",
                        modifier = Modifier.padding(horizontal = 8.dp).size(24.dp),
                )
            }
        }
    }
}

// 2. Sélecteur pour AutoCompleteItem
@Composable
fun <T : AutoCompleteItem> AutoCompleteSelector(
        items: List<T>,
        modifier: Modifier = Modifier,
        label: String? = null,
        placeholder: String? = null,
        title: String? = label ?: placeholder,
        required: Boolean = false,
        isErrorState: MutableState<Boolean>? = null,
        onItemSelected: (T) -> Unit,
        selectedItem: T? = null,
        enabled: Boolean = true,
        onQueryChanged: ((String) -> Unit)? = null,
) {
    // The open flag lives only in this composable's remembered state, so the sheet is closed again
    // whenever the selector leaves and re-enters composition.
    var showBottomSheet by remember { mutableStateOf(false) }
    // The error flag is true only when a state object is supplied and holds true. This selector
    // only reads the flag and never resets it, unlike DropdownSelector.
    val isError = if (isErrorState == null || !isErrorState.value) false else true
    val text = selectedItem?.autoCompleteText

    // The click toggles rather than sets, so tapping the field while the sheet is showing hides
    // it.
    SelectableField(
            modifier = modifier,
            onClick = { showBottomSheet = !showBottomSheet },
            label = label,
            text = text,
            placeholder = placeholder,
            required = required,
            isError = isError,
            enabled = enabled,
            menuContent = {
                if (showBottomSheet) {
                    // The sheet exists only while the flag is true. A pick calls onItemSelected
                    // first and then closes the sheet, while dismissal closes it without any
                    // callback. When both label and placeholder are null, title defaults to null
                    // and the sheet gets an empty title.
                    ItemPickerSheet(
                            items = items,
                            bottomSheetTitle = title ?: "",
                            itemToTitle = { it.autoCompleteText },
                            onItemClick = {
                                onItemSelected(it)
                                showBottomSheet = false
                            },
                            onDismiss = { showBottomSheet = false },
                            onQueryChange = onQueryChanged
                    )
                }
            },
    )
}

// 3. Sélecteur générique pour tout type T
@Composable
fun <T> GenericSelector(
        items: List<T>,
        modifier: Modifier = Modifier,
        label: String? = null,
        placeholder: String? = null,
        title: String? = label ?: placeholder,
        required: Boolean = false,
        isErrorState: MutableState<Boolean>? = null,
        onItemSelected: (T) -> Unit,
        itemContent: @Composable (Modifier, T) -> Unit,
        selectedItemText: @Composable (T) -> String,
        selectedItem: T? = null,
        enabled: Boolean = true,
        onQueryChanged: ((String) -> Unit)? = null,
) {
    // Same open-flag pattern as AutoCompleteSelector. Here the error flag is derived with an elvis
    // operator, which gives the same result: false unless a state is given and holds true.
    var showBottomSheet by remember { mutableStateOf(false) }
    val isError = isErrorState?.value ?: false
    // selectedItemText is a composable lambda and is invoked only when there is a selection. With
    // no selection, text stays null and SelectableField falls back to the placeholder.
    val text = selectedItem?.let { selectedItemText(it) }

    SelectableField(
            modifier = modifier,
            onClick = { showBottomSheet = !showBottomSheet },
            label = label,
            text = text,
            placeholder = placeholder,
            required = required,
            isError = isError,
            enabled = enabled,
            menuContent = {
                if (showBottomSheet) {
                    // Rows are drawn by the caller's itemContent instead of a title mapper. Search
                    // input is forwarded through onQueryChange, which may be null.
                    SearchableSheet(
                            bottomSheetTitle = title ?: "",
                            items = items,
                            itemContent = itemContent,
                            onItemClick = {
                                onItemSelected(it)
                                showBottomSheet = false
                            },
                            onDismiss = { showBottomSheet = false },
                            onQueryChange = onQueryChanged
                    )
                }
            },
    )
}

/**
 * Unlike the sheet-based selectors, this one opens an anchored dropdown and clears the caller's
 * error flag as soon as the field is clicked.
 */
@Composable
fun <T : TitleProvider> DropdownSelector(
        modifier: Modifier = Modifier,
        label: String? = null,
        placeholder: String? = null,
        required: Boolean = false,
        isErrorState: MutableState<Boolean>? = null,
        onItemSelected: (T) -> Unit,
        items: List<T>,
        selectedItem: T? = null,
        enabled: Boolean = true
) {
    // expanded is written both by this field's click and by the dropdown itself through
    // onExpandedChange, so either side can close the menu.
    var expanded by remember { mutableStateOf(false) }
    // Holds the field's measured size in pixels. It starts at Size.Zero and is filled in after
    // layout. The menu opens only after a click, by which time the field has already been
    // measured.
    var rowSize by remember { mutableStateOf(Size.Zero) }
    // Remembered so the same callback instance is reused across recompositions instead of being
    // rebuilt each time.
    val onRowPositioned = remember {
        { layoutCoordinates: LayoutCoordinates -> rowSize = layoutCoordinates.size.toSize() }
    }
    // The size is measured on the whole Column passed to SelectableField, so the recorded width is
    // the width of the entire field, label included.
    val rowModifier = modifier.onGloballyPositioned(onRowPositioned)

    // Keyed on isErrorState so the lambda is rebuilt if the caller swaps in a different state
    // object. It always sets expanded to true rather than toggling, and clears the error before
    // the user has picked anything.
    val onClick =
            remember(isErrorState) {
                {
                    expanded = true
                    // Reset la validation uniquement si isErrorState est fourni
                    if (isErrorState != null) isErrorState.value = false
                }
            }
    // With no selection the text is null, so the placeholder is shown. How the title becomes a
    // string is decided by resolveComposable.
    val text = selectedItem?.selectableTitle?.resolveComposable()
    // The flag is read after the click handler is set up, so clearing isErrorState on click
    // triggers a recomposition that drops the error display.
    val isError = isErrorState?.value ?: false

    // Inside menuContent, the dropdown width is the stored pixel width converted to dp with the
    // current density. Its height is capped at the screen height divided by 1.5. For example, an
    // 800dp-tall screen gives a cap of about 533dp.
    SelectableField(
            modifier = rowModifier,
            onClick = onClick,
            label = label,
            text = text,
            placeholder = placeholder,
            required = required,
            isError = isError,
            enabled = enabled,
            menuContent = {
                // DropdownMenu
                val density = LocalDensity.current
                val dropdownModifier =
                        Modifier.width(with(density) { rowSize.width.toDp() })
                                .heightIn(
                                        max =
                                                (LocalConfiguration.current.screenHeightDp / 1.5f)
                                                        .dp
                                )
                val expandedValue = expanded
                val onExpandedChange = remember { { value: Boolean -> expanded = value } }

                SelectableDropdown(
                        expanded = expandedValue,
                        items = items,
                        setExpanded = onExpandedChange,
                        onItemSelected = onItemSelected,
                        modifier = dropdownModifier
                )
            },
    )
}
