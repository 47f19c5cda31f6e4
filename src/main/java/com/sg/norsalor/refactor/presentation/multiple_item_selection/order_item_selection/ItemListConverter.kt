/*
 * Turns a list of selection items into one UI model: the first item becomes the head, and each
 * remaining item becomes a child model built with no children of its own.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import app.entity.FavoriteProductEntity
import app.model4.MultipleProductSelectionData

internal suspend fun itemListConverter(
        presenter: MultipleItemSelectionViewModel,
        favorites: List<FavoriteProductEntity>?,
        items: List<MultipleProductSelectionData>): MultipleProductItemSelectionUiModel {
    // An empty list makes first() throw.
    val firstItem = items.first()
    val restItems = items.drop(1)
    val restModels = restItems.map {
        presenter.buildUiModel(it, favorites.orEmpty(), emptyList())
    }
    return presenter.buildUiModel(firstItem, favorites.orEmpty(), restModels)
}
