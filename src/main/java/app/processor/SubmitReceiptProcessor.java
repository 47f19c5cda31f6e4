/*
 * Sends a list of receipt records from the intent to the server in one SubmitReceipt call.
 * loadInput marks each record's sending status as 3 in the inventory service and on the record
 * itself, and sets a creation date where none exists. toRequest copies each record into a Receipt,
 * and sendRequest keeps the server's result so that createResultIntent can attach it. After a
 * response the records are marked 2, and after a server error 1, using the list saved by
 * loadInput.
 */
package app.processor;

import app.http.CoaAwareProcessor;
import app.model2.ProcessRecord;
import app.network.ApiRequest;
import app.service.InventoryService;
import app.service.StockService;
import app.session.ServerSession;
import app.session.ServiceLocator;
import app.util.DateTimeUtils;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.Receipt;
import com.sg.norsalor.processor.model.ReceiptResponseResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SubmitReceiptProcessor extends CoaAwareProcessor<List<ProcessRecord>, Receipt[], ReceiptResponseResult> {

    protected ReceiptResponseResult receiptResult;
    private ServerSession requestSender = ServiceLocator.getServerSession();
    private StockService preferences = app.sales.ServiceLocator.getStockService();
    private InventoryService receiptService = app.sales.ServiceLocator.getInventoryService();
    /**
     * Set by loadInput and reused by onServerError and validateResult, so those run correctly only
     * after loadInput on the same instance.
     */
    private ArrayList<ProcessRecord> processRecords;

    public SubmitReceiptProcessor(Context context, Intent intent) {
        super(context, intent);
    }

    private void markSending(ProcessRecord processRecord) {
        // The record's status is whatever the stock service returns for this key, with "3" passed
        // as the second argument.
        processRecord.setStatus(preferences.findAddress("SENDING_RECEIPT_TYPE", "3"));
    }

    @Override
    public Intent createResultIntent() {
        Intent intent = new Intent();
        // When no result was stored, for example because the request threw, an empty intent is
        // returned rather than null.
        if (receiptResult != null)
            intent.putExtra("RECEIPT_RESULT", receiptResult.toData());
        return intent;
    }

    @Override
    public String getTitle() {
        return "Submiting Receipt";
    }

    @Override
    public String getProcessorName() {
        return "SubmitReceiptProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        // Null means no dependencies, so the status check passes at once.
        return null;
    }

    @Override
    public int getStartMessageRes() {
        return R.string.send_receipt;
    }

    @Override
    public int getSuccessMessageRes() {
        return R.string.receipt_send_success;
    }

    @Override
    public Receipt[] toRequest(final List<ProcessRecord> processRecords) {
        final List<Receipt> data = new ArrayList<>();
        for (final ProcessRecord processRecord : processRecords) {
            final Receipt receipt = new Receipt();
            receipt.fromData(processRecord);
            data.add(receipt);
        }
        return data.toArray(new Receipt[data.size()]);
    }

    @Override
    public List<ProcessRecord> loadInput() throws BusinessException {
        // The extra must hold an ArrayList of ProcessRecord; a null extra makes the loop below
        // throw, which execute reports as an internal error.
        processRecords = (ArrayList<ProcessRecord>) intent.getSerializableExtra("RECEIPT_DATA_LIST");
        for (ProcessRecord processRecord : processRecords) {
            receiptService.updateReceiptSendingStatus(processRecord.getId(), "3");
            markSending(processRecord);
            if (processRecord.getCreateDate() == null)
                processRecord.setCreateDate(new Date(DateTimeUtils.getCurrentTimeMillis()));
        }
        return processRecords;
    }

    @Override
    public void onServerError(String message) throws BusinessException {
        super.onServerError(message);
        for (ProcessRecord processRecord : processRecords)
            receiptService.updateReceiptSendingStatus(processRecord.getId(), "1");
    }

    @Override
    public boolean validateResult(final ReceiptResponseResult receiptResult) throws BusinessException {
        // Every response is accepted: each record is marked 2 and true is returned whatever the
        // result holds.
        for (ProcessRecord processRecord : processRecords)
            receiptService.updateReceiptSendingStatus(processRecord.getId(), "2");
        return true;
    }

    @Override
    public ReceiptResponseResult sendRequest(final Receipt[] receipts) {
        final ApiRequest<Receipt[]> request = new ApiRequest<>();
        request.setBody(receipts);
        request.setType(Receipt[].class);
        request.setParams(ApiRequest.ApiOperation.SubmitReceipt);
        // Stored in the field before returning so createResultIntent can put it into the result
        // intent.
        receiptResult = requestSender.executeAs(request, ReceiptResponseResult.class);
        return receiptResult;
    }
}
