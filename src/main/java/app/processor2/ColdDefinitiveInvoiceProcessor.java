/*
 * Sends one cold definitive invoice to the server and records the outcome locally. The constructor
 * reads the send mode from the intent and picks the service, and the mode then chooses between the
 * calculating and non-calculating operation. loadInput must run first: it saves the document's
 * current sending type, marks the document as sending (type 3) and attaches a stored signature
 * image. validateResult keeps the returned invoice data, saves and strips the print image, and
 * sets status 2 on the stored invoice. createResultIntent then returns that data, and
 * onServerError puts back the saved sending type.
 */
package app.processor2;

import app.model2.SalesResponse;
import app.model2.SalesDocument;
import app.model2.ColdDefinitiveInvoiceData;
import app.inventory2.BitmapFileStore;
import app.network.ApiRequest.ApiOperation;
import app.sales.ServiceLocator;

import com.sg.norsalor.ui.salesdoceditor.cdi.ColdDefinitiveSalesInvoiceFlow;
import com.sg.norsalor.ui.salesdoceditor.cdi.ColdDefinitiveSalesInvoiceFlow.SendMode;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.ColdDefinitiveInvoice;
import com.sg.norsalor.processor.model.ColdDefinitiveInvoiceResponseResult;
import com.sg.norsalor.processor.model.ProductDrataNo;
import com.sg.norsalor.processor.model.DrataNoResponseResult;

import java.io.File;

public class ColdDefinitiveInvoiceProcessor extends DrataNoProcessor {
    private final SendMode serviceType;
    /**
     * Invoice data taken from the server's answer in validateResult; it stays null until
     * validation runs, and createResultIntent attaches it only for status 2.
     */
    private ColdDefinitiveInvoiceData valdeVel = null;

    public ColdDefinitiveInvoiceProcessor(Context context, Intent intent) {
        super(context, intent, "COLD_DEFINITIVE_INVOICE_DATA", "PRICED_COLD_DEFINITIVE_INVOICE_RESULT");
        serviceType = (SendMode) intent.getSerializableExtra("SEND_COLD_SERVICE_TYPE");
        statusService = ServiceLocator.getColdDefinitiveInvoiceService();
        fileNameService = new ColdDefinitiveSalesInvoiceFlow();
    }

    @Override
    public ApiOperation getRequestType() {
        // Only DELIVERY_CALCULATE_SEND asks the server to calculate; every other mode, and a
        // missing extra (null), falls to the without-calculate operation.
        if (serviceType == SendMode.DELIVERY_CALCULATE_SEND) {
            return ApiOperation.PricedColdDefinitiveInvoice;
        } else {
            return ApiOperation.PricedColdDefinitiveInvoiceWithoutCalculate;
        }
    }

    @Override
    public ProductDrataNo createDrataNo() {
        return new ColdDefinitiveInvoice();
    }

    @Override
    public boolean validateResult(DrataNoResponseResult response) throws BusinessException {
        // Converted before anything else so the invoice data is kept even if a later step in this
        // method throws.
        valdeVel = (ColdDefinitiveInvoiceData) response.getDrataNo().toData();
        SalesResponse record = response.toData();
        // the print image is saved locally and dropped from the response
        if (record.getData() != null) {
            saveImage(record.getData());
            response.setPrintImage(null);
            record.setData(null);
        }
        // delivered: so marked on the stored invoice, found by its server key (its calculation's answer stored it anew)
        SalesDocument stored = ServiceLocator.getColdDefinitiveInvoiceService().findSaleBySrvPk(drataNoData.getSrvPk(), false, false);
        // The lookup must return a document, because its id is read without a check; the status
        // type is written with value "2".
        statusService.updateClientNames(stored.getId(), "COLD_DEFINITIVE_INVOICE_STATUS_TYPE", "2");
        return true;
    }

    @Override
    public Class<? extends DrataNoResponseResult> getResultClass() {
        return ColdDefinitiveInvoiceResponseResult.class;
    }

    @Override
    public void onServerError(String error) {
        // Writes back the sending type code and sort key that loadInput saved, which undoes its
        // type 3 mark; routeCode and routeName are only set in loadInput, so it must have run
        // first.
        statusService.setClientNames(drataNoData.getCode(), routeCode, routeName);
    }

    @Override
    public Intent createResultIntent() {
        // No response, either never received or cleared, means no result intent at all.
        if (response == null) {
            return null;
        }
        SalesResponse result = response.toData();
        // For any status other than 2 the bare response goes back under resultKey, without invoice
        // data.
        if (response.getStatus() == 2) {
            result.setProductSalesData(valdeVel);
        }
        Intent intent = new Intent();
        intent.putExtra(resultKey, result);
        return intent;
    }

    @Override
    public SalesDocument loadInput() {
        // The current sending type is saved first, because the next step overwrites it with type 3
        // and onServerError needs the old pair.
        routeCode = drataNoData.getSendingType().getCode();
        routeName = drataNoData.getSendingType().getSortKey();
        statusService.setClientNames(drataNoData.getCode(), "SENDING_SALES_DOC_TYPE", "3");
        // The signature is looked for as the document code plus ".png" in the app's files
        // directory; if the file is there, its bytes go into sign as Base64 with the DEFAULT
        // flags, and otherwise sign keeps its previous value.
        if (new File(getContext().getFilesDir().getAbsolutePath(), drataNoData.getCode() + ".png").exists()) {
            drataNoData.setSign(Base64.encodeToString(BitmapFileStore.Companion.readImageBytes(getContext(), drataNoData.getCode()), Base64.DEFAULT));
        }
        return drataNoData;
    }

    @Override
    public String getProcessorName() {
        return "PlaceColdDefinitiveInvoiceProcessor";
    }
}
