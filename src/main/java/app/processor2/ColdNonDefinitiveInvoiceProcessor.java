/*
 * Sends one cold non-definitive invoice with a single priced operation and records the result
 * locally. loadInput lets the base loader prepare drataNoData and then adds the stored signature
 * image as Base64. validateResult rejects an answer that has no invoice number, saves and strips
 * the print image, and stores the invoice's server id under its code. On any failure it clears
 * response, so createResultIntent returns null. Otherwise that method returns the priced invoice
 * with every status.
 */
package app.processor2;

import app.model2.SalesResponse;
import app.model2.SalesDocument;
import app.model2.NonDefinitiveInvoice;
import app.inventory2.BitmapFileStore;
import app.valdevel.ColdNonDefinitiveInvoiceModule;
import app.network.ApiRequest.ApiOperation;
import app.sales.ServiceLocator;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.ColdNonDefinitiveInvoice;
import com.sg.norsalor.processor.model.ColdNonDefinitiveInvoiceResponseResult;
import com.sg.norsalor.processor.model.ProductDrataNo;
import com.sg.norsalor.processor.model.DrataNoResponseResult;

import java.io.File;

public class ColdNonDefinitiveInvoiceProcessor extends DrataNoProcessor {
    /**
     * Set from the server's answer in validateResult and read by createResultIntent; it stays null
     * if validation never reached the conversion.
     */
    private NonDefinitiveInvoice invoice = null;

    public ColdNonDefinitiveInvoiceProcessor(Context context, Intent intent) {
        super(context, intent, "COLD_NON_DEFINITIVE_INVOICE_DATA", "PRICED_COLD_NON_DEFINITIVE_INVOICE_RESULT");
        statusService = ServiceLocator.getColdNonDefinitiveInvoiceService();
        fileNameService = new ColdNonDefinitiveInvoiceModule();
    }

    @Override
    public ApiOperation getRequestType() {
        // There is no send mode here, so every send uses the same priced operation.
        return ApiOperation.PricedColdNonDefinitiveInvoice;
    }

    @Override
    public ProductDrataNo createDrataNo() {
        return new ColdNonDefinitiveInvoice();
    }

    @Override
    public boolean validateResult(DrataNoResponseResult response) throws BusinessException {
        invoice = (NonDefinitiveInvoice) response.getDrataNo().toData();
        // An answer without an invoice number is refused before anything is saved; clearing
        // response makes createResultIntent return null.
        if (invoice.getNumber() == null) {
            this.response = null;
            throw new BusinessException(2131889195);
        }
        // The converted record and the response share the image: both are set to null so that
        // neither carries it onward.
        SalesResponse record = response.toData();
        // the print image is saved locally and dropped from the response
        if (record.getData() != null) {
            saveImage(record.getData());
            response.setPrintImage(null);
            record.setData(null);
        }
        try {
            // The invoice's server id is stored under its code; if that fails, the response is
            // cleared and the error is passed on.
            statusService.setClientCode(invoice.getCode(), invoice.getId());
            return true;
        } catch (BusinessException e) {
            this.response = null;
            throw e;
        }
    }

    @Override
    public Class<? extends DrataNoResponseResult> getResultClass() {
        return ColdNonDefinitiveInvoiceResponseResult.class;
    }

    @Override
    public Intent createResultIntent() {
        // Null after a failed validation, since both failure paths clear response.
        if (response == null) {
            return null;
        }
        SalesResponse result = response.toData();
        // The priced invoice goes back with every status: the editor stores it as sent, and its assignment's status follows.
        result.setProductSalesData(invoice);
        Intent intent = new Intent();
        intent.putExtra(resultKey, result);
        return intent;
    }

    @Override
    public SalesDocument loadInput() {
        // The base loader prepares drataNoData, and its return value is not used here.
        super.loadInput();
        // The signature is looked for as the invoice code plus ".png" in the app's files
        // directory; when it is present its bytes become a Base64 string in sign, and otherwise
        // sign is left as the base loader set it.
        if (new File(getContext().getFilesDir().getAbsolutePath(), drataNoData.getCode() + ".png").exists()) {
            drataNoData.setSign(Base64.encodeToString(BitmapFileStore.Companion.readImageBytes(getContext(), drataNoData.getCode()), Base64.DEFAULT));
        }

        return drataNoData;
    }

    @Override
    public String getProcessorName() {
        return "PlaceColdNonDefinitiveInvoiceProcessor";
    }
}
