/*
 * Holds ready-made composable lambdas: a back arrow, two unlabeled icons, a list-mode top bar and
 * a search bar, each with fixed sample text and empty callbacks. The two Surface lambdas pull the
 * top bar and search bar through the getters each time they compose, so they always show what
 * those fields hold. The getters hand back the stored lambdas unchanged.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.icons.Icons2
import app.icons.Loop
import app.icons.search
import app.product.expiry.ItemSelectionViewMode

// Shared composable lambdas for the order item selection screen and its sample surfaces.
object OrderItemSelectionComposables {

    @JvmField
    val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowLeft,
            contentDescription = "Close",
        )
    }

    /**
     * A null contentDescription leaves this search icon out of accessibility announcements.
     */
    @JvmField
    val iconSlot: @Composable () -> Unit = {
        Icon(
            imageVector = Icons2.search,
            contentDescription = null
        )
    }
    @JvmField
    val secondIconSlot: @Composable () -> Unit = {
        Icon(
            imageVector = Icons2.Loop,
            contentDescription = null
        )
    }

    /**
     * Every callback here does nothing, so toggling, going back or changing slots has no effect.
     */
    @JvmField
    val listModeToggle: @Composable () -> Unit = {
        ItemSelectionComponents.renderTopBar(
            viewMode = ItemSelectionViewMode.LIST_MODE,
            isListMode = true,
            onToggleList = { },
            onBack = { },
            onSlotChange = { },
            title = "ریال"
        )
    }

    /**
     * The getter runs only when this lambda composes, after the object has finished initializing.
     */
    @JvmField
    val surfaceContent: @Composable () -> Unit = {
        Surface { getListModeToggle()() }
    }

    /**
     * Only the sizing matters here: 16dp side and 4dp vertical padding, with a fixed 48dp height.
     */
    @JvmField
    val inputField: @Composable () -> Unit = {
        ItemSelectionComponents.SearchBar(
            searchQuery = "ماتادور",
            onSearchQueryChange = {},
            onSearch = {},
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 4.dp)
                .requiredHeight(48.dp)
        )
    }

    @JvmField
    val emptySurface: @Composable () -> Unit = {
        Surface { getInputField()() }
    }

    /**
     * Returns the stored lambda itself, not a new one.
     */
    fun getCloseIcon(): @Composable (() -> Unit) = closeIcon

    fun getIconSlot(): @Composable (() -> Unit) = iconSlot
    fun getSecondIconSlot(): @Composable (() -> Unit) = secondIconSlot
    fun getListModeToggle(): @Composable (() -> Unit) = listModeToggle
    fun getInputField(): @Composable (() -> Unit) = inputField
}
