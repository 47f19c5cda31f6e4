package app.hilt.fragment

import dagger.assisted.AssistedFactory

/**
 * Assisted injection helper for [RespiteViewModel].
 */
@AssistedFactory
interface RespiteViewModelFactory {
    /**
     * orderId is passed at creation time instead of coming from the Hilt graph.
     */
    fun create(orderId: Long): RespiteViewModel
}
