package app.processor;

import app.http.CoaAwareProcessor;
import app.model2.Document3;
import app.network.ApiRequest;
import app.service.OrderService;
import app.session.ServerSession;
import app.session.ServiceLocator;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.Payment;

import java.util.List;

/**
 * Asks the server to delete the payment of PAYMENT_DATA. The payment is marked as being sent ("3")
 * first; the caller removes it locally on success, by the PAYMENT_ID passed back on the result.
 */
public class DeletePaymentProcessor extends CoaAwareProcessor<Document3, Payment, Void> {

    private ServerSession requestSender = ServiceLocator.getInstance();
    private OrderService paymentService = app.sales.ServiceLocator.getOrderService();

    public DeletePaymentProcessor(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public Intent createResultIntent() {
        Intent result = new Intent();
        result.putExtra("PAYMENT_ID", intent.getLongExtra("PAYMENT_ID", -1L));
        return result;
    }

    @Override
    public String getTitle() {
        return "Deleting Payment";
    }

    @Override
    public String getProcessorName() {
        return "DeletePaymentProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        return null;
    }

    @Override
    public int getStartMessageRes() {
        return R.string.delete_payment;
    }

    @Override
    public int getSuccessMessageRes() {
        return R.string.payment_delete_successfully;
    }

    @Override
    public Payment toRequest(final Document3 document) {
        final Payment request = new Payment();
        request.fromData(document);
        return request;
    }

    @Override
    public Document3 loadInput() throws BusinessException {
        Document3 payment = (Document3) intent.getSerializableExtra("PAYMENT_DATA");
        paymentService.updatePaymentSendingStatus(payment.getId(), "3");
        return payment;
    }

    @Override
    public boolean validateResult(final Void result) {
        return true;
    }

    @Override
    public Void sendRequest(final Payment request) {
        final ApiRequest<Payment> apiRequest = new ApiRequest<>();
        apiRequest.setBody(request);
        apiRequest.setParams(ApiRequest.ApiOperation.DeletePayment);
        requestSender.executeAs(apiRequest, Void.class);
        return null;
    }
}
