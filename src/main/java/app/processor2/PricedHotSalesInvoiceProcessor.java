/*
 * Sends a priced hot sales invoice through the DrataNoProcessor flow, supplying its intent keys,
 * status service, file naming helper, request type and result classes. loadInput adds a stored
 * picture of the document as Base64 text. validateResult saves any print image and, for an
 * accepted result, links the server id to the local guid. createResultIntent returns the response,
 * with the invoice added for status 2.
 */
package app.processor2;

import app.inventory2.BitmapFileStore;
import app.model2.ListContainer;
import app.model2.SalesDocument;
import app.model2.SalesResponse;
import app.network.ApiRequest.ApiOperation;
import app.sales.ServiceLocator;
import dratano.items.HotSalesInvoiceConfig;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.sg.norsalor.processor.model.HotSalesInvoice;
import com.sg.norsalor.processor.model.HotSalesInvoiceResponseResult;
import com.sg.norsalor.processor.model.ProductDrataNo;
import com.sg.norsalor.processor.model.DrataNoResponseResult;

import java.io.File;
import com.sg.norsalor.business.exception.BusinessException;

public class PricedHotSalesInvoiceProcessor extends DrataNoProcessor {

    private ListContainer hotSalesInvoice = null;

    public PricedHotSalesInvoiceProcessor(Context context, Intent intent) {
        super(context, intent, "HOT_SALES_INVOICE_DATA", "PRICED_HOT_SALES_INVOICE_RESULT");
        statusService = ServiceLocator.getSaleServiceLegacy();
        fileNameService = new HotSalesInvoiceConfig();
    }

    @Override
    public Class<? extends DrataNoResponseResult> getResultClass() {
        return HotSalesInvoiceResponseResult.class;
    }

    @Override
    public ProductDrataNo createDrataNo() {
        return new HotSalesInvoice();
    }

    @Override
    public boolean validateResult(DrataNoResponseResult response) throws BusinessException {
        // The document id assigned by the server is linked to the local guid, and the invoice marked
        // sent ("2"), only when the server accepts it (status 0 or 2); a failed send gets its
        // sending type back and is reported as failed.
        hotSalesInvoice = (ListContainer) response.getDrataNo().toData();
        SalesResponse responseWrapper = response.toData();

        // The print image is saved before the status check, so a rejected send still writes its
        // file.
        if (responseWrapper.getData() != null) {
            saveImage(responseWrapper.getData());

            response.setPrintImage(null);
            responseWrapper.setData(null);
        }

        if (response.getStatus() != 0 && response.getStatus() != 2) {
            onServerError(response.getErrorMessage());
            return false;
        }

        // The server id is linked to the local guid before the record is marked sent.
        statusService.setClientCode(hotSalesInvoice.getGuid(), hotSalesInvoice.getId());
        statusService.setClientNames(hotSalesInvoice.getGuid(), "SENDING_SALES_DOC_TYPE", "2");

        return true;
    }

    @Override
    public Intent createResultIntent() {
        // Returns null when no response has been received.
        if (response == null)
            return null;

        SalesResponse data = response.toData();

        // The invoice data is added only for status 2.
        if (response.getStatus() == 2)
            data.setProductSalesData(hotSalesInvoice);

        Intent intent = new Intent();
        intent.putExtra(resultKey, data);

        return intent;
    }

    @Override
    public String getProcessorName() {
        return "PricedHotSalesInvoiceProcessor";
    }

    @Override
    public ApiOperation getRequestType() {
        return ApiOperation.PricedHotSalesInvoice;
    }

    @Override
    public SalesDocument loadInput() {
        super.loadInput();
        // Attach the stored picture of the document, if one was saved
        File file = new File(getContext().getFilesDir().getAbsolutePath(), drataNoData.getGuid() + ".png");
        // The picture is read only when "<guid>.png" exists in the app's files directory;
        // Base64.DEFAULT output includes line breaks.
        if (file.exists()) {
            byte[] imageByte = BitmapFileStore.Companion.readImageBytes(getContext(), drataNoData.getGuid());
            String base64Image = Base64.encodeToString(imageByte, Base64.DEFAULT);
            drataNoData.setSign(base64Image);
        }
        return drataNoData;
    }
}
