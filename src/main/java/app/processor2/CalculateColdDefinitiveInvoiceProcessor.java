/*
 * Plugs one document kind into the shared calculation flow of CalculateDrataNoProcessor. The
 * document travels in and out under the COLD_DEFINITIVE_INVOICE_DATA extra, goes to the server as
 * a ColdDefinitiveInvoice model and is priced with the CalculateColdDefinitiveInvoice operation.
 */
package app.processor2;

import app.network.ApiRequest;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.processor.model.ColdDefinitiveInvoice;
import com.sg.norsalor.processor.model.ProductDrataNo;

public class CalculateColdDefinitiveInvoiceProcessor extends CalculateDrataNoProcessor {

    public CalculateColdDefinitiveInvoiceProcessor(Context context, Intent intent) {
        super(context, intent, "COLD_DEFINITIVE_INVOICE_DATA");
    }

    @Override
    public String getProcessorName() {
        return "calculateColdDefinitiveInvoice";
    }

    @Override
    public ApiRequest.ApiOperation getRequestType() {
        return ApiRequest.ApiOperation.CalculateColdDefinitiveInvoice;
    }

    @Override
    public ProductDrataNo createDrataNo() {
        return new ColdDefinitiveInvoice();
    }

}
