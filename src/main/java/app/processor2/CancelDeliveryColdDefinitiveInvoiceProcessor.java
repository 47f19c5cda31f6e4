/*
 * Cancels the delivery of one cold definitive invoice on the server and updates the local copy.
 * The constructor reads the tour and invoice server keys from the intent. loadInput fetches the
 * stored invoice by server key, writes "6" under SENDING_SALES_DOC_TYPE and packs both keys into a
 * CancelDeliveryKey. toRequest turns that key into a CancelDeliveryInvoice body, which sendRequest
 * posts. validateResult saves the invoice, calls setClientActive with null and writes "1" under
 * COLD_DEFINITIVE_INVOICE_STATUS_TYPE; createResultIntent reports whether that step ran.
 */
package app.processor2;

import com.sg.norsalor.R;
import app.http.CoaAwareProcessor;
import app.sales.ServiceLocator;
import app.model2.ColdDefinitiveInvoiceData;
import app.network.ApiRequest;
import app.service.SalesService2;
import app.session.ServerSession;
import app.session.ServerSessionProvider;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.DocId;

import java.util.ArrayList;
import java.util.List;

public class CancelDeliveryColdDefinitiveInvoiceProcessor
        extends
        CoaAwareProcessor<CancelDeliveryColdDefinitiveInvoiceProcessor.CancelDeliveryKey, DocId, Void> {

    private ServerSession service = ServerSessionProvider.getInstance();
    /**
     * Loaded in loadInput and reused by validateResult, so both must run on the same instance in
     * that order.
     */
    private ColdDefinitiveInvoiceData valdeVel = null;
    protected Long tourId, invoiceId;
    private boolean cancelled;

    protected SalesService2 invoiceRepository;

    public CancelDeliveryColdDefinitiveInvoiceProcessor(Context context,
                                                        Intent intent) {
        super(context, intent);
        this.invoiceRepository = ServiceLocator.getSalesService2();
        tourId = intent
                .getLongExtra("TOUR_SRV_PK", -1L);
        // Both keys default to -1 when their extra is missing, and toRequest then sends that value
        // as the string "-1".
        invoiceId = intent.getLongExtra("COLD_DEFINITIVE_INVOICE_ID", -1L);
    }

    @Override
    public Intent createResultIntent() {
        Intent i = new Intent();
        // False unless validateResult completed, so a caller can tell a finished cancel from one
        // that stopped earlier.
        i.putExtra("CDI_DELIVERY_CANCELLED", cancelled);
        i.putExtra("COLD_DEFINITIVE_INVOICE_ID", invoiceId);
        return i;
    }

    @Override
    public String getTitle() {
        return "Cancel Delivery Cold Definitive Invoice";
    }

    @Override
    public String getProcessorName() {
        return "CancelDeliveryColdDefinitiveInvoiceProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        return new ArrayList<>();
    }

    @Override
    public int getStartMessageRes() {
        return R.string.sales_doc_cancel_delivery_invoice_start_message;
    }

    @Override
    public int getSuccessMessageRes() {
        return R.string.sales_doc_cancel_delivery_invoice_end_message;
    }

    public ServerSession getService() {
        return service;
    }

    @Override
    public DocId.CancelDeliveryInvoice toRequest(CancelDeliveryKey key) {
        // Each Long becomes its decimal string: tour 42 and invoice 7 give the body ("42", "7").
        return new DocId.CancelDeliveryInvoice(key.getTourId().toString(), key
                .getInvoiceId().toString());
    }

    @Override
    public CancelDeliveryKey loadInput() throws BusinessException {
        this.valdeVel = (ColdDefinitiveInvoiceData) invoiceRepository
                .findSaleBySrvPk(invoiceId, true, true);
        invoiceRepository.updateClientNames(valdeVel.getId(),
                "SENDING_SALES_DOC_TYPE",
                "6");
        return new CancelDeliveryKey(tourId, invoiceId);
    }

    @Override
    public boolean validateResult(Void noValue) throws BusinessException {
        invoiceRepository.saveSale(valdeVel);
        invoiceRepository.setClientActive(valdeVel, null);
        invoiceRepository
                .updateClientNames(
                        valdeVel.getId(),
                        "COLD_DEFINITIVE_INVOICE_STATUS_TYPE",
                        "1");
        cancelled = true;
        return true;
    }

    @Override
    public Void sendRequest(DocId request) {
        ApiRequest<DocId> apiRequest =
                new ApiRequest<>();
        apiRequest.setParams(ApiRequest.ApiOperation.CancelDeliveryColdDefinitiveInvoice);
        apiRequest.setBody(request);
        // The answer is parsed as Void and dropped, so validateResult always receives null.
        getService().executeAs(apiRequest, Void.class);
        return null;
    }

    /**
     * Carries the two server keys from loadInput to toRequest.
     */
    class CancelDeliveryKey {

        protected Long tourId, invoiceId;

        public CancelDeliveryKey(Long tourId, Long invoiceId) {
            this.tourId = tourId;
            this.invoiceId = invoiceId;
        }

        public Long getInvoiceId() {
            return invoiceId;
        }

        public Long getTourId() {
            return tourId;
        }

    }

}
