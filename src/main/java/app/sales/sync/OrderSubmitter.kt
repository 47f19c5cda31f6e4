/*
 * Sends orders to the server through the injected DrataNoSyncService and reports progress as cold
 * flows of Resource2 values, so nothing runs until a caller collects. submitOrder turns OrderData
 * into an Order, attaches the tour id and emits the returned document. sendPreparedOrder marks the
 * prepared order as SENDING and submits it with the caller's flags. It then compares the returned
 * items with the original ones, logs any mismatch and saves any report bytes to a file. Finally it
 * maps the numeric result status to a Success or ErrorWithExtraData and stores status data through
 * the order service. In both flows any thrown exception is caught and emitted as a Failure.
 */
package app.sales.sync

import app.logging.XmlLogger
import app.model2.OrderData
import app.model2.SalesResponse
import app.sales.ServiceLocator
import app.sales.result.Resource2
import app.sales.result.UploadState
import app.ui.helpers.AppUtils
import app.util.UserRoles
import com.sg.norsalor.cl.http.exception.AccessDeniedException
import com.sg.norsalor.cl.http.exception.ServerBizException
import com.sg.norsalor.processor.model.Order
import com.sg.norsalor.processor.model.ProductDrataNo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import printing.image.PrintImageUtils

class OrderSubmitter(private val dataAccess: DrataNoSyncService) {

    /**
     * Writes the report returned in the response to a file named after the order.
     *
     * [docGuid] is the document guid that has been sent
     * [serverReport] report file in byte array form (extracted from response)
     */

    private fun writeReportFile(
        serverReport: ByteArray,
        docGuid: String
    ) {
        // The name is "Order-" plus the guid plus the extension of the current print output
        // format, so guid G with extension E gives "Order-GE".
        AppUtils.saveReportFile(
            serverReport, "Order-" +
                "$docGuid${PrintImageUtils.getOutputFormat().fileNameExtension}"
        )
    }

    /**
     * Emits a single Failure if the role check fails; otherwise it emits Loading and then either
     * Success or, through the catch, Failure.
     */
    fun submitOrder(
        tourServerId: Long?,
        data: OrderData
    ): Flow<Resource2<ProductDrataNo>> {
        return flow {
            // Check for user role "Visitor"
            if (!UserRoles.isVisitor()) {
                // The numeric argument is passed through unchanged, and return@flow ends the flow
                // so no Loading follows the failure.
                emit(Resource2.Failure(AccessDeniedException(2131886134)))
                return@flow
            }
            emit(Resource2.Loading)
            val order = Order()
            order.fromData(data)
            // Both null and -1 mean no tour, so the order keeps whatever tourId fromData gave it.
            if (tourServerId != null && tourServerId != -1L) {
                order.tourId = tourServerId
            }
            // If sending throws, Loading has already been emitted and the catch below adds a
            // Failure.
            val doc = dataAccess.sendDrataNo(order)
            emit(Resource2.Success(doc))
        }.catch { e -> emit(Resource2.Failure(e as Exception)) }
    }

