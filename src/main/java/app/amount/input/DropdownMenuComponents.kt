/*
 * Shows a Material dropdown that lists items by their resolved selectable titles, set
 * right-to-left. The open state is hoisted: the caller supplies expanded and its setter.
 * Dismissing the menu and choosing an item both close it through that setter, and a choice is also
 * reported through onItemSelected.
 */
package app.amount.input

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDirection
import app.format.TitleProvider

@Composable
fun <T : TitleProvider> SelectableDropdown(
	expanded: Boolean,
	items: List<T>,
	setExpanded: (Boolean) -> Unit,
	onItemSelected: (T) -> Unit,
	modifier: Modifier = Modifier
) {
	DropdownMenu(
		expanded = expanded,
		onDismissRequest = { dismissMenu(
			setExpanded = setExpanded
			) },
		modifier = modifier
	) {
		items.forEach { item ->
			DropdownMenuItem(
				text = {
					Text(
						item.selectableTitle.resolveComposable(),
						modifier = Modifier.fillMaxWidth(),
						color = MaterialTheme.colorScheme.onBackground,
						style = MaterialTheme.typography
							.bodyMedium.copy(textDirection = TextDirection.Rtl)
					)
				},
				onClick = {
					onItemClicked(
						item = item,
						onItemSelected = onItemSelected,
						setExpanded = setExpanded,
					)
				}
			)
		}
	}
}

private fun dismissMenu(
	setExpanded: (Boolean) -> Unit,

	){
	setExpanded(false)
}
private fun <T : TitleProvider> onItemClicked(
	item: T,
	onItemSelected: (T) -> Unit,
	setExpanded: (Boolean) -> Unit,
	){
	// Closing comes before the selection is reported, so a handler that sets expanded back to true
	// leaves the menu open.
	setExpanded(false)
	onItemSelected(item)
}
