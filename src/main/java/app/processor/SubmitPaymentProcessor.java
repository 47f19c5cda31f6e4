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
 * Sends the payment of PAYMENT_DATA to the server. The payment is marked as being sent ("3")
 * first, as sent ("2") once the server took it, and back as not sent ("1") on a server error.
 */
public class SubmitPaymentProcessor extends CoaAwareProcessor<Document3, Payment, Void> {

    private ServerSession requestSender = ServiceLocator.getInstance();
    private OrderService paymentService = app.sales.ServiceLocator.getOrderService();
    private Document3 payment;

    public SubmitPaymentProcessor(Context context, Intent intent) {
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
        return "Submitting Payment";
    }

    @Override
    public String getProcessorName() {
        return "SubmitPaymentProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        return null;
    }

    @Override
    public int getStartMessageRes() {
        return R.string.send_payment;
    }

    @Override
    public int getSuccessMessageRes() {
        return R.string.payment_send_success;
    }

    @Override
    public Payment toRequest(final Document3 document) {
        final Payment request = new Payment();
        request.fromData(document);
        return request;
    }

    @Override
    public Document3 loadInput() throws BusinessException {
        payment = (Document3) intent.getSerializableExtra("PAYMENT_DATA");
        paymentService.updatePaymentSendingStatus(payment.getId(), "3");
        return payment;
    }

    @Override
    public void onServerError(String message) throws BusinessException {
        super.onServerError(message);
        paymentService.updatePaymentSendingStatus(payment.getId(), "1");
    }

    @Override
    public boolean validateResult(final Void result) throws BusinessException {
        paymentService.updatePaymentSendingStatus(payment.getId(), "2");
        return true;
    }

    @Override
    public Void sendRequest(final Payment request) {
        final ApiRequest<Payment> apiRequest = new ApiRequest<>();
        apiRequest.setBody(request);
        apiRequest.setParams(ApiRequest.ApiOperation.SubmitPayment);
        requestSender.executeAs(apiRequest, Object.class); // the server answers the held payment; nothing of it is kept
        return null;
    }
}
