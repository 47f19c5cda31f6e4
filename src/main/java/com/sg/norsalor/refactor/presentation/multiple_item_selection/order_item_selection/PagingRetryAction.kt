/*
 * Wraps paging.retry() as a plain function object, so it can be passed wherever a () -> Unit is
 * expected.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import androidx.paging.compose.LazyPagingItems

internal class PagingRetryAction(
    private val paging: LazyPagingItems<MultipleProductItemSelectionUiModel>,
) : () -> Unit {
    override fun invoke() {
        paging.retry()
    }
}
