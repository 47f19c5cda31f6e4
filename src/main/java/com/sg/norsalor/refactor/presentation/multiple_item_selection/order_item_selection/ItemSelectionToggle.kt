/*
 * Adds or removes the current user's favorite record for a product through the view model's DAO,
 * depending on the favorite flag.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import app.entity.FavoriteProductEntity
import app.model2.Product2
import app.util.UserSession

internal suspend fun itemSelectionToggle(favorite: Boolean, presenter: MultipleItemSelectionViewModel,
        product: Product2) {
    val currentUserId = UserSession.getInstance().currentUserId
    // Both branches need a non-null product.id, because !! throws otherwise.
    if (favorite) {
        presenter.favoriteProductDao.insertFavoriteProduct(
                FavoriteProductEntity(userId = currentUserId, productId = product.id!!))
    }
    else {
        presenter.favoriteProductDao.deleteFavoriteProduct(currentUserId,
                product.id!!)
    }
}
