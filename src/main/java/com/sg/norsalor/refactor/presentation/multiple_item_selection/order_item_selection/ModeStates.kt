/*
 * Holds the scroll positions of one lazy list and two pagers, and gives a Compose saver that
 * flattens them into eight plain values and rebuilds fresh state objects from them on restore, so
 * positions survive configuration changes and process recreation.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.saveable.listSaver

@OptIn(ExperimentalFoundationApi::class)
internal data class ModeStates(
    val listState: LazyListState,
    val singleImage: PagerState,
    val gridPagerState: PagerState
) {
    /**
     * Restore reads values by position and casts them, so the index of each value in save must
     * match the index read here, for example index 3 is the single-image pager's offset fraction.
     */
    companion object{
        // Saved as a flat list: list index/offset, then page, offset fraction and page count of each pager
        val saver = listSaver<ModeStates, Any?>(
            save = {
                listOf(
                    it.listState.firstVisibleItemIndex,
                    it.listState.firstVisibleItemScrollOffset,
                    it.singleImage.currentPage,
                    it.singleImage.currentPageOffsetFraction,
                    it.singleImage.pageCount,
                    it.gridPagerState.currentPage,
                    it.gridPagerState.currentPageOffsetFraction,
                    it.gridPagerState.pageCount
                )
            },
            restore = {
                ModeStates(
                    LazyListState(
                        firstVisibleItemIndex = it[0] as Int,
                        firstVisibleItemScrollOffset = it[1] as Int
                    ),
                    PagerState(
                        currentPage = it[2] as Int,
                        currentPageOffsetFraction =  it[3] as Float
                    ){
                        // The restored single-image pager reports the page count saved at index 4
                        // as a fixed number.
                        it[4] as Int
                    },
                    PagerState(
                        currentPage = it[5] as Int,
                        currentPageOffsetFraction =  it[6] as Float
                    ){
                        // The grid pager's page count likewise comes from index 7.
                        it[7] as Int
                    }
                )
            }
        )

    }
}
