/*
 * Sends a priced return invoice through the DrataNoProcessor flow, supplying its intent keys,
 * status service, file naming helper, request type and result classes. validateResult saves any
 * print image and stores the server's main broker when it is not known locally. It then links the
 * server id to the local guid and returns true whatever the status. createResultIntent puts the
 * server copy of the invoice into the response.
 */
package app.processor2;

import app.model2.ReturnInvoiceData;
import app.model2.SalesResponse;
import app.network.ApiRequest.ApiOperation;
import app.returninvoice.ReturnInvoiceHandler2;
import app.sales.ServiceLocator;
import app.service.BrokerRepository;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.processor.model.ProductDrataNo;
import com.sg.norsalor.processor.model.ReturnInvoice;
import com.sg.norsalor.processor.model.ReturnInvoiceResponseResult;
import com.sg.norsalor.processor.model.DrataNoResponseResult;

import java.util.ArrayList;
import java.util.List;

public class ReturnInvoiceProcessor2 extends DrataNoProcessor {

    private ReturnInvoiceData returnInvoice = null;

    public ReturnInvoiceProcessor2(Context context, Intent intent) {
        super(context, intent, "RETURN_INVOICE_DATA", "PRICED_RETURN_INVOICE_RESULT");

        statusService = ServiceLocator.getReturnInvoiceService();
        fileNameService = new ReturnInvoiceHandler2();
    }

    @Override
    public Class<? extends DrataNoResponseResult> getResultClass() {
        return ReturnInvoiceResponseResult.class;
    }

    @Override
    public ProductDrataNo createDrataNo() {
        return new ReturnInvoice();
    }

    @Override
    public boolean validateResult(DrataNoResponseResult response) throws BusinessException {
        returnInvoice = (ReturnInvoiceData) response.getDrataNo().toData();
        SalesResponse responseWrapper = response.toData();

        // The print image is saved to a file and then cleared from both the response and its
        // wrapper.
        if (responseWrapper.getData() != null) {
            saveImage(responseWrapper.getData());

            response.setPrintImage(null);
            responseWrapper.setData(null);
        }

        returnInvoice = (ReturnInvoiceData) response.getDrataNo().toData();
        MainBrokerData mainBroker = response.getDrataNo().getMainBroker();
        // The broker is saved only when the server sends one and no local broker has that server
        // key, so repeated results do not store it twice.
        if (mainBroker != null) {
            BrokerRepository brokerRepository = ServiceLocator.getBrokerRepository();
            MainBrokerData mb = brokerRepository.findBrokerBySrvPk(mainBroker.getId());
            if (mb == null) {
                List<com.sg.norsalor.data.MainBrokerData> mainBrokers = new ArrayList<>();
                mainBrokers.add(mainBroker);
                brokerRepository.saveBrokers(mainBrokers);
            }
        }

        // No status is checked, so the id is linked for every response.
        statusService.setClientCode(returnInvoice.getGuid(), returnInvoice.getId());

        return true;
    }

    @Override
    public Intent createResultIntent() {
        // Returns null when no response has been received.
        if (response == null)
            return null;

        SalesResponse data = response.toData();
        data.setProductSalesData(response.getDrataNo().toData());

        // For status 2 the data set above is replaced by returnInvoice, which validateResult built
        // from the same server copy.
        if (response.getStatus() == 2)
            data.setProductSalesData(returnInvoice);

        Intent intent = new Intent();
        intent.putExtra(resultKey, data);

        return intent;
    }

    @Override
    public String getProcessorName() {
        return "PlaceReturnInvoiceProcessor";
    }

    @Override
    public ApiOperation getRequestType() {
        return ApiOperation.PricedReturnInvoice;
    }

}
