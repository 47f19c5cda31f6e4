package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import androidx.compose.runtime.MutableState
import app.model2.ContactProfile

// The item selection's category row and sheet keep their state in the caller's MutableStates; these read and write it.

internal fun setCategorySheetVisible(showCategorySheet: MutableState<Boolean>, visible: Boolean) {
    showCategorySheet.value = visible
}

internal fun writeSelectedCategory(selectedCategory: MutableState<ContactProfile?>, category: ContactProfile?) {
    selectedCategory.value = category
}

internal fun isDetailsSheetVisible(showCategoriesRow: MutableState<Boolean>) = showCategoriesRow.value

internal fun writeCategoriesRowVisible(showCategoriesRow: MutableState<Boolean>, visible: Boolean) {
    showCategoriesRow.value = visible
}
