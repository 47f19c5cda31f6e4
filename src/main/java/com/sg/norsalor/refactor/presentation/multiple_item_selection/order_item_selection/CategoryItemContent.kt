/*
 * Renders one category as a selectable chip inside a lazy list item. Selecting it opens the
 * category sheet and stores this category in the shared selected-category state. Both values are
 * MutableStates supplied by the caller, so whatever hosts the sheet reads the same state this chip
 * writes.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.amount.input.SelectableChip
import app.model2.Category3
import app.model2.ContactProfile

internal class CategoryItemContent(
    private val category: Category3,
    private val showCategorySheet: MutableState<Boolean>,
    private val selectedCategory: MutableState<ContactProfile?>,
){
    private fun selectCategory(
        category: Category3,
        showCategorySheet: MutableState<Boolean>,
        selectedCategory: MutableState<ContactProfile?>,
        label: String) {
        setCategorySheetVisible(showCategorySheet, true)
        writeSelectedCategory(selectedCategory, category)
    }

    @Composable
    fun LazyItemScope.Content() {
        SelectableChip(
            label = category.name,
            onSelect = { selectCategory(category, showCategorySheet, selectedCategory, it) },
        )
    }
}
