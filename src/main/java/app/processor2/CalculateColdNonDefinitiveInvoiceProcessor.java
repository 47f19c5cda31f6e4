/*
 * Plugs one document kind into the shared calculation flow of CalculateDrataNoProcessor. The
 * document travels in and out under the COLD_NON_DEFINITIVE_INVOICE_DATA extra, goes to the server
 * as a ColdNonDefinitiveInvoice model and is priced with the CalculateColdNonDefinitiveInvoice
 * operation.
 */
package app.processor2;

import app.network.ApiRequest;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.processor.model.ColdNonDefinitiveInvoice;

public class CalculateColdNonDefinitiveInvoiceProcessor extends CalculateDrataNoProcessor {

    public CalculateColdNonDefinitiveInvoiceProcessor(Context context, Intent intent) {
        super(context, intent, "COLD_NON_DEFINITIVE_INVOICE_DATA");
    }

    @Override
    public String getProcessorName() {
        return "calculateColdNonDefinitiveInvoice";
    }

    @Override
    public ApiRequest.ApiOperation getRequestType() {
        return ApiRequest.ApiOperation.CalculateColdNonDefinitiveInvoice;
    }

    @Override
    public com.sg.norsalor.processor.model.ProductDrataNo createDrataNo() {
        return new ColdNonDefinitiveInvoice();
    }

}
