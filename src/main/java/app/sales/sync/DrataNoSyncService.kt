/*
 * Declares the document sync calls: sendDrataNo and submitOrder send a ProductDrataNo, and
 * updateSyncState records an UploadState against a guid.
 */
package app.sales.sync

import app.sales.result.UploadState
import com.sg.norsalor.processor.model.OrderResponseResult
import com.sg.norsalor.processor.model.ProductDrataNo

interface DrataNoSyncService {

    /**
     * A response without a document fails in the implementation; no null comes back.
     */
    suspend fun sendDrataNo(productDrataNo: ProductDrataNo): ProductDrataNo

    /**
     * The four Boolean flags share a type, so passing them positionally can swap them without a
     * compile error.
     */
    suspend fun submitOrder(
        productDrataNo: ProductDrataNo,
        callThroughCoa: Boolean,
        coaAuthenticationToken: String,
        suppressWarnings: Boolean,
        coaSuppressWarnings: Boolean,
        suppressCapacityCheckWarnings: Boolean
    ): OrderResponseResult

    suspend fun updateSyncState(guid: String?, newState: UploadState)

}
