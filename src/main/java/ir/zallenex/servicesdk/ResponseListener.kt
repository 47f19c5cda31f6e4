package ir.zallenex.servicesdk

import ir.zallenex.servicesdk.model.base.BaseInterface
import ir.zallenex.servicesdk.model.base.MapirError
import ir.zallenex.servicesdk.model.base.MapirResponse

/**
 * Listen to server response and checks errors
 */
interface ResponseListener<T : MapirResponse> :
    BaseInterface {
    /**
     * Receives a parsed response of the type this listener was declared for.
     */
    fun onSuccess(response: T)
    /**
     * Receives the status-derived error.
     */
    fun onError(error: MapirError)
}
