package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class IconButtonContent(
    private val onClick: () -> Unit) {

    @Composable
    fun content() {
        // The icon comes from OrderItemSelectionComposables.iconSlot, so this button only
        // supplies the click handler.
        IconButton(
            onClick = onClick,
            content = OrderItemSelectionComposables.iconSlot
        )
    }
}
