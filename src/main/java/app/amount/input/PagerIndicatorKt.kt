/*
 * Draws a row or column of page dots that follows a PagerState: one dot per page, with the current
 * page in the active colour and full size and the others shrunk by their distance from it.
 * PagerIndicator sizes the list to show a window of visibleCount dots. It disables user scrolling
 * and, whenever the current page changes, animates the list to centre that dot. visibleItemCount
 * supplies a default window size from the screen width, and addIndicatorItems emits the dots and
 * decides each dot's scale and colour.
 */
package app.amount.input

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.floor

@Composable
fun PagerIndicator(
	modifier: Modifier = Modifier,
	pagerState: PagerState,
	visibleCount: Int? = null,
	itemSize: Dp = 16.dp,
	shape: Shape = CircleShape,
	spacing: Dp = 8.dp,
	activeColor: Color = MaterialTheme.colorScheme.primary,
	inactiveColor: Color = MaterialTheme.colorScheme.onSurfaceVariant,
	orientation: Orientation = Orientation.Horizontal,
	onPageClick: ((index: Int) -> Unit)? = null,
) {
	val listState = rememberLazyListState()
	// Without a visibleCount, the window size is worked out from the screen width; see
	// visibleItemCount.
	val finalVisibleCount = visibleCount ?: visibleItemCount(itemSize = itemSize, spacing = spacing)
	// Window length along the main axis: with 5 items of 16dp and 8dp spacing, 5*16 + 4*8 = 112dp.
	val indicatorSize = (itemSize * finalVisibleCount) + (spacing * (finalVisibleCount - 1))

	val itemSizePx = with(LocalDensity.current) { itemSize.toPx() }

	// derivedStateOf turns the effect below and the dots' styling over only when the page index
	// changes.
	val currentItem by remember {
		derivedStateOf {
			pagerState.currentPage
		}
	}
	val pageCount = pagerState.pageCount

	// Reads the viewport size at the moment the page changes, so the offset matches the list's
	// current layout.
	LaunchedEffect(currentItem) {
		val viewport = listState.layoutInfo.viewportSize
		// Offset that centres the current item within the viewport
		val offset =
			if (currentItem == 0) {
				0
			} else {
				// A negative offset places the item past the viewport start: a 16px item in a
				// 112px viewport gives 8 - 56 = -48, so the item spans 48 to 64px with its centre
				// at 56px.
				if (orientation == Orientation.Horizontal) {
					(itemSizePx / 2 - viewport.width / 2).toInt()
				} else {
					(itemSizePx / 2 - viewport.height / 2).toInt()
				}
			}

		listState.animateScrollToItem(currentItem, offset)
	}

	Box(
		modifier = modifier.fillMaxWidth(),
		contentAlignment = Alignment.Center,
	) {
		if (orientation == Orientation.Horizontal) {
			// widthIn caps the row at the window length; the max bound only caps it, so fewer
			// pages give a shorter row, centred by the Box.
			LazyRow(
				modifier = Modifier.widthIn(min = 0.dp, max = indicatorSize),
				state = listState,
				contentPadding = PaddingValues(vertical = spacing),
				horizontalArrangement = Arrangement.spacedBy(spacing),
				userScrollEnabled = false,
			) {
				addIndicatorItems(
					pageCount = pageCount,
					currentItem = currentItem,
					visibleCount = finalVisibleCount,
					shape = shape,
					activeColor = activeColor,
					inactiveColor = inactiveColor,
					itemSize = itemSize,
					onPageClick = onPageClick,
				)
			}
		} else {
			LazyColumn(
				modifier = Modifier.heightIn(min = 0.dp, max = indicatorSize),
				state = listState,
				contentPadding = PaddingValues(horizontal = spacing),
				verticalArrangement = Arrangement.spacedBy(spacing),
				userScrollEnabled = false,
			) {
				addIndicatorItems(
					pageCount = pageCount,
					currentItem = currentItem,
					visibleCount = finalVisibleCount,
					shape = shape,
					activeColor = activeColor,
					inactiveColor = inactiveColor,
					itemSize = itemSize,
					onPageClick = onPageClick,
				)
			}
		}
	}
}

@Composable
private fun visibleItemCount(itemSize: Dp, spacing: Dp): Int {
	val screenWidthPx = with(LocalDensity.current) { LocalConfiguration.current.screenWidthDp.dp.toPx() }
	val itemSizePx = with(LocalDensity.current) { (itemSize + spacing).toPx() }

	// Uses a quarter of the screen width: on a 360dp screen with 16dp items and 8dp spacing, 90 /
	// 24 = 3.75, which floors to 3 dots.
	return floor(screenWidthPx / 4 / itemSizePx).toInt()
}

private fun LazyListScope.addIndicatorItems(
	pageCount: Int,
	currentItem: Int,
	visibleCount: Int,
	shape: Shape,
	activeColor: Color,
	inactiveColor: Color,
	itemSize: Dp,
	onPageClick: ((index: Int) -> Unit)? = null,
) {
	items(count = pageCount) { idx ->
		val half = visibleCount / 2
		val selected = idx == currentItem
		// With visibleCount 5, half is 2; for current page 1, dots from index 4 on are shrunk.
		val closeToStart = currentItem < half && idx >= visibleCount - 1
		// With 10 pages, half 2 and current page 4, this holds for indices 6 to 8. Index 9 fails
		// the upper bound and keeps the 0.8 scale.
		val closeToEnd = currentItem >= half &&
			idx >= currentItem + half &&
			idx < pageCount - half + 1
		val middle = closeToStart || closeToEnd
		// In the same case, indices 0 to 2 lie at or behind the window's trailing half and are
		// shrunk.
		val peripheral = (idx <= currentItem - half) && currentItem > half && idx < pageCount - visibleCount + 1

		Box(
			modifier = Modifier
				.graphicsLayer {
					// Items towards the edges of the visible window are drawn smaller
					val scale =
						when {
							selected -> 1f
							middle || peripheral -> 0.5f
							else -> 0.8f
						}

					// The graphicsLayer scale changes only the drawing, so every dot still takes
					// up itemSize in the layout and the spacing stays even.
					this.scaleX = scale
					this.scaleY = scale
				}
				.clip(shape = shape)
				.size(itemSize)
				.background(
					color = if (selected) activeColor else inactiveColor,
					shape = shape,
				)
				.then(
					if (onPageClick != null) {
						// The click handler is attached only when a callback is given, so dots
						// stay inert otherwise.
						Modifier.clickable { onPageClick(idx) }
					} else {
						Modifier
					},
				),
		)
	}
}
