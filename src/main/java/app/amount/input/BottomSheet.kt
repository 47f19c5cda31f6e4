@file:OptIn(ExperimentalMaterial3Api::class)

package app.amount.input

import androidx.compose.material3.ExperimentalMaterial3Api
import app.icons.search
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A generic bottom sheet component that displays a scrollable list of items with clickable actions.
 *
 * This function renders a [ModalBottomSheet] with:
 * - A title label at the top
 * - A scrollable list of items
 * - Each item is rendered using the provided [itemToTitle] composable and is clickable via [onItemClick]
 *
 * The sheet is dismissed via the [onDismiss] callback.
 *
 * @param bottomSheetTitle The title text displayed at the top of the sheet.
 * @param items The list of items to be displayed in the sheet.
 * @param itemToTitle Composable lambda responsible for converting each item into a readable title.
 * @param onItemClick Lambda invoked when an item is clicked.
 * @param onDismiss Lambda invoked when the sheet is dismissed.
 * @param modifier Optional modifier for the root container.
 * @param state Optional sheet state, defaulting to a remembered state.
 *
 * @param T The type of the items in the list.
 */
@Composable
fun <T> ItemPickerSheet(
    bottomSheetTitle:String,
    items: List<T>,
    itemToTitle: @Composable (T) -> String,
    onItemClick: (T) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    onQueryChange: ((String) -> Unit)? = null,
    state: SheetState= rememberModalBottomSheetState()){
    // The item lambda receives the clickable modifier from SearchableSheet and must apply it to
    // the Text, otherwise the row renders but never reports a click.
    SearchableSheet(bottomSheetTitle,items,{ contentModifier, item ->
        Text(
            text = itemToTitle(item),
            modifier = contentModifier
                .fillMaxSize()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            fontSize = 14.sp,
            textAlign = TextAlign.Right
        )

    },onItemClick,onDismiss,modifier, state,onQueryChange)
}
/**
 * A searchable bottom sheet component that displays a scrollable list of items with a toggleable search field.
 *
 * This component renders a [ModalBottomSheet] with:
 * - A title and search button in a horizontal header row.
 * - A toggleable search field ([SearchField]) that appears when the search icon is clicked.
 * - A scrollable list of items, each rendered using the provided [itemContent] composable and clickable via [onItemClick].
 * - The ability to dismiss the sheet through [onDismiss].
 *
 * When the user types into the search field, the [onQueryChange] callback is invoked to allow external filtering logic.
 *
 * @param bottomSheetTitle Title text shown at the top of the sheet.
 * @param items The list of items to display.
 * @param itemContent Composable lambda responsible for rendering each individual item.
 * @param onItemClick Lambda triggered when an item is clicked, receiving the selected item.
 * @param onDismiss Lambda invoked when the bottom sheet is dismissed.
 * @param modifier Optional modifier applied to root UI elements.
 * @param state The sheet state used to control visibility (defaults to a remembered state).
 * @param onQueryChange Optional callback for real-time search query updates.
 *
 * @param T The type of the items in the list.
 */
@Composable
fun <T> SearchableSheet(
    bottomSheetTitle:String,
    items: List<T>,
    itemContent:@Composable (Modifier,T)->Unit,
    onItemClick: (T) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier=Modifier,
    state: SheetState= rememberModalBottomSheetState(),
    onQueryChange: ((String) -> Unit)? = null,
){
    // Both values are remembered only while this composable stays in composition, so closing and
    // reopening the sheet starts with search hidden and an empty query.
    var isSearching by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    ModalBottomSheet(onDismissRequest = onDismiss, modifier = modifier, sheetState = state) {
        // Everything inside the sheet is laid out right to left regardless of the device locale,
        // so Start in the header row and the padding starts resolve to the right edge.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            // The caller's modifier is applied only on ModalBottomSheet, so any padding
            // or size it carries takes effect once.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // While searching, Start packs the field against the right edge under the
                // enclosing right-to-left direction; otherwise the icon and title are centred.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 12.dp),
                    horizontalArrangement = if (isSearching) Arrangement.Start else Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The title is hidden while searching so the search field can take the whole
                    // row.
                    if (!isSearching) {
                        // The icon is padded before it is sized, so the 8 dp start padding sits
                        // inside the clickable area.
                        Icon(imageVector = app.icons.Icons2.search,
                            contentDescription = "Search",
                            modifier = Modifier
                                .clickable { isSearching = true }
                                .padding(start = 8.dp)
                                .size(24.dp),
                            tint = MaterialTheme.colorScheme.onSurface)

                        Text(
                            text = bottomSheetTitle,
                            modifier = Modifier.weight(1f),
                            fontSize = 16.sp,
                            textAlign = TextAlign.Center
                        )
                    } else {
                        // The local query mirrors each keystroke so the field shows the text being
                        // typed; onQueryChange is optional, and with null the text still updates
                        // but nothing outside is told.
                        SearchField(
                            query = query,
                            onQueryChange = { newQuery ->
                                query = newQuery
                                onQueryChange?.invoke(newQuery)
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 8.dp),
                            null,
                            trailingIcon = {
                                Icon(
                                    imageVector = Icons.Default.Close,
                                    contentDescription = "Close Search",
                                    modifier = Modifier
                                        .clickable { isSearching = false
                                            // Clearing the query and reporting the empty string
                                            // lets a caller that filters on onQueryChange restore
                                            // the full list once search closes; without it the
                                            // list would stay filtered to the last query with no
                                            // visible field.
                                            query = ""
                                            onQueryChange?.invoke(query)
                                                   }
                                        .padding(8.dp)
                                )
                            }
                        )
                    }
                }
                // Items are shown exactly as given, so filtering is entirely the caller's job
                // through onQueryChange; an empty list leaves only the header row.
                for (item in items) {
                    itemContent(Modifier
                        .clickable {
                            // The sheet is not hidden here; dismissing it after a pick is left to
                            // the caller, through onItemClick or state.
                            onItemClick(item)
                        }, item)
                }
            }
        }
    }
}
