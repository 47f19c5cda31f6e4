package app.processor;

import app.http.CoaAwareProcessor;
import app.model2.ProcessRecord;
import app.network.ApiRequest;
import app.service.InventoryService;
import app.session.ServerSession;
import app.session.ServiceLocator;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.Receipt;
import com.sg.norsalor.processor.model.ReceiptResponseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server to delete the receipts of RECEIPT_DATA_LIST (a receipt, or every receipt of its groups). The
 * receipts are marked as being sent ("3") first; the result goes back with RECEIPT_DATA_LIST_INDEX.
 */
public class DeleteReceiptProcessor extends CoaAwareProcessor<List<ProcessRecord>, Receipt[], ReceiptResponseResult> {

    protected ReceiptResponseResult receiptResult;
    private ServerSession requestSender = ServiceLocator.getInstance();
    private InventoryService receiptService = app.sales.ServiceLocator.getInventoryService();

    public DeleteReceiptProcessor(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public Intent createResultIntent() {
        Intent result = new Intent();
        if (receiptResult != null)
            result.putExtra("RECEIPT_RESULT", receiptResult.toData());
        result.putExtra("RECEIPT_DATA_LIST_INDEX", intent.getIntExtra("RECEIPT_DATA_LIST_INDEX", -1));
        return result;
    }

    @Override
    public String getTitle() {
        return "Deleting Receipt";
    }

    @Override
    public String getProcessorName() {
        return "DeleteReceiptProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        return null;
    }

    @Override
    public int getStartMessageRes() {
        return R.string.delete_receipt;
    }

    @Override
    public int getSuccessMessageRes() {
        return R.string.receipt_delete_success;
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
        ArrayList<ProcessRecord> processRecords = (ArrayList<ProcessRecord>) intent.getSerializableExtra("RECEIPT_DATA_LIST");
        for (ProcessRecord processRecord : processRecords) {
            receiptService.updateReceiptSendingStatus(processRecord.getId(), "3");
        }
        return processRecords;
    }

    @Override
    public boolean validateResult(final ReceiptResponseResult receiptResult) {
        return true;
    }

    @Override
    public ReceiptResponseResult sendRequest(final Receipt[] receipts) {
        final ApiRequest<Receipt[]> request = new ApiRequest<>();
        request.setBody(receipts);
        request.setType(Receipt[].class);
        request.setParams(ApiRequest.ApiOperation.DeleteReceipt);
        receiptResult = requestSender.executeAs(request, ReceiptResponseResult.class);
        return receiptResult;
    }
}
