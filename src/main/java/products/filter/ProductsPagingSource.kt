/*
 * Pages selected-product groups out of ProductsController for the Paging library. Each key is an
 * item offset, not a page index, and is passed as ProductsRequestData.offset. Only the first page
 * is widened by initialOffset, so later keys shift by that amount.
 */
package products.filter

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.model2.SelectedProductData2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProductsPagingSource(
    private val controller: ProductsController,
    private val requestData: ProductsRequestData,
    private val initialOffset: Int
) : PagingSource<Int, List<SelectedProductData2>>() {
    /**
     * Estimates a refresh offset from the page nearest the anchor: its prevKey plus pageSize, or
     * else its nextKey minus pageSize. For example, prevKey 20 with pageSize 20 gives 40.
     */
    override fun getRefreshKey(state: PagingState<Int, List<SelectedProductData2>>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(state.config.pageSize)
                ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(state.config.pageSize)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, List<SelectedProductData2>> {
        val pageNumber = params.key ?: 0
        // The initial offset only enlarges the first page
        val currentOffset = if (pageNumber == 0) initialOffset else 0
        return withContext(Dispatchers.IO) {
            try {
                val result = controller.loadSelectedProducts(
                    requestData.copy(
                        offset = pageNumber,
                        limit = params.loadSize + currentOffset
                    )
                )
                // A short result ends paging. Otherwise the next offset is the current offset plus
                // the full limit, so in the example above a full page of 20 gives nextKey 20.
                val nextKey =
                    if (result.size < params.loadSize + currentOffset) null else pageNumber + params.loadSize + currentOffset
                LoadResult.Page(
                    data = result,
                    prevKey = if (pageNumber == 0) null else (pageNumber - params.loadSize).coerceAtLeast(
                        0
                    ),
                    nextKey = nextKey
                )
            } catch (exception: Exception) {
                // Any exception from the controller becomes an error result instead of being
                // thrown out of load.
                LoadResult.Error(exception)
            }
        }
    }
}
