package app.sales.sync

import app.sales.result.UploadState
import com.sg.norsalor.processor.model.OrderResponseResult
import com.sg.norsalor.processor.model.ProductDrataNo

interface DrataNoSyncService {

    /**
     * A null result means no document came back, so callers must handle that case.
     */
    suspend fun sendDrataNo(productDrataNo: ProductDrataNo): ProductDrataNo?

    suspend fun submitOrder(
        productDrataNo: ProductDrataNo,
        callThroughCoa: Boolean,
        coaAuthenticationToken: String,
        suppressWarnings: Boolean,
        coaSuppressWarnings: Boolean,
        suppressCapacityCheckWarnings: Boolean
    ): OrderResponseResult?

    suspend fun updateSyncState(guid: String?, newState: UploadState)

}
