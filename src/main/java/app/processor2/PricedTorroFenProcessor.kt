/*
 * Prices a sales document through DrataNoProcessor using the PlaceTorroFen operation, with
 * responses parsed as TorroFenResponseResult. validateResult converts the returned document into
 * resultDrataNoData. createResultIntent then attaches it to the converted response under
 * resultKey, one of the two keys passed to the base constructor.
 */
package app.processor2

import android.content.Context
import android.content.Intent
import app.model2.Customer3
import app.model2.SalesDocument
import app.model2.SelectedSaleDocument
import app.network.ApiRequest
import com.sg.norsalor.processor.model.TorroFenResponseResult
import com.sg.norsalor.processor.model.ModifiedSaleDoc
import com.sg.norsalor.processor.model.ProductDrataNo
import com.sg.norsalor.processor.model.DrataNoResponseResult

class PricedTorroFenProcessor(context: Context?, requestIntent: Intent?) :
    DrataNoProcessor(
        context,
        requestIntent,
        "HOT_SALES_INVOICE_DATA",
        "PRICED_MODIFIED_SALES_INVOICE_RESULT"
    ) {
    private val processorName: String = "PricedTorroFenProcessor"
    private lateinit var resultDrataNoData: SelectedSaleDocument

    override fun validateResult(responseData: DrataNoResponseResult?): Boolean {
        // `responseData!!` throws when no response data arrives. The cast requires the converted
        // document to be a SelectedSaleDocument.
        resultDrataNoData = responseData!!.getDrataNo().toData() as SelectedSaleDocument
        return true
    }

    /**
     * Must run after validateResult, because resultDrataNoData is lateinit and reading it earlier
     * throws.
     */
    override fun createResultIntent(): Intent? {
        // Without a stored response there is no result intent.
        val responseResult = response ?: return null
        val data = responseResult.toData()
        data.setProductSalesData(resultDrataNoData)
        val result = Intent()
        result.putExtra(resultKey, data)
        return result
    }

    override fun getProcessorName(): String = processorName
    override fun loadInput(): SalesDocument = drataNoData
    override fun onServerError(errorMessage: String?) {
        showError(errorMessage, true)
    }

    override fun getRequestType(): ApiRequest.ApiOperation = ApiRequest.ApiOperation.PlaceTorroFen
    override fun getResultClass(): Class<out DrataNoResponseResult> {
        return TorroFenResponseResult::class.java
    }

    /**
     * Each call yields a new, empty ModifiedSaleDoc.
     */
    override fun createDrataNo(): ProductDrataNo = ModifiedSaleDoc()
}
