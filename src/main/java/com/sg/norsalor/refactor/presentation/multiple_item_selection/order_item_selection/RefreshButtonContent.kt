/*
 * Shows an icon button whose content comes from OrderItemSelectionComposables.secondIconSlot. A
 * click goes through invokeRefresh, which calls the onRefresh callback given at construction.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class RefreshButtonContent(
    private val onRefresh: () -> Unit,
){

    private fun invokeRefresh(
        onRefreshClicked: () -> Unit,
    ) {
        onRefreshClicked()
    }

    @Composable
    fun content() {
        IconButton(
            onClick = { invokeRefresh(onRefresh) },
            content = OrderItemSelectionComposables.secondIconSlot
        )
    }
}
