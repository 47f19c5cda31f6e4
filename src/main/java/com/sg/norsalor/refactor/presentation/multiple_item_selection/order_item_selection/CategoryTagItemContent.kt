/*
 * Renders an applied category tag as a removable chip in a lazy list item, and updates the
 * caller's sheet-visibility and selected-category states along two paths. Tapping the chip opens
 * the sheet and selects the entry in uiState.filteredCategories whose id matches this item's
 * category. Removing the chip hides the sheet, clears the selection, and only then calls
 * clearTagCategory with the tag.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.amount.input.RemovableChip
import app.model2.Attribute
import app.model2.Category3
import app.model2.ContactProfile

internal class CategoryTagItemContent(
    private val tag: Attribute,
    private val uiState: MultipleOrderItemSelectionUiState,
    private val showCategorySheet: MutableState<Boolean>,
    private val category: Category3,
    private val selectedCategory: MutableState<ContactProfile?>,
    private val clearTagCategory: (Attribute) -> Unit,
    ) {

    private fun selectCategory(
        uiState: MultipleOrderItemSelectionUiState,
        showCategorySheet: MutableState<Boolean>,
        category: Category3,
        selectedCategory: MutableState<ContactProfile?>,
        label: String) {
        setCategorySheetVisible(showCategorySheet, true)
        // first throws NoSuchElementException when no filtered category has a matching id. The
        // cast throws ClassCastException if any element checked before the match is not a
        // Category3.
        val found = uiState.filteredCategories.first { (it as Category3).id == category.id }
        writeSelectedCategory(selectedCategory, found)
    }

    private fun clearCategoryTag(
        clearTagCategory: (Attribute) -> Unit,
        tag: Attribute,
        showCategorySheet: MutableState<Boolean>,
        selectedCategory: MutableState<ContactProfile?>,
        label: String) {
        setCategorySheetVisible(showCategorySheet, false)
        writeSelectedCategory(selectedCategory, null)
        clearTagCategory(tag)
    }

    @Composable
    fun LazyItemScope.Content() {
        RemovableChip(
            label = tag.name,
            onCategorySelected = { selectCategory(uiState, showCategorySheet, category, selectedCategory, it) },
            onDeselect = { clearCategoryTag(clearTagCategory, tag, showCategorySheet, selectedCategory, it) },
        )
    }
}
