/*
 * Applies the filter state's sort field and direction to the view model only when the user has no
 * saved OrderPriorityMethod setting and the current request uses Unlimited display mode.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import app.pricing.DisplayMode
import app.util.UserSession
import com.sg.norsalor.refactor.presentation.filter_sort.FilterAndSortState
import products.filter.ProductsRequestData

internal suspend fun orderItemAutoSelectLambda(
        presenter: MultipleItemSelectionViewModel, filterState: FilterAndSortState) {
    val setting = presenter.registryBiz.getUserSetting("OrderPriorityMethod",
            UserSession.getInstance().currentUserId)
    // The cast fails if the state flow holds anything other than ProductsRequestData.
    val state = presenter.selectionStateFlow.value as ProductsRequestData
    if (setting == null && state.displayMode == DisplayMode.Unlimited) {
        // no saved order-priority setting: apply the current sort
        presenter.applySortOrder(filterState.sortField(), filterState.sortDirection())
    }
}
