/*
 * Renders the refresh buttons of a sheet and turns each press into a refresh followed by hiding
 * the sheet. Both refresh callbacks receive the stored context cast to Activity. The sheet flag is
 * a MutableState owned by the caller, and it is set to false through setRefreshSheetVisible after
 * either refresh.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class RefreshSheetContent(
    private val context: Context,
    private val showRefreshSheet: MutableState<Boolean>,
    private val refreshProductInventories: ((Activity) -> Unit),
    private val refreshProductQuotas: ((Activity) -> Unit),
) {
    @Composable
    fun ColumnScope.Content() {
        RefreshButtons(
            onRefreshInventoryClicked = {
                refreshInventoriesAndDismiss(refreshProductInventories, context, showRefreshSheet)
            },
            onRefreshQuotaClicked = {
                refreshQuotasAndDismiss(refreshProductQuotas, context, showRefreshSheet)
            },
        )
    }

    private fun refreshQuotasAndDismiss(
        refreshProductQuotas: (Activity.() -> Unit),
        context: Context,
        showRefreshSheet: MutableState<Boolean>,
    ) {
        // The context must be an Activity, or the cast throws ClassCastException before anything
        // runs. The refresh runs before the dismissal, so if it throws, the sheet stays open. The
        // (Activity) -> Unit constructor value is accepted here as Activity.() -> Unit, which
        // Kotlin treats as an interchangeable function type.
        refreshProductQuotas(context as Activity)
        setRefreshSheetVisible(showRefreshSheet, false)
    }

    private fun refreshInventoriesAndDismiss(
        refreshProductInventories: (Activity.() -> Unit),
        context: Context,
        showRefreshSheet: MutableState<Boolean>,
    ) {
        // Follows the same order and the same Activity requirement as the quota path, using the
        // inventory callback.
        refreshProductInventories(context as Activity)
        setRefreshSheetVisible(showRefreshSheet, false)
    }
}

/** Shows or hides the refresh sheet (its state is the caller's). */
private fun setRefreshSheetVisible(showRefreshSheet: MutableState<Boolean>, visible: Boolean) {
    showRefreshSheet.value = visible
}
