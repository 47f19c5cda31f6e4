/*
 * Renders a bottom action bar from a flat list of MenuItem2 values, split into a primary button, a
 * secondary outlined button, inline text buttons and an overflow dropdown. BottomBar reads the
 * local window info to pick the bar height and whether labels show. It also holds the dropdown's
 * open flag and passes it to ActionItems with a toggle callback. ActionItems asks
 * buildActionState, cached with remember, to sort the items into MenuItems groups, then draws each
 * group in order inside one row. buildActionState works out how many optional items fit inline
 * under maxVisibleItems and sends the rest, with every future-priority item, to the overflow menu.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package app.menu

import androidx.compose.material3.ExperimentalMaterial3Api
import com.sg.norsalor.R
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.paddingFromBaseline
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.amount.input.BadgedIconHolder.BadgedIcon
import app.amount.input.getLocalWindowInfo
import app.amount.input.WindowInfo
import app.menu.MenuComposables
import app.extensions.withDisabledAlpha

/**
 * ActionItems draws the bar contents without owning any state. Whether the dropdown is open
 * arrives as expanded, and every open, dismiss or entry pick goes back through onToggleOverflow,
 * so the caller must flip its own flag for the menu to react.
 */
@Composable
private fun ActionItems(
    items: List<MenuItem2>,
    expanded: Boolean,
    onToggleOverflow: () -> Unit,
    maxVisibleItems: Int = 3,
    showText: Boolean
) {
    // The grouping is recomputed only when items or maxVisibleItems change by equality, so
    // recompositions caused by toggling expanded reuse the same MenuItems.
    val menuItems = remember(items, maxVisibleItems) {
        buildActionState(items, maxVisibleItems)
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // SpaceBetween spreads the primary button, secondary button, inline buttons and overflow
        // anchor across the full width in that order; a group that is null or empty emits nothing
        // and takes no slot.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surface)
                .padding(start = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A primary action with an empty title and an icon becomes a filled icon-only button
            // that keeps its badge. Any other primary action gets a regular button with its title,
            // and its icon after the title when present.
            menuItems.primaryAction?.let { item ->
                if (item.title.isEmpty() && (item.icon != null)) {
                    FilledIconButton(
                        onClick = { item.onClick() },
                        enabled = item.enabled,
                        shape = RoundedCornerShape(8.dp)
                    ) {
                        BadgedIcon(
                            vector = item.icon!!,
                            showBadge = item.hasBadge
                        )
                    }
                } else {
                    Button(
                        enabled = item.enabled,
                        shape = RoundedCornerShape(8.dp),
                        onClick = { item.onClick() }
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = item.title,
                                modifier = Modifier.paddingFromBaseline(bottom = 8.dp),
                                fontSize = 14.sp
                            )

                            item.icon?.let {
                                Icon(
                                    imageVector = it,
                                    contentDescription = "back button",
                                )
                            }
                        }
                    }
                }
            }


            // The tooltip always shows the cancel label, not the item's own title.
            menuItems.secondaryAction?.let { menuItem2 ->
                OptionalTooltip(
                    text = stringResource(R.string.lbl_cancel)
                ) {
                    // The border brush follows the enabled flag: primary when enabled, onSurface
                    // at disabled alpha otherwise, so the outline dims together with the button
                    // content.
                    OutlinedButton(
                        enabled = menuItem2.enabled,
                        shape = RoundedCornerShape(8.dp),
                        border = ButtonDefaults.outlinedButtonBorder.copy(
                            brush = SolidColor(
                                if (menuItem2.enabled) {
                                    MaterialTheme.colorScheme.primary
                                } else {
                                    MaterialTheme.colorScheme.onSurface.withDisabledAlpha()
                                }
                            )
                        ),
                        onClick = { menuItem2.onClick() }
                    ) {
                        if (menuItem2.icon != null) {
                            BadgedIcon(
                                vector = menuItem2.icon!!,
                                showBadge = menuItem2.hasBadge
                            )
                        }
                        // The 8 dp gap is added only when both an icon and a non-blank title are
                        // drawn, so icon-only or text-only buttons carry no stray spacing.
                        if (menuItem2.icon != null) {
                            if (menuItem2.title.isNotBlank()) {
                                Spacer(modifier = Modifier.width(8.dp))
                            }
                        }

                        if (menuItem2.title.isNotBlank()) {
                            Text(
                                text = menuItem2.title,
                                modifier = Modifier.paddingFromBaseline(bottom = 8.dp),
                                fontSize = 12.sp
                            )
                        }
                    }
                }
            }

            // Order here is the original AlwaysShown items first, followed by any optional items
            // that buildActionState promoted into spare slots.
            menuItems.alwaysShownItems.forEach { menuItem ->
                OptionalTooltip(
                    text = menuItem.title
                ) {
                    TextButton(
                        onClick = { menuItem.onClick() },
                        enabled = menuItem.enabled
                    ) {
                        if (menuItem.icon != null) {
                            BadgedIcon(
                                vector = menuItem.icon!!,
                                showBadge = menuItem.hasBadge,
                            )
                        }
                        // When showText is false only the icon is drawn, and the title still
                        // reaches the user through the tooltip wrapping the button.
                        if (showText) {
                            if (menuItem.icon != null && menuItem.title.isNotBlank()) {
                                Spacer(modifier = Modifier.width(8.dp))
                            }
                            if (menuItem.title.isNotBlank()) {
                                Text(
                                    text = menuItem.title,
                                    fontSize = 12.sp
                                )
                            }
                        }
                    }
                }
            }

            // The anchor button and its menu exist only when something landed in overflow, so a
            // bar whose items all fit inline shows no overflow button.
            if (menuItems.overflowItems.isNotEmpty()) {
                Box(contentAlignment = Alignment.TopStart) {
                    IconButton(onClick = { onToggleOverflow() }, content = MenuComposables.content)

                    DropdownMenu(
                        expanded = expanded,
                        onDismissRequest = { onToggleOverflow() },
                    ) {
                        // Picking an entry runs its action and then calls the toggle; since the
                        // menu is open while an entry can be clicked, that flip closes it.
                        menuItems.overflowItems.forEach { item ->
                            DropdownMenuItem(
                                text = { Text(text = item.title, fontSize = 12.sp) },
                                onClick = {
                                    item.onClick()
                                    onToggleOverflow()
                                },
                                leadingIcon = {
                                    item.icon?.let {
                                        Icon(
                                            imageVector = it,
                                            contentDescription = item.contentDescription
                                        )
                                    }
                                },
                                enabled = item.enabled
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Invoice document type turns labels off by default, and order document type gets a 48 dp bar
 * instead of 56 dp; an explicit showText argument overrides the default.
 */
@Composable
fun BottomBar(
    items: List<MenuItem2>,
    maxVisibleItems: Int = 3,
    showText: Boolean = getLocalWindowInfo().current.deviceType != WindowInfo.DeviceType.InvoiceDocType
) {
    val isOrderDoc = getLocalWindowInfo().current.deviceType == WindowInfo.DeviceType.OrderDocType
    // With minimum interactive size enforcement off, Material buttons keep their natural size
    // instead of being padded out to the minimum touch target, which keeps them within the reduced
    // bar height.
    CompositionLocalProvider(
        LocalMinimumInteractiveComponentEnforcement provides false
    ) {
        BottomAppBar(
            modifier = Modifier
                .height(if (isOrderDoc) 48.dp else 56.dp)
                .fillMaxWidth(),
            contentPadding = PaddingValues(start = 4.dp, top = 0.dp, end = 4.dp)
        ) {
            // The open flag lives here under remember, so it survives recomposition of
            // ActionItems; it is not saved across configuration changes, so the menu comes back
            // closed.
            var expanded by remember { mutableStateOf(false) }
            ActionItems(
                items = items,
                expanded = expanded,
                onToggleOverflow = { expanded = !expanded },
                maxVisibleItems = maxVisibleItems,
                showText = showText
            )
        }
    }
}

/**
 * Builds an action state based on the provided menu items.
 */
private fun buildActionState(
    allItems: List<MenuItem2>,
    maxVisibleItems: Int
): MenuItems {

    // Step 1: Extract special cases
    val primaryAction = allItems.filterIsInstance<MenuItem2.PrimaryAction>().firstOrNull()
    // As with the primary action, only the first SecondaryAction is used; any later PrimaryAction
    // or SecondaryAction items end up in no group and are not shown.
    val secondaryAction = allItems.filterIsInstance<MenuItem2.SecondaryAction>().firstOrNull()
    // The explicit MenuItem2 type argument widens the list so promoted OptionalItem values can be
    // appended to it later.
    val alwaysShownItems = allItems.filterIsInstance<MenuItem2.AlwaysShown>().toMutableList<MenuItem2>()

    val optionalItems = allItems
        .filterIsInstance<MenuItem2.OptionalItem>()
        .toMutableList()

    // Future-priority items are never placed inline; they go straight to the overflow list, after
    // any optional items left over.
    val futurePriorityItems = allItems
        .filterIsInstance<MenuItem2.FuturePriorityActionItem>()


    // Calculate how many slots we have for optional items
    val reservedSlots =
        alwaysShownItems.size + // Always shown items
                (if (primaryAction != null || secondaryAction != null) 1 else 0) // Primary/secondary count as 1

    // One slot is kept for the overflow button whenever any future-priority item exists, or when
    // the reserved and optional items together would not fit; it is dropped only if the optional
    // items plus reserved slots stay within maxVisibleItems. Example: max 3, reserved
    // 1, optional 2 gives 1+2=3 ≤ 3, so no slot is kept.
    val futureItemsSlot =
        if (futurePriorityItems.isEmpty() && (reservedSlots + optionalItems.size) <= maxVisibleItems) 0
        else 1

    // This can be zero or negative when reserved items already fill the bar, and then nothing is
    // promoted. Example: max 3, one AlwaysShown item plus a primary gives reserved 2; with three
    // optional items 2+3=5 > 3 keeps the overflow slot, so 3-2-1=0 and all three optional items go
    // to overflow.
    val availableSlotsForOptional =
        maxVisibleItems - reservedSlots - futureItemsSlot

    // Move eligible optional items into always-shown items
    if (availableSlotsForOptional > 0 && optionalItems.isNotEmpty()) {
        // Promotion takes optional items from the front in list order. Example: max 3, reserved 1,
        // four optional items: 1+4 > 3 keeps the overflow slot, 3-1-1=1, so the first optional
        // item moves inline and three stay in overflow. The ArrayList copy detaches the taken
        // items from the sublist view before optionalItems is changed.
        val movedItems =
            ArrayList(optionalItems.subList(0, availableSlotsForOptional.coerceAtMost(optionalItems.size)))
        alwaysShownItems.addAll(movedItems)
        // removeAll drops every element equal to a moved item, so an equal duplicate further down
        // the optional list is also removed instead of going to overflow.
        optionalItems.removeAll(movedItems.toSet())
    }

    // alwaysShownItems is never capped, so if AlwaysShown items alone exceed maxVisibleItems they
    // are all still drawn inline.
    return MenuItems(
        primaryAction = primaryAction,
        secondaryAction = secondaryAction,
        alwaysShownItems = alwaysShownItems,
        overflowItems = optionalItems + futurePriorityItems,
    )
}