    fun sendPreparedOrder(
        callTroughCoa: Boolean,
        coaAuthenticationToken: String,
        skipValidation: Boolean,
        printReport: Boolean,
        forceUpdate: Boolean,
        preparedOrderData: OrderData,
        // compared item by item with the server's response
        originalDrataNoData: OrderData
    ): Flow<Resource2<SalesResponse>> {
        return flow {
            val saleService = ServiceLocator.getOrderBiz()
            emit(Resource2.Loading)
            // The SENDING state is written before the request, so it is already stored if the
            // submission throws.
            dataAccess.updateSyncState(preparedOrderData.guid, UploadState.SENDING)
            val doc = Order()
            doc.fromData(preparedOrderData)
            val result = dataAccess.submitOrder(
                doc,
                callTroughCoa,
                coaAuthenticationToken,
                skipValidation, printReport, forceUpdate
            )

            // If toData returns something other than OrderData, the cast throws and the catch
            // turns it into a Failure.
            val resultDrataNoData = result
                .drataNo.toData() as OrderData
            val originalItems = originalDrataNoData.getDrataNoItems()
            // Items are matched by position only, and response items past the original list's size
            // are never examined. For example, original [A qty 2, B qty 1] against response [A qty
            // 3] gives (A, A') because the quantity differs and (B, null) because index 1 is
            // missing.
            val difference =
                originalItems
                    .mapIndexed { i, sourceItem ->
                        val respItem = resultDrataNoData.getDrataNoItems().getOrNull(i)
                        if (sourceItem.name == respItem?.name) {
                            val sourceServerId = sourceItem.productUnit?.product?.srvPk
                            val respId = respItem?.productUnit?.product?.srvPk
                            if (sourceServerId != respId ||
                                sourceItem.serverId != respItem?.serverId ||
                                sourceItem.quantity != respItem?.quantity
                            ) {
                                Pair(sourceItem, respItem)
                            } else {
                                null
                            }
                        } else {
                            // names differ or the server returned no item at this index
                            Pair(sourceItem, respItem)
                        }
                    }.filterNotNull()
            // This is null when every item matched, otherwise the product names of mismatched
            // items joined by newlines. It becomes the message of either Success emission.
            val lines: String? = difference.ifEmpty {
                null
            }?.joinToString("\n") { it.first.productUnit.product.name ?: "" }

            // The mismatch only goes to the log and never changes which result is emitted.
            if (difference.isNotEmpty()) {
                XmlLogger.getInstance()
                    .logInfo(
                        difference.joinToString("\n") { e ->
                            val resItem = e.first

                            val resName = resItem.name
                            val resServerId = e.first.serverId
                            val resProductId = resItem.productUnit?.product?.srvPk
                            val resQty = resItem.quantity

                            val srcItem = e.second
                            val srcName = srcItem?.name
                            val srcServerId = srcItem?.serverId
                            val srcProductId = srcItem?.productUnit?.product?.srvPk
                            val srcQty = srcItem?.quantity

                            "Local item: Name: $resName srvPK: $resServerId Product: $resProductId Quantity: $resQty" +
                                "Server " +
                                "item: Name: $srcName - srvPK: $srcServerId - Product: $srcProductId - Quantity: " + "$srcQty"
                        },
                        null
                    )
            }
            val salesResponse = result.toData()
            val fileData = salesResponse.data
            // After the report is written, the bytes are cleared from both result.printImage and
            // salesResponse.data, so the emitted response carries no file data.
            if (fileData != null) {
                writeReportFile(
                    fileData,
                    preparedOrderData.guid
                )
                result.printImage = null
                salesResponse.data = null
            }
            // The server's order data is attached only for COA calls or status 2.
            if (callTroughCoa || result.status == 2) {
                salesResponse.productSalesData = resultDrataNoData
            }
            // Status 0 stores the client code and succeeds, status 2 succeeds, and statuses 3 and
            // 4 store the status back and fail with the server's message. Any other status fails
            // with an empty exception; every outcome still carries salesResponse.
            if (result.status != 0) {
                when (result.status) {
                    2 -> {
                        emit(Resource2.Success(salesResponse, message = lines))
                    }
                    4,
                    3,
                    -> {
                        // For statuses 3 and 4, the prepared order's status (lookup type and code)
                        // is stored back under its guid, replacing the SENDING state.
                        saleService.setClientNames(
                            preparedOrderData.guid,
                            preparedOrderData.status.code,
                            preparedOrderData.status.sortKey,
                        )

                        emit(
                            Resource2.ErrorWithExtraData(
                                Exception(
                                    result.getErrorMessage()
                                ),
                                salesResponse
                            )
                        )
                    }

                    else -> {
                        // No message is available for unlisted statuses, so the exception is
                        // created empty.
                        emit(
                            Resource2.ErrorWithExtraData(
                                Exception(),
                                salesResponse
                            )
                        )
                    }
                }
            } else {
                // Only on status 0 is the server key taken from the server's document and stored
                // under the server document's guid.
                saleService.setClientCode(resultDrataNoData.guid, resultDrataNoData.id)
                emit(Resource2.Success(salesResponse, message = lines))
            }
        }.catch { e ->
            if (e is ServerBizException) {
                // A server business exception also stores the prepared order's status back, the
                // same as statuses 3 and 4.
                ServiceLocator.getOrderBiz().setClientNames(
                    preparedOrderData.guid,
                    preparedOrderData.status
                        .code,
                    preparedOrderData.status
                        .sortKey,
                )
            }
            // Loading may already have been emitted before this Failure, depending on where the
            // exception was thrown.
            emit(Resource2.Failure(e as Exception))
        }
    }
}
