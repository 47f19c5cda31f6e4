package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import products.filter.ProductsRequestData

// Copies the request with the new filter text.
internal suspend fun itemNameUpdater(text: Any?, state: ProductsRequestData): ProductsRequestData =
        state.copy(filterText=text as String?)
