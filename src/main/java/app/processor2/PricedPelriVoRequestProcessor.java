package app.processor2;

import app.sales.ServiceLocator;
import app.model2.PelriVoRequestData;
import app.model2.SalesResponse;
import app.network.ApiRequest;
import app.sales.ui.PelriVoRequestHandler;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.processor.model.PelriVoRequest;
import com.sg.norsalor.processor.model.PelriVoRequestResponseResult;

/**
 * Prices a return permit request. Any response counts as valid, and the priced document is
 * returned with it.
 */
public class PricedPelriVoRequestProcessor extends DrataNoProcessor {

    private PelriVoRequestData permitDoc = null;

    public PricedPelriVoRequestProcessor(Context context, Intent intent) {
        super(context, intent, "RETURN_PERMIT_REQUEST_DATA", "PRICED_RETURN_PERMIT_REQUEST_RESULT");
        this.statusService = ServiceLocator.getPelriVoRequestService();
        this.fileNameService = new PelriVoRequestHandler();
    }

    @Override
    public boolean validateResult(com.sg.norsalor.processor.model.DrataNoResponseResult response) {
        // Kept so createResultIntent can attach it.
        permitDoc = (PelriVoRequestData) response.getDrataNo().toData();
        SalesResponse responseData = response.toData();
        // the server's number for the request (its model carries none): stored, it says the request is at the server
        permitDoc.setNumber(responseData.getNumber());
        // The print image is saved and then cleared, so it is not sent in the result intent.
        if (responseData.getData() != null) {
            saveImage(responseData.getData());
            response.setPrintImage(null);
            responseData.setData(null);
        }
        // Succeeds whatever the status, so server-side status errors never fail this processor.
        return true;
    }

    @Override
    public Intent createResultIntent() {
        if (response == null)
            return null;
        SalesResponse result = response.toData();
        // The priced request goes back with every status (the editor stores what the send priced), as
        // the return invoice's send gives its invoice.
        result.setProductSalesData(permitDoc);
        Intent intent = new Intent();
        intent.putExtra(resultKey, result);
        return intent;
    }

    @Override
    public String getProcessorName() {
        return "PricedPelriVoRequestProcessor";
    }

    @Override
    public ApiRequest.ApiOperation getRequestType() {
        return ApiRequest.ApiOperation.PricedPelriVoRequest;
    }

    @Override
    public Class<? extends com.sg.norsalor.processor.model.DrataNoResponseResult> getResultClass() {
        return PelriVoRequestResponseResult.class;
    }

    @Override
    public com.sg.norsalor.processor.model.ProductDrataNo createDrataNo() {
        return new PelriVoRequest();
    }
}
