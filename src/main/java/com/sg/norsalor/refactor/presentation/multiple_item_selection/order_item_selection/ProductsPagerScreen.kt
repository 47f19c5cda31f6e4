/*
 * Shows a main item and its related items, taken from getSelfAndRelated(), as a horizontal pager
 * with a dot indicator. ProductsListPager is used when the item sits in a lazy list, and
 * ProductsPager when it sits in an outer pager. Each keeps its own inner PagerState and scrolls it
 * back to page 0 when its outer container signals a reset.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import app.amount.input.getLocalWindowInfo
import app.amount.input.PagerIndicator
import app.amount.input.isLandscape
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ProductsListPager(
    mainItem: MultipleProductItemSelectionUiModel,
    itemIndex: Int,
    productsListState: LazyListState,
    content: @Composable (item: MultipleProductItemSelectionUiModel) -> Unit
) {
    // Remembered without keys, so it keeps the first productsListState and itemIndex;
    // derivedStateOf only notifies readers when the Boolean result flips.
    val listScrolledAway = remember {
        derivedStateOf {
            isListScrolledAway(
                productsListState = productsListState,
                index = itemIndex
            )
        }
    }

    // The size is captured once, and the pager reads it through the lambda; the same list indexes
    // pages below, so every page index is in range.
    val pageCount = mainItem.getSelfAndRelated().size

    val pagerState = rememberPagerState(
        pageCount = { pageCount }
    )

    val isLandscape = getLocalWindowInfo().current.isLandscape()

    // Runs on first composition and again on each orientation change, sending the pager back to
    // the main item.
    LaunchedEffect(key1 = isLandscape) {
        pagerState.scrollToPage(0)
    }

    // Return to the main item once its row is no longer the first visible one
    LaunchedEffect(key1 = listScrolledAway.value) {
        // The effect also runs with false on first composition, which does nothing. For example,
        // with itemIndex 3, once firstVisibleItemIndex reaches 5 the value becomes true and the
        // pager resets.
        if (listScrolledAway.value) {
            pagerState.scrollToPage(0)
        }
    }

    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        HorizontalPager(state = pagerState) { page ->
            content(mainItem.getSelfAndRelated()[page])
        }

        // A single item gets no indicator.
        if (pageCount > 1) {
            PagerIndicator(
                pagerState = pagerState,
                spacing = 10.dp,
                activeColor = MaterialTheme.colorScheme.primary,
                inactiveColor = MaterialTheme.colorScheme.outline
            )
        }
    }
}

private fun isListScrolledAway(productsListState: LazyListState, index: Int): Boolean {
    // True whenever the first visible index is anything other than index, above or below.
    return productsListState.firstVisibleItemIndex < index || productsListState.firstVisibleItemIndex > index
}

@Composable
fun ProductsPager(
    mainItem: MultipleProductItemSelectionUiModel,
    itemIndex: Int,
    productsPagerState: PagerState,
    content: @Composable (item: MultipleProductItemSelectionUiModel) -> Unit
) {
    val onCurrentPage = remember {
        derivedStateOf {
            isOnCurrentPage(productsPagerState = productsPagerState, index = itemIndex)
        }
    }

    val pageCount = mainItem.getSelfAndRelated().size

    val pagerState = rememberPagerState(
        pageCount = { pageCount }
    )

    // Unlike the list variant, this resets when the item becomes the outer current page. For
    // example, when the outer pager moves from page 2 to page 4 and itemIndex is 4, this pager
    // returns to page 0.
    LaunchedEffect(key1 = onCurrentPage.value) {
        if (onCurrentPage.value) {
            pagerState.scrollToPage(0)
        }
    }

    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // weight(1f) gives the pager the column's remaining height, so the indicator keeps room
        // below it.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.weight(1f)
        ) { page ->
            val item = mainItem.getSelfAndRelated()[page]
            content(item)
        }
        if (pageCount > 1) {
            PagerIndicator(
                pagerState = pagerState,
                spacing = 10.dp,
                activeColor = MaterialTheme.colorScheme.primary,
                inactiveColor = MaterialTheme.colorScheme.outline
            )
        }
    }
}

private fun isOnCurrentPage(productsPagerState: PagerState, index: Int): Boolean {
    return productsPagerState.currentPage == index
}
