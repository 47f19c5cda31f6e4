package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import app.product.expiry.ItemSelectionViewMode

suspend private fun scrollToModeItem(mode: ItemSelectionViewMode, states: ModeStates, index: Int) {
    when (mode) {
        ItemSelectionViewMode.LIST_MODE -> states.listState.scrollToItem(index)
        ItemSelectionViewMode.SINGLE_IMAGE_MODE -> states.singleImage.scrollToPage(index)
        // The grid pager is scrolled by page, 4 items to a page, using index / 4, so item
        // 5 gives page 1.
        ItemSelectionViewMode.MULTI_IMAGE_MODE -> states.gridPagerState.scrollToPage(index / 4)
    }
}
