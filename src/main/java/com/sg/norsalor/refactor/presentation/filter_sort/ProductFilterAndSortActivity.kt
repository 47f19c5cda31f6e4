package com.sg.norsalor.refactor.presentation.filter_sort

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import app.pricing.DisplayMode
import app.pricing.SortType
import com.sg.norsalor.ui.base.BaseActivity
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.lifecycle.withCreationCallback

/**
 * Filter and sort of the product list (filterSortScreen over FilterSortViewModel). The list's kind, its sort
 * choices and its current values come in as extras; the values picked go back as the result (RESULT_OK,
 * EXTRA_FILTER_AND_SORT) for the list's applyFilterSortValues.
 */
@AndroidEntryPoint(BaseActivity::class)
class ProductFilterAndSortActivity : Hilt_ProductFilterAndSortActivity() {

    private val viewModel by viewModels<FilterSortViewModel>(
        extrasProducer = {
            defaultViewModelCreationExtras.withCreationCallback<FilterAndSortViewModelFactory> { factory ->
                @Suppress("DEPRECATION", "UNCHECKED_CAST")
                factory.create(
                    intent.getSerializableExtra(EXTRA_DISPLAY_MODE) as DisplayMode,
                    intent.getSerializableExtra(EXTRA_FILTER_AND_SORT) as FilterAndSortState,
                    intent.getSerializableExtra(EXTRA_SORT_ITEMS) as List<SortType>
                )
            }
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            filterSortScreen(viewModel) { result ->
                setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_FILTER_AND_SORT, result))
                finish()
            }
        }
    }

    companion object {
        const val EXTRA_FILTER_AND_SORT = "FILTER_AND_SORT"
        private const val EXTRA_DISPLAY_MODE = "DISPLAY_MODE"
        private const val EXTRA_SORT_ITEMS = "SORT_ITEMS"

        @JvmStatic
        fun createIntent(context: Context, displayMode: DisplayMode, sortItems: List<SortType>,
                         current: FilterAndSortState): Intent =
            Intent(context, ProductFilterAndSortActivity::class.java)
                .putExtra(EXTRA_DISPLAY_MODE, displayMode)
                .putExtra(EXTRA_SORT_ITEMS, ArrayList(sortItems))
                .putExtra(EXTRA_FILTER_AND_SORT, current)
    }
}
